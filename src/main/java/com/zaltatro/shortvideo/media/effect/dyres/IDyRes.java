package com.zaltatro.shortvideo.media.effect.dyres;

/**
 * Where the app keeps the media engine's downloadable resources (watermarks, lookup tables, duet
 * material, SenseTime licence and models, DJ audio, effects) and its temporary files.
 */
public interface IDyRes {
    String getWatermarkDir();

    String getLookupDir();

    String getCostarDir();

    String getStLicencePath();

    String getStArModelPath();

    String getStBodyModelPath();

    String getDjAudioDir();

    String getSvEffectDir();

    String getTempRootPath();
}
