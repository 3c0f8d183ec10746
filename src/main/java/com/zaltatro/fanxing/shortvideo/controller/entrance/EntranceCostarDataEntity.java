package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;

/**
 * The answer to "may I record together with this video": the multi-show data, or why not.
 */
public class EntranceCostarDataEntity {
    public SVMultiShowData data;
    public String errorMsg;
}
