/*
 * Static helpers for material selection: they turn a content uri into a file path, match a uri
 * against file extensions, validate an item against the global SelectionConfig types and filters,
 * size an image to fit the display with EXIF rotation taken into account, and convert bytes to
 * megabytes. getFilePath underlies the extension match, the EXIF read and the fit size, and
 * matchesExtension serves both isAcceptedType here and BaseFilter2.matchesMimeType.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.BaseFilter2;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;

public final class MediaFileUtils {

    private static final String TAG = MediaFileUtils.class.getSimpleName();

    private MediaFileUtils() {
        throw new AssertionError("oops! the utility class is about to be instantiated...");
    }

    /**
     * 获取适合在屏幕展示的图片大小
     *
     * @param uri   图片uri
     * @param context Activity
     * @return 尺寸数据
     */
    public static Point getFitSize(Uri uri, Activity context) {
        int width;
        int height;
        ContentResolver contentResolver = context.getContentResolver();
        String path = getFilePath(contentResolver, uri);
        int[] wh = BitmapUtil.getImageSize(path);
        width = wh[0];
        height = wh[1];
        // For a 90 or 270 degree EXIF rotation, width and height are swapped so the ratios below
        // follow the orientation the image is shown in.
        if (MediaFileUtils.isExifRotated(contentResolver, uri)) {
            width = wh[1];
            height = wh[0];
        }

        Point point;
        // A height of 0 means the size could not be read, and a fixed 1600x1600 is used instead.
        if (height == 0) {
            point = new Point(1600, 1600);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float wRatio = metrics.widthPixels / (float) width;
            float hRatio = metrics.heightPixels / (float) height;

            // The smaller ratio is used so both sides fit: on a 1080x1920 display, a 2160x1920
            // image gives wRatio 0.5 and hRatio 1.0, so it becomes 1080x960.
            if (wRatio > hRatio) {
                point = new Point((int) (width * hRatio), (int) (height * hRatio));
            } else {
                point = new Point((int) (width * wRatio), (int) (height * wRatio));
            }
        }

        return point;
    }

    /**
     * get the file path
     */
    public static String getFilePath(ContentResolver contentResolver, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String filePath;
        if (ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
            Cursor imageCursor = null;
            try {
                imageCursor = contentResolver.query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // A missing cursor or an empty result returns null without falling back to the
                // uri's own path; finally still closes the cursor.
                if (imageCursor == null || !imageCursor.moveToFirst()) {
                    return null;
                }

                // Any exception from the query or the column read lands in the catch below.
                filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the uri's own path
                filePath = contentUri.getPath();
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        } else {
            filePath = contentUri.getPath();
        }

        return filePath;
    }



    /**
     * Returns null when the item is acceptable, otherwise the first cause found: the type check
     * runs first, then each configured filter in list order, with currentSelectedCount passed as
     * the filter's index.
     */
    public static IncapableCause validateItem(Context context, MaterialItem item, int currentSelectedCount) {

        // 是否是可接受的类型
        if (!isAcceptedType(context, item)) {
            return new IncapableCause("不支持的文件类型");
        }
        Logger.debug("chq isAcc3");
        // With no filter list only the type check applies.
        if (SelectionConfig.getInstance().filters != null) {
            for (BaseFilter2 filter : SelectionConfig.getInstance().filters) {
                IncapableCause incapableCause = filter.filter(context, item, currentSelectedCount);
                Logger.debug("chq isAcc4");
                if (incapableCause != null) {
                    return incapableCause;
                }
            }
        }
        return null;
    }

    /**
     * Whether the item's type is one of the accepted MIME types.
     */
    private static boolean isAcceptedType(Context context, MaterialItem item) {
        // A null context counts as an unsupported type, as does a null MIME type set.
        if (context == null) {
            return false;
        }
        ContentResolver resolver =context.getContentResolver();
        Set<MimeType> mimeTypeSet = SelectionConfig.getInstance().mimeTypes;
        if (mimeTypeSet == null) {
            return false;
        }
        for (MimeType type : mimeTypeSet) {
            // Unlike BaseFilter2, which uses the content uri, this matches on item.path parsed as
            // a uri; nullToEmpty keeps a null path out of Uri.parse.
            if (matchesExtension(type.getExtensions(), resolver, Uri.parse(StringUtils.nullToEmpty(item.path)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the image's EXIF orientation is rotated by 90 or 270 degrees.
     */
    private static boolean isExifRotated(ContentResolver resolver, Uri imageUri) {
        ExifInterface exif;

        // Any failure reading the path or the EXIF data counts as not rotated.
        try {
            String imagePath = getFilePath(resolver, imageUri);
            exif = ExifInterfaceCompat.newInstance(imagePath);
        } catch (Exception e) {
            Log.e(TAG, "could not read exif info of the image: " + imageUri);
            return false;
        }

        // A missing orientation tag yields -1, which also counts as not rotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270;
    }

    public static float bytesToMegabytes(long byteInt) {
        // US-locale formatting with pattern 0.0 keeps one decimal and a dot separator: 5242880
        // bytes gives 5.0 and 1572864 gives 1.5.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("0.0");
        String byteTo = df.format(byteInt / 1024f / 1024f);
        Log.e(TAG, "getSizeInMB: " + byteTo);
        return Float.valueOf(byteTo.replaceAll(",", "."));
    }


    /**
     * Tries the extension derived from the uri's MIME type first, then the lower-cased file path
     * suffix. A null uri or an empty extension set gives false, and since the path is lower-cased
     * and endsWith is case-sensitive, only lower-case extensions can match it, e.g. /a/B.JPG
     * matches jpg.
     */
    public static boolean matchesExtension(Set<String> mExtensions, ContentResolver resolver, Uri uri) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        if (uri != null) {
            String type = map.getExtensionFromMimeType(resolver.getType(uri));
            String path = null;
            boolean pathParsed = false;
            for (String extension : mExtensions) {
                if (extension.equals(type)) {
                    return true;
                }
                if (!pathParsed) {
                    // Parse path only once
                    path = MediaFileUtils.getFilePath(resolver, uri);
                    if (!TextUtils.isEmpty(path)) {
                        path = path.toLowerCase(Locale.US);
                    }
                    pathParsed = true;
                }
                if (path != null && path.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }
}
