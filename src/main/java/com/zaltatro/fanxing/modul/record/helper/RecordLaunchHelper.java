package com.zaltatro.fanxing.modul.record.helper;

import android.app.Activity;

import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;

/**
 * The record entry (SvRecordEntranceHelper) under the name the record entrance service uses.
 */
public class RecordLaunchHelper extends SvRecordEntranceHelper {

    public RecordLaunchHelper(Activity activity) {
        super(activity);
    }
}
