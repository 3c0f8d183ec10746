package com.zaltatro.fanxing.shortvideo.song.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Singers flattened for the letter list: header rows and singers in order, the row of each
 * letter's header, and the letters in order.
 */
public class SingerSortedResult {
    public List<Singer> items;
    public HashMap<String, Integer> letterIndexes;
    public String[] letters;
}
