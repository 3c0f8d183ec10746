/*
 * Immutable result for a whole session, carrying the session, a result flag, an error code, a
 * message and a status.
 */
package com.zaltatro.svmontage.upload.event;

import com.zaltatro.svmontage.SMLvSession;

/**
 * session上传整个工程结果
 */
public class LvResultEvent {

    public static final int STATUS_OK = 1;

    public final SMLvSession session;

    public final boolean result;

    public final int errorCode;

    public final String msg;

    public final int status;

    public LvResultEvent(SMLvSession session, boolean result, int errorCode, String msg) {
        this.session = session;
        this.result = result;
        this.errorCode = errorCode;
        this.msg = msg;
        // The shorter constructor leaves status at -1, which never equals STATUS_OK; use the
        // five-argument form to carry a real status.
        this.status = -1;
    }

    public LvResultEvent(SMLvSession session, boolean result, int errorCode, String msg, int status) {
        this.session = session;
        this.result = result;
        this.errorCode = errorCode;
        this.msg = msg;
        this.status = status;
    }
}
