package com.zaltatro.framework.lyric2.view.util;

/**
 * The lyric font helpers under the name the cells use; the same methods as
 * com.zaltatro.framework.lyric2.render.util.FontUtil.
 */
public class FontUtil extends com.zaltatro.framework.lyric2.render.util.FontUtil {
}
