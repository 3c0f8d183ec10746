package com.zaltatro.common.shortvideo.api.helper;

/**
 * The record-entrance service under the name its implementation uses; the same contract as
 * com.zaltatro.common.shortvideo.helper.SvRecordEntranceHelper.
 */
public interface SvRecordEntranceHelper extends com.zaltatro.common.shortvideo.helper.SvRecordEntranceHelper {
}
