package com.zaltatro.shortvideoapp.module.videotemplate.select.picker;

import android.database.Cursor;

import com.zaltatro.shortvideoapp.module.videotemplate.select.event.TemplateEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Process-wide result of the smart classification of the user's media. Media taken close
 * together in time form one group (an outing); groups with too few items are dropped. The
 * newest groups come first.
 */
public class CollectionRepository {

    /** A new group starts after this long without media. */
    private static final long GROUP_GAP_MS = 6 * 60 * 60 * 1000L;
    /** Smallest number of items a group must have. */
    private static final int MIN_GROUP_SIZE = 6;
    /** Most groups kept. */
    private static final int MAX_GROUPS = 20;

    private static final CollectionRepository INSTANCE = new CollectionRepository();

    private final List<MaterialKind> materialKinds = new ArrayList<>();
    private volatile boolean loading;

    private CollectionRepository() {
    }

    public static CollectionRepository getInstance() {
        return INSTANCE;
    }

    public boolean isLoading() {
        return loading;
    }

    public synchronized List<MaterialKind> getMaterialKinds() {
        return new ArrayList<>(materialKinds);
    }

    public synchronized void clear() {
        materialKinds.clear();
    }

    /**
     * Groups the rows of a media cursor (AlbumMediaLoader columns, newest first); runs on a
     * background thread. The result is kept and returned, and a TemplateEvent is posted.
     */
    public List<MaterialKind> classify(Cursor cursor) {
        loading = true;
        List<MaterialKind> result = new ArrayList<>();
        try {
            List<MaterialItem> items = new ArrayList<>();
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    MaterialItem item = MaterialItem.valueOf(cursor);
                    if (item.dateTaken > 0 && (item.isImage() || item.isVideo())) {
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
            Collections.sort(items, new java.util.Comparator<MaterialItem>() {
                @Override
                public int compare(MaterialItem a, MaterialItem b) {
                    return Long.compare(b.dateTaken, a.dateTaken);
                }
            });
            MaterialKind current = null;
            long lastTime = 0;
            for (MaterialItem item : items) {
                if (current == null || lastTime - item.dateTaken > GROUP_GAP_MS) {
                    if (current != null && current.mMaterialItems.size() >= MIN_GROUP_SIZE) {
                        result.add(current);
                    }
                    current = new MaterialKind(result.size() + 1, item.dateTaken);
                }
                current.addItem(item);
                lastTime = item.dateTaken;
                if (result.size() >= MAX_GROUPS) {
                    current = null;
                    break;
                }
            }
            if (current != null && current.mMaterialItems.size() >= MIN_GROUP_SIZE && result.size() < MAX_GROUPS) {
                result.add(current);
            }
            synchronized (this) {
                materialKinds.clear();
                materialKinds.addAll(result);
            }
        } finally {
            loading = false;
        }
        EventBus.getDefault().post(new TemplateEvent(result.size()));
        return result;
    }
}
