/*
 * Module hook that ServiceRouter.initModule instantiates by name and calls onCreate on.
 */
package com.zaltatro.route;

public interface ModuleLifecycle {
    void onCreate();
}
