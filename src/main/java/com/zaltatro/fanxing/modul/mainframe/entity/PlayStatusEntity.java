package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * The user's real-name authentication state, parsed by Gson from the real-name info answer:
 * authenResult 1 means authenticated; authenMsg explains any other result; authenToken is handed
 * on to the authentication page.
 */
public class PlayStatusEntity implements AreaInfo {
    private int authenResult;
    private String authenMsg;
    private String authenToken;

    public int getAuthenResult() {
        return authenResult;
    }

    public void setAuthenResult(int authenResult) {
        this.authenResult = authenResult;
    }

    public String getAuthenMsg() {
        return authenMsg;
    }

    public void setAuthenMsg(String authenMsg) {
        this.authenMsg = authenMsg;
    }

    public String getAuthenToken() {
        return authenToken;
    }

    public void setAuthenToken(String authenToken) {
        this.authenToken = authenToken;
    }
}
