/*
 * Exposes the currently selected position as an int.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

public interface RecordIndexSource {
    int getSelectedIndex();
}
