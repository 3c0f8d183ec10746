/*
 * Supplies the speed options as a SpeedItem list and lets callers read or change which item is
 * selected.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import java.util.List;

import com.zaltatro.shortvideoapp.module.record.recordopt.model.SpeedItem;

public interface SpeedListProvider {
    List<SpeedItem> getSpeedList();
    SpeedItem getSelectedSpeed();
    void setSelectedSpeed(SpeedItem speedItem);
}
