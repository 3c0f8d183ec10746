package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.common.shortvideo.helper.HardwareDecodeHelper;

/**
 * Registered with ServiceRouter under "HardwareDecodeHelper". Answers from the decode mode the
 * server config gives (fanxing.common.helper.HardwareDecodeHelper), asking for it once if it has
 * not been loaded yet.
 */
public class HelperGate implements HardwareDecodeHelper {

    private HelperGate() {
    }

    private static class Holder {
        private static final HelperGate INSTANCE = new HelperGate();
    }

    public static HelperGate getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean isHardwareDecodeSupported() {
        com.zaltatro.fanxing.common.helper.HardwareDecodeHelper.fetchConfig();
        return com.zaltatro.fanxing.common.helper.HardwareDecodeHelper.isHardwareDecode();
    }
}
