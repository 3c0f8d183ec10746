package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * The server's answer to starting a multipart upload, parsed from its JSON:
 * {"error_code":0,"data":{"upload_id":"...","external_host":"...","xbssfilename":"..."}}.
 * A non-empty xbssfilename means the file is already stored and need not be sent again.
 */
public class InitUploadResponse implements AreaInfo {

    private int error_code;
    private Data data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String upload_id;
        private String external_host;
        private String xbssfilename;

        public String getUpload_id() {
            return upload_id;
        }

        public void setUpload_id(String upload_id) {
            this.upload_id = upload_id;
        }

        public String getExternal_host() {
            return external_host;
        }

        public void setExternal_host(String external_host) {
            this.external_host = external_host;
        }

        public String getXbssfilename() {
            return xbssfilename;
        }

        public void setXbssfilename(String xbssfilename) {
            this.xbssfilename = xbssfilename;
        }
    }
}
