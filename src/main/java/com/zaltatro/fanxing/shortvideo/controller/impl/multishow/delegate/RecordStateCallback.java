/*
 * Lets grid items be told when recording starts or stops; the nested dispatcher turns integer
 * action codes into those two calls.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.delegate;

public interface RecordStateCallback {

    void onRecordStop();

    void onRecordStart();

    class CallbackDispatcher {

        public static void dispatch(RecordStateCallback item, int action) {
            if (item != null) {
                // A null item, or any code other than 1 or 2, does nothing.
                switch (action) {
                    case 1:
                        item.onRecordStart();
                        break;
                    case 2:
                        item.onRecordStop();
                        break;
                }
            }
        }

    }

}
