package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;

/**
 * The items picked in the smart classification tab. It keeps its own state apart from the main
 * picker selection.
 */
public class CollectionModel extends SelectedItemCollection {

    public CollectionModel(Context context) {
        super(context);
    }

    @Override
    protected String stateKey() {
        return "state_classify_selection";
    }

    @Override
    protected String stateModeKey() {
        return "state_classify_collection_type";
    }
}
