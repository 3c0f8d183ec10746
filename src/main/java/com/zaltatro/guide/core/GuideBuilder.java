package com.zaltatro.guide.core;

import android.app.Activity;

import com.zaltatro.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a guide over an activity: its tag, its pages and whether a tap on a highlight closes
 * it; show() puts it on screen and returns its controller.
 */
public class GuideBuilder {

    final Activity activity;
    String tag;
    boolean autoDismiss = true;
    final List<GuidePage> pages = new ArrayList<>();
    private GuideController controller;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /** A name for the guide, used for its overlay view's tag. */
    public GuideBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** true: tapping a highlight also closes the guide, after the highlight's click listener. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** Adds a page; pages show one after another. */
    public GuideBuilder setPage(GuidePage page) {
        if (page != null) {
            pages.add(page);
        }
        return this;
    }

    public GuideBuilder addPage(GuidePage page) {
        return setPage(page);
    }

    public GuideController show() {
        if (controller == null) {
            controller = new GuideController(this);
        }
        controller.show();
        return controller;
    }

    /** The controller of the shown guide (created on first use). */
    public GuideController getController() {
        if (controller == null) {
            controller = new GuideController(this);
        }
        return controller;
    }

    public GuideController getGuide() {
        return getController();
    }
}
