package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.net.Uri;

/** Makes the picture collections of the crop and pick screens. */
public final class CropImageManager {

    private CropImageManager() {
    }

    /**
     * The collection for a picked picture: the picture at uri (count is how many the caller
     * expects; a single Uri gives one).
     */
    public static ImageCollection makeImageList(ContentResolver resolver, Uri uri, int count) {
        ImageCollection collection = new ImageCollection();
        if (resolver != null && uri != null) {
            collection.add(new ImageItem(resolver, uri));
        }
        return collection;
    }
}
