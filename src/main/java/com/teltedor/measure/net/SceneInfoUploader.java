/*
 * Sends one POST to MeasureConfig.host + "open/fieldnotes/sceneinfo/upload/" as hand-written
 * multipart/form-data: text fields for sign, time and houseimgs, then the zip as a file part.
 * upload2 calls onStart on the caller's thread and runs post on a new thread. Every later callback
 * is posted to the main looper: onLoading after each chunk of the zip is written, then either
 * onError or onResult with the reply text, then onFinish. All of them go through the same Handler,
 * so progress calls come before the final ones.
 */
package com.teltedor.measure.net;

import android.os.Handler;
import android.os.Looper;

import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.volley.ext.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the zip of a house's pictures with their records, as multipart/form-data signed like the
 * other calls, off the main thread; the callback is called on the main thread.
 */
public class SceneInfoUploader {

    /**
     * A part ends where this boundary line appears, so no field value or zip content may contain
     * it.
     */
    private static final String BOUNDARY = "----SceneInfoUploader";

    public static void upload2(final String zipPath, final String time, final String picsJson, final HttpCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs synchronously on the calling thread, before the worker thread starts.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = post(zipPath, time, picsJson, callback, handler);
                } catch (Exception e) {
                    error = e;
                }
                final String r = result;
                final Exception e = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of onError or onResult is called, then onFinish.
                        if (e != null) {
                            callback.onError(e);
                        } else {
                            callback.onResult(r);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private static String post(String zipPath, String time, String picsJson, final HttpCallback callback, Handler handler) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(MeasureConfig.host + "open/fieldnotes/sceneinfo/upload/").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try {
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("time", time);
        params.put("houseimgs", picsJson);
        // The signature covers only time and houseimgs, not the file, and the sign field is
        // written before the values it signs.
        field(out, "sign", CommonUtils.sign(params, ScreenUtil.getNativeString()));
        field(out, "time", time);
        field(out, "houseimgs", picsJson);
        File zip = new File(zipPath);
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + zip.getName()
                + "\"\r\nContent-Type: application/zip\r\n\r\n");
        // Read once before sending, so every onLoading call reports the same total.
        final long total = zip.length();
        InputStream in = new FileInputStream(zip);
        try {
            byte[] buf = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                sent += n;
                // Copied into a final local so each posted Runnable reports the count at its own
                // chunk; for example, a 20000-byte zip gives 8192, 16384 and 20000.
                final long current = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoading(total, current);
                    }
                });
            }
        } finally {
            in.close();
        }
        // The closing boundary ends with "--", which marks the end of the multipart body.
        out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
        // Closing finishes the request body before the response code is asked for.
        out.close();
        // getResponseCode waits for the reply; a status below 400 is read from the input stream
        // and any other from the error stream, which may be null, hence the null check below.
        InputStream reply = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while (reply != null && (n = reply.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        // The reply is decoded as UTF-8, whatever charset the server declares.
        return body.toString("UTF-8");
        } finally {
            // Runs on success and on exception alike.
            conn.disconnect();
        }
    }

    /**
     * Writes one text part: a boundary line, the disposition and content type, a blank line, the
     * value as UTF-8 and CRLF; a null value throws NullPointerException, which upload2 reports
     * through onError.
     */
    private static void field(DataOutputStream out, String name, String value) throws Exception {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }
}
