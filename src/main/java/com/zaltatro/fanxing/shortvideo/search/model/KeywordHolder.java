/*
 * Mutable box for one keyword string, null until assigned.
 */
package com.zaltatro.fanxing.shortvideo.search.model;

public class KeywordHolder {
    public String keyword;
}
