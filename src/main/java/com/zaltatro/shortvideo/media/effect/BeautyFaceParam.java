package com.zaltatro.shortvideo.media.effect;

/**
 * Beauty (skin smoothing and whitening) filter parameters; levels 0..1.
 */
public class BeautyFaceParam extends BaseParam {
    public float blur = 0;
    public float white = 0;
    /** Lookup picture used for the whitening tone. */
    public String lookupImagePath = null;

    public void copyValueFrom(BeautyFaceParam from) {
        if (from == null) {
            return;
        }
        blur = from.blur;
        white = from.white;
        lookupImagePath = from.lookupImagePath;
    }

    @Override
    public String toString() {
        return "BeautyFaceParam{" + "blur=" + blur + ", " + "white=" + white + ", " + "lookupImagePath=" + lookupImagePath + "}";
    }
}
