package com.zaltatro.fanxing.modul.listplaygif;

/**
 * A GifItem, under the name some lists use.
 */
public class GifPlayItem extends GifItem {
}
