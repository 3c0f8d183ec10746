package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * How a decoded image is reduced to its target size: not at all, by a power-of-two sample, by
 * an integer sample, or exactly (sampled, then scaled down to fit the target).
 */
public enum ImageScaleType {
    NONE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
