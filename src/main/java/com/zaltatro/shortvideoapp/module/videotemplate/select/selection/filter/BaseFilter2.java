/*
 * Abstract base for the material filters. A subclass names its accepted MIME types and implements
 * filter, which returns an IncapableCause to reject an item or null to let it pass;
 * matchesMimeType lets a subclass limit its checks to items whose content uri matches one of those
 * types.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaFileUtils;

import java.util.Set;

/**
 * 素材筛选器对外的父类
 */
public abstract class BaseFilter2 {
    protected abstract Set<MimeType> getAcceptedTypes();

    public abstract IncapableCause filter(Context context, MaterialItem item, int index);

    /**
     * Returns on the first accepted type whose extensions match, so an empty accepted set always
     * gives false.
     */
    protected boolean matchesMimeType(Context context, MaterialItem item) {
        for (MimeType type : getAcceptedTypes()) {
            if (MediaFileUtils.matchesExtension(type.getExtensions(), context.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        return false;
    }
}
