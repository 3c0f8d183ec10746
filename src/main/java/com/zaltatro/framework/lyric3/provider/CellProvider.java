package com.zaltatro.framework.lyric3.provider;

/**
 * The text effect a lyric view hands to each of its cells.
 */
public interface CellProvider extends com.zaltatro.framework.lyric3.effect.CellProvider {
}
