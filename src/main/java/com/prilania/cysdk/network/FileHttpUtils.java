/*
 * Builds one multipart POST by hand: each text parameter, then each image, becomes a part
 * separated by a random UUID boundary. The response body, or the error body for status 400 and up,
 * is read back as UTF-8 text, and the finally block disconnects the connection.
 */
package com.prilania.cysdk.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传：文字参数与图片一起提交，返回响应文本
 */
public class FileHttpUtils {

    public static String uploadFileAndParam(String url, Map<String, String> params, Map<String, byte[]> images, String fileName) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                    // String.valueOf writes a null value as the text null.
                    out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            if (images != null) {
                for (Map.Entry<String, byte[]> e : images.entrySet()) {
                    // Every image part uses the same fileName and is labelled image/jpeg, whatever
                    // its bytes are.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + fileName
                            + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    out.write(e.getValue());
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary has -- on both sides, as in --<uuid>--.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Status 400 or higher reads the error stream instead of throwing; when that stream is
            // null, the loop is skipped and an empty string is returned.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
