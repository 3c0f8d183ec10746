package com.zaltatro.shortvideo.media.api.effect;

/**
 * Told by the picture-template filter which of the template's pictures is being shown.
 */
public interface PictureTemplateCallback {
    void setPictureIndex(int index);
}
