/*
 * Holds the list of search words that a material matched; no behavior of its own.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import java.util.List;

/**
 * 描述：搜索素材命中
 */

public class SearchMaterialHitEntity implements AreaInfo{

    public List<String> searchWords;

}
