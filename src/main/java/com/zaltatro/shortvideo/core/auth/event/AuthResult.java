/*
 * Event describing how an authorization ended. The status is one of the three constants. Only
 * success results carry openId, accessToken and unionId; errMsg is the only field that can change
 * after construction.
 */
package com.zaltatro.shortvideo.core.auth.event;

public class AuthResult {
    public static final int STATUS_CANCEL  = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR   = -1;
    
    public final int    status;
    public final int    partnerId;
    public final String openId;
    public final String accessToken;
    public final String unionId;
    public       String errMsg;
    
    /**
     * Used for cancel and error results: all identifier fields are null and errMsg holds the given
     * message.
     */
    public AuthResult(int status, int partnerid, String msg) {
        this.status = status;
        partnerId = partnerid;
        openId = null;
        accessToken = null;
        unionId = null;
        errMsg = msg;
    }
    
    /**
     * errMsg is not assigned here, so a success result has a null message.
     */
    public AuthResult(int partnerid, String openid, String access_token, String unionid) {
        this.status = STATUS_SUCCESS;
        this.partnerId = partnerid;
        openId = openid;
        accessToken = access_token;
        unionId = unionid;
    }
}
