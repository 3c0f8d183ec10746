package com.zaltatro.fx.ums.util;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts statistics forms. The url goes through ConfigKeys.resolveUrl, so the server setting of
 * the run decides where the report really goes.
 */
public class ReportClient {

    /** The answer of the statistics server: HTTP status, body and its "flag" (&gt; 0 is success). */
    public static class ReportResponse {
        public int statusCode;
        public String body;
        public int flag;
        public String msg;

        public boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300 && flag > 0;
        }
    }

    /** Sends the params as a url-encoded form; null when the server could not be reached. */
    public static ReportResponse post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(ConfigKeys.resolveUrl(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            ReportResponse response = new ReportResponse();
            response.statusCode = conn.getResponseCode();
            InputStream in = response.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.body = in == null ? "" : readAll(in);
            try {
                JSONObject json = new JSONObject(response.body);
                response.flag = json.optInt("flag", 0);
                response.msg = json.optString("msg", null);
            } catch (Exception e) {
                response.flag = 0;
            }
            return response;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
