package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Main-thread callbacks from AsyncTask: onResult gets non-null values and onEmpty signals null.
 */
public interface IResult<R> {

    void onResult(R result);

    void onEmpty();
}
