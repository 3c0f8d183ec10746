/*
 * Creates a new GuideBuilder for the given activity on every call; GuideManager gets all its
 * builders here.
 */
package com.zaltatro.guide;

import android.app.Activity;

import com.zaltatro.guide.core.GuideBuilder;

/**
 * 新手引导GuideBuilder工厂类
 */

public class GuideBuilderFactory {

    /**
     * 创建GuideBuilder实例对象
     */
    public static GuideBuilder createBuilder(Activity activity) {
        return new GuideBuilder(activity);
    }
}
