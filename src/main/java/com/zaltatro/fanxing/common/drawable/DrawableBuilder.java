package com.zaltatro.fanxing.common.drawable;

/**
 * The same builder as com.zaltatro.fanxing.common.util.DrawableBuilder, under the name some pages
 * import.
 */
public class DrawableBuilder extends com.zaltatro.fanxing.common.util.DrawableBuilder {
}
