/*
 * A routed service that builds a FilterController for an Activity. create and
 * createFilterController are further names that return whatever getFilters returns for that
 * Activity.
 */
package com.zaltatro.common.shortvideo.helper;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.route.RouteService;

public interface FiltersProvider extends RouteService {
    FilterController getFilters(Activity activity);

    default FilterController create(Activity activity) {
        return getFilters(activity);
    }

    default FilterController createFilterController(Activity activity) {
        return getFilters(activity);
    }
}
