package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import java.util.List;

/**
 * The hot keywords of the material search.
 */
public class SearchMaterialHot implements AreaInfo {

    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }
}
