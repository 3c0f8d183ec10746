package com.zaltatro.shortvideoapp.appImpl;

import android.content.Context;

import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;

import java.util.List;

/**
 * Registered with ServiceRouter under "ClippingVideoUtil". Converts (imports and trims) the
 * picked materials into the session folder with a loading dialog, through VideoImportHelper.
 */
public class TemplateExportLauncher implements ClippingVideoHelper {

    private TemplateExportLauncher() {
    }

    private static class Holder {
        private static final TemplateExportLauncher INSTANCE = new TemplateExportLauncher();
    }

    public static TemplateExportLauncher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * @param saveDir      folder the converted files go to
     * @param materials    the picked materials
     * @param convertType  conversion type
     * @param title        title of the loading dialog
     * @param callback     gets the dialog when converted, or onFinish on failure
     * @param hasExtraTask keeps the dialog open after onSongSelected for more work
     */
    @Override
    public void clip(Context context, String saveDir, List<ImportMaterial> materials, int convertType, String title,
                     ClipCallback callback, boolean hasExtraTask) {
        VideoImportHelper.convertMaterials(context, saveDir, materials, convertType, title, callback, hasExtraTask);
    }
}
