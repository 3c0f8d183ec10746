package com.zaltatro.shortvideo.common.imageloader.uil.core;

import android.content.Context;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.impl.naming.FileNameGenerator;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.QueueProcessingType;

/**
 * Settings of the image loader: threads, queue order, cache sizes, cache file naming.
 */
public final class ImageLoaderConfig {

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingType;
    final int memoryCacheSizePercentage;
    final long diskCacheSize;
    final FileNameGenerator diskCacheFileNameGenerator;

    private ImageLoaderConfig(Builder b) {
        context = b.context;
        threadPoolSize = b.threadPoolSize;
        threadPriority = b.threadPriority;
        tasksProcessingType = b.tasksProcessingType;
        memoryCacheSizePercentage = b.memoryCacheSizePercentage;
        diskCacheSize = b.diskCacheSize;
        diskCacheFileNameGenerator = b.diskCacheFileNameGenerator;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private int memoryCacheSizePercentage = 12;
        private long diskCacheSize = 50L * 1024 * 1024;
        private FileNameGenerator diskCacheFileNameGenerator = new FileNameGenerator();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = Math.max(1, size);
            return this;
        }

        /**
         * Thread priority, clamped to 1..10.
         */
        public Builder threadPriority(int priority) {
            threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            tasksProcessingType = type;
            return this;
        }

        /**
         * The share of the app's maximum heap given to the memory cache, 1..99 percent.
         */
        public Builder memoryCacheSizePercentage(int percentage) {
            if (percentage <= 0 || percentage >= 100) {
                throw new IllegalArgumentException("memoryCacheSizePercentage must be in range (0 < % < 100)");
            }
            memoryCacheSizePercentage = percentage;
            return this;
        }

        public Builder diskCacheSize(long bytes) {
            diskCacheSize = bytes;
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator generator) {
            diskCacheFileNameGenerator = generator;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
