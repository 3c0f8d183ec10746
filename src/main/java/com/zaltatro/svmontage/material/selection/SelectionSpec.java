/*
 * Global picker settings kept in two lazily created singletons, with the static replaceSpec flag
 * choosing between them. SelectionBuilder sets the flag, resets the chosen instance through
 * initSpec and then fills it, while SelectionCollection reads filters and maxSelectable from
 * getInstance. All fields are public and mutable, and every reader shares them.
 */
package com.zaltatro.svmontage.material.selection;

import java.util.List;

public final class SelectionSpec {

    public boolean enableCapture;
    public int maxSelectable;
    public List<MaterialFilter> filters;
    public int spanCount;
    public int gridPadding;
    public float thumbnailRatio;
    public boolean showGrid;
    public int maxFileSize;
    public int selectMode;
    public SelectionBuilder.ResultListener resultListener;
    public boolean autoFinish;
    public boolean isPreview = false;
    public boolean isEnabled = true;
    public int minSelectable;
    public boolean finishForResult = false;
    public SelectionCollection collection;
    public int selectFrom;
    public int selectIndex;
    public static boolean replaceSpec = true;
    public boolean hasExtraFlag = false;

    private SelectionSpec() {
    }

    /**
     * The holder class loads on first use, so both instances are created together on the first
     * getInstance call.
     */
    private static final class SpecHolder {
        private static final SelectionSpec defaultSpec = new SelectionSpec();
        private static final SelectionSpec replacedSpec = new SelectionSpec();
    }

    public static SelectionSpec getInstance() {
        return replaceSpec ? SpecHolder.replacedSpec : SpecHolder.defaultSpec;
    }

    public static SelectionSpec initSpec() {
        SelectionSpec spec = getInstance();
        spec.reset();
        return spec;
    }

    /**
     * Restores the defaults: single selection, no filters, three columns, autoFinish on,
     * selectFrom 2, and no result listener or collection.
     */
    private void reset() {
        maxSelectable = 1;
        filters = null;
        enableCapture = false;
        spanCount = 3;
        gridPadding = 0;
        thumbnailRatio = 0.5F;
        showGrid = true;
        maxFileSize = Integer.MAX_VALUE;
        selectMode = 0;
        resultListener = null;
        autoFinish = true;
        isPreview = false;
        isEnabled = true;
        minSelectable = 0;
        finishForResult = false;
        hasExtraFlag = false;
        collection = null;
        selectFrom = 2;
        selectIndex = 0;
    }
}
