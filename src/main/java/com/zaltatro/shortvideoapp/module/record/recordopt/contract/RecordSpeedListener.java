/*
 * Sets a speed together with its list index, and reads the current speed back.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

public interface RecordSpeedListener {
    void setSpeed(int index, float speed);
    float getSpeed();
}
