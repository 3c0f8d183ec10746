/*
 * Rejects JPEG and PNG items whose pixel size is below a minimum width or height, or whose file
 * size exceeds a byte limit; items of any other type get null and pass. The type check uses the
 * item's content uri through matchesMimeType, while the dimensions come from decoding the file at
 * item.path.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaFileUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters images by minimum width and height and by maximum file size.
 */
public class GifSizeFilter extends BaseFilter2 {

    private int minWidth;
    private int minHeight;
    private int maxSizeInBytes;

    public GifSizeFilter(int minWidth,
                         int minHeight,
                         int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSizeInBytes = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> getAcceptedTypes() {
        // Builds a new anonymous HashSet on each call, so matchesMimeType gets a fresh set every
        // time it iterates.
        return new HashSet<MimeType>() {{
            add(MimeType.JPEG);
            add(MimeType.PNG);
        }};
    }

    @Override
    public IncapableCause filter(Context context, MaterialItem item, int index) {
        IncapableCause cause = null;

        if (matchesMimeType(context, item)) {
            int[] wh = BitmapUtil.getImageSize(item.path);
            // Any one failing test rejects the item: with minWidth 100, an 80x200 image fails on
            // width even when its height and size pass.
            if (wh[0] < minWidth || wh[1] < minHeight || item.size > maxSizeInBytes) {
                // The message carries minWidth and the size limit in megabytes, e.g. 10485760
                // bytes becomes 10.0; minHeight is not part of it.
                cause = new IncapableCause(0, context
                        .getString(R.string.error_gif, minWidth,
                                String.valueOf(MediaFileUtils.bytesToMegabytes(maxSizeInBytes))));
            }
        }
        return cause;
    }
}
