/*
 * Sends one blocking POST with HttpURLConnection. Headers are set only when non-empty, params is
 * written as text in the request charset, and the whole response is buffered and decoded in that
 * same charset. Any exception is caught into err_msg with the URL logged, so callers test err_msg
 * instead of catching.
 */
package com.example.soundproject.http;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtil {
    private static final String TAG = "HttpRequestUtil";
    private static final int TIMEOUT = 10000; //连接与读取超时(毫秒)

    //以POST方式提交请求，应答内容放在content，失败时err_msg说明原因
    public static HttpRespData postData(HttpReqData req_data) {
        HttpRespData resp_data = new HttpRespData();
        HttpURLConnection conn = null;
        try {
            // On Android's main thread this throws NetworkOnMainThreadException, which also ends
            // up in err_msg.
            conn = (HttpURLConnection) new URL(req_data.url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Required for getOutputStream to send a request body.
            conn.setDoOutput(true);
            setHeader(conn, "Content-Type", req_data.content_type);
            setHeader(conn, "Cookie", req_data.cookie);
            setHeader(conn, "Referer", req_data.referer);
            setHeader(conn, "X-Requested-With", req_data.x_requested_with);
            OutputStream os = conn.getOutputStream();
            os.write(req_data.params.toString().getBytes(req_data.charset));
            os.close();

            // For status 400 and above this throws, so error response bodies are never read into
            // content.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            is.close();
            resp_data.content = baos.toString(req_data.charset);
        } catch (Exception e) {
            resp_data.err_msg = e.toString();
            LogTool.d(TAG, "postData: " + req_data.url + " " + resp_data.err_msg);
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
        return resp_data;
    }

    private static void setHeader(HttpURLConnection conn, String name, String value) {
        if (value != null && value.length() > 0) {
            conn.setRequestProperty(name, value);
        }
    }
}
