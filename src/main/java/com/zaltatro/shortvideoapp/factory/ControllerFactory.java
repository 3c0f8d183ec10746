/*
 * Lazy singleton, built on the first getInstance through the nested holder class, that supplies
 * filter controllers as a FiltersProvider. Each getFilters call makes a new FilterManager for the
 * given activity; nothing is cached.
 */
package com.zaltatro.shortvideoapp.factory;

import android.app.Activity;

import com.zaltatro.common.shortvideo.helper.FiltersProvider;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterManager;

/**
 * A pure simple factory class.
 */

public class ControllerFactory implements FiltersProvider {

    private static final class SingletonHolder {
        private static final ControllerFactory INSTANCE = new ControllerFactory();
    }

    private ControllerFactory() {
        //nothing
    }

    public static ControllerFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public FilterController getFilters(Activity mActivity) {
        return new FilterManager(mActivity);
    }
}
