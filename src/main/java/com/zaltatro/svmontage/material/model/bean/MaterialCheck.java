package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a material check: for each checked video id whether it may still be used.
 * JSON: {"list":[{"videoId":"...","canUse":true}, ...]}
 */
public class MaterialCheck implements AreaInfo {

    public List<ListBean> list;

    /** Never null: an answer without a list checks nothing. */
    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean implements AreaInfo {
        public String videoId;
        public boolean canUse;
    }
}
