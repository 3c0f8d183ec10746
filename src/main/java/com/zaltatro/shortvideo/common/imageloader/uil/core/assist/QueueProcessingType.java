package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * Order in which queued loads run.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
