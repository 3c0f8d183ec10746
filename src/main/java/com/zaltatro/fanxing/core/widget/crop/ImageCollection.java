package com.zaltatro.fanxing.core.widget.crop;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The pictures a crop or pick works on. */
public class ImageCollection {

    private final List<ImageItem> items = new ArrayList<ImageItem>();

    public void add(ImageItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    public int getCount() {
        return items.size();
    }

    public ImageItem getImageAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** The picture with this Uri; null when it is not in the collection. */
    public ImageItem getImageForUri(Uri uri) {
        for (ImageItem item : items) {
            if (item.getUri().equals(uri)) {
                return item;
            }
        }
        return null;
    }
}
