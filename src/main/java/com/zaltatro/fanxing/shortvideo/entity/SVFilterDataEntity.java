package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * One filter of the filter list, as the filter config JSON gives it: id, name, cover image,
 * the android look-up image (android_identity) and its strength. model is the local path of
 * the downloaded look-up image, filled in when the filter is ready.
 */
public class SVFilterDataEntity implements AreaInfo {

    private int id;
    private String name;
    private String img;
    private String android_identity;
    private float android_strength = 0.5f;
    private int enable = 1;
    private int order;
    private String model;

    public SVFilterDataEntity() {
    }

    public SVFilterDataEntity(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getAndroid_identity() {
        return android_identity;
    }

    public float getAndroid_strength() {
        return android_strength;
    }

    public void setAndroid_strength(float strength) {
        this.android_strength = strength;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public int getOrder() {
        return order;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
