package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Bundle;

/**
 * One page of a pager: an id, the fragment class to instantiate and its arguments.
 */
public class FragClassifyEntity {

    private int id;
    private String fragClassPath;
    private Bundle bundle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFragClassPath() {
        return fragClassPath;
    }

    public void setFragClassPath(String fragClassPath) {
        this.fragClassPath = fragClassPath;
    }

    /** The page arguments; an empty bundle is created on first use. */
    public Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
