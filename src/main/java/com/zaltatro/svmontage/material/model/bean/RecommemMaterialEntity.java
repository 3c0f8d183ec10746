/*
 * Recommended material grouped into catalogs, each with an id, a name and its list of
 * VideoMaterialEntity items.
 */
package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

import java.util.List;

/**
 * 素材推荐的数据实体类
 */
public class RecommemMaterialEntity implements AreaInfo {

    public List<MaterialCatalogs> catalogList;

    public static class MaterialCatalogs implements AreaInfo{
        public int catalogId;
        public String catalogName;
        public List<VideoMaterialEntity> list;
    }

}
