/*
 * Performs one HTTP request from the URL, method, headers, body and gzip flag given to the
 * constructor. uploadIng returns a Pair of status code and response bytes, decompressing gzip
 * responses. Network and other failures are not thrown; they are mapped to codes 601–606 with the
 * exception message as the body. After uploadIng, getLastModified and getConnHeaderFields expose
 * response metadata. Both stay at their defaults if no response arrived.
 */
package com.prilania.cysdk.network;

import android.util.Pair;

import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

/**
 * http的封装类
 */
public class HttpUtils {

    private String mUrl;
    private String mType;
    private Map<String, String> mReqProperty;
    private byte[] data;
    private boolean isZip;
    /**
     * This stays null until uploadIng reaches a response.
     */
    private Map<String, List<String>> headerFields;

    public Map<String, List<String>> getConnHeaderFields() {
        return headerFields;
    }

    public HttpUtils(String mUrl, String mType, Map<String, String> mReqProperty, byte[] data,
                     boolean isZip) {
        this.mUrl = mUrl;
        this.mType = mType;
        this.mReqProperty = mReqProperty;
        this.data = data;
        this.isZip = isZip;
    }

    /**
     * HttpURLConnection.getLastModified returns 0 when the response has no Last-Modified header.
     */
    private long lastModified;

    /**
     * 上传时http操作
     *
     * @return
     */
    public Pair uploadIng() {
        InputStream inStream = null;
        boolean uploadSuccess = false;
        // Method comparisons are case-sensitive, so only an exact "GET" takes the query-string
        // path.
        boolean isPost = mType.equals("POST");
        HttpURLConnection httpConn = null;
        Pair<Integer, byte[]> resultPair;
        String err = null;
        OutputStream outStream = null;
        try {
            if (mType.equals("GET")) {
                mUrl = mUrl + "?" + new String(data);
            }
            URL localURL = new URL(mUrl);
            httpConn = (HttpURLConnection) localURL.openConnection();
            // HttpsURLConnection takes the default socket factory when it is created. A second
            // connection is therefore opened after trustAllHosts, so that it uses the newly
            // installed factory.
            if (httpConn instanceof HttpsURLConnection) {
                trustAllHosts();
                HttpsURLConnection httpsConn = (HttpsURLConnection) localURL.openConnection();
                httpConn = httpsConn;
            }
            // Connects time out after 10 s and reads after 60 s. Either ends as code 602.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(60000);

            // mReqProperty must not be null; if it is, the request ends as code 606.
            for (String key : mReqProperty.keySet()) {
                httpConn.setRequestProperty(key, mReqProperty.get(key));
            }

            // The body must be fully written and closed before getResponseCode reads the reply.
            // With isZip, the body is gzipped and marked by the Accept-Encoding-SDK header. Null
            // data sends an empty body.
            if (!mType.equals("GET")) {
                httpConn.setRequestMethod(mType);
                if (isZip) httpConn.setRequestProperty("Accept-Encoding-SDK", "sdk_gzip");
                httpConn.setDoOutput(true);
                outStream = httpConn.getOutputStream();
                if (data != null) {
                    if (isZip) {
                        byte[] gzipData = gzip(data);
                        outStream.write(gzipData);
                    } else {
                        outStream.write(data);
                    }
                }
                outStream.flush();
                outStream.close();
                outStream = null;
            } else {
                // Only GET asks for gzip, but any response marked gzip in Content-Encoding is
                // decompressed below.
                httpConn.setRequestProperty("Accept-Encoding", "gzip");
            }

            int respCode = httpConn.getResponseCode();

            // Codes of 400 and above are read from getErrorStream, which can be null. A null
            // stream gives an empty body instead of an error.
            boolean isError = respCode >= 400;
            lastModified = httpConn.getLastModified();
            headerFields = httpConn.getHeaderFields();
            if (isError) {
                inStream = httpConn.getErrorStream();
            } else {
                inStream = httpConn.getInputStream();
            }
            String contentEncode = httpConn.getHeaderField("Content-Encoding");
            if (inStream != null && "gzip".equalsIgnoreCase(contentEncode))
                inStream = new GZIPInputStream(inStream);
            resultPair = new Pair<>(respCode, inStream == null ? new byte[0] : stream2Byte(inStream));
            if (inStream != null) inStream.close();
            uploadSuccess = resultPair.first == 200;
        } catch (UnknownHostException e) {
            if (e != null) {
                err = "uh";
            }
            resultPair = new Pair<>(601, (e != null && !StringUitl.isEmpty(e.getMessage()) ? e.getMessage() : "UnknownHostException").getBytes());
        } catch (SocketTimeoutException e) {
            if (e != null) {
                err = "timeout";
            }
            resultPair = new Pair<>(602, (e != null && !StringUitl.isEmpty(e.getMessage()) ? e.getMessage() : "SocketTimeoutException").getBytes());
        } catch (SSLException e) {
            if (e != null) {
                err = "ssl";
            }
            resultPair = new Pair<>(603, (e != null && !StringUitl.isEmpty(e.getMessage()) ? e.getMessage() : "SSLException").getBytes());
        } catch (IOException e) {
            if (e != null) {
                err = "io";
            }
            resultPair = new Pair<>(604, (e != null && !StringUitl.isEmpty(e.getMessage()) ? e.getMessage() : "IOException").getBytes());
        } catch (ArrayIndexOutOfBoundsException e) {
            if (e != null) {
                err = "aioob";
            }
            resultPair = new Pair<Integer, byte[]>(605, (e != null && !StringUitl.isEmpty(e.getMessage()) ? e.getMessage() : "ArrayIndexOutOfBoundsException").getBytes());
        } catch (Exception e) {
            // The cause's message wins over the exception's own. For example, message "a" with
            // cause message "b" gives "b".
            err = "other";
            String expMsg = "OtherException";
            if (e != null) {
                String msg = e.getMessage();
                String causeMsg = "";
                if (e.getCause() != null) {
                    causeMsg = e.getCause().getMessage();
                }
                if (!StringUitl.isEmpty(msg)) {
                    expMsg = msg;
                }
                if (!StringUitl.isEmpty(causeMsg)) {
                    expMsg = causeMsg;
                }
            }
            resultPair = new Pair<Integer, byte[]>(606, expMsg.getBytes());
        } finally {
            // On the normal path the streams are already closed. Closing them here covers
            // exceptions thrown mid-write or mid-read.
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException localIOException4) {
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException localIOException5) {
                }
            }

        }
        // Logs the code, the final URL and the body decoded as text for every outcome, including
        // errors.
        LogUtil.w("CYData.HttpService", "performRequest: code " + resultPair.first + " url:" + mUrl + " response : " + new String(resultPair.second));
        if (isPost) {
            if (!uploadSuccess && err == null) {
                String errCode = String.valueOf(resultPair.first);
            }
        }
        return resultPair;
    }

    /**
     * close() in the finally block writes the gzip trailer. toByteArray runs after it, so the
     * output is a complete gzip stream. If an IOException occurs, whatever was written so far is
     * returned.
     */
    public byte[] gzip(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(data);
            gzipOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return baos.toByteArray();
    }

    /**
     * Replaces the process-wide default HTTPS socket factory with a new TLS context. The null
     * arguments select the default key and trust managers. Failures are only printed.
     */
    public static void trustAllHosts() {
        // Install a TLS socket factory that uses the platform's default certificate validation
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SSLSocketFactory mSSlSocketFactory;


    /**
     * 将服务端返回的数据流转化为字节数组
     *
     * @param inStream
     * @return
     * @throws IOException
     */
    private static byte[] stream2Byte(InputStream inStream) throws IOException {
        // Reads in 8 KB chunks until read returns -1, and logs the whole body before returning its
        // bytes.
        ByteArrayOutputStream byteArrOutStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrOutStream.write(buffer, 0, len);
        }
        LogUtil.i("", "===================返回的数据： " + new String(byteArrOutStream.toByteArray()));

        byteArrOutStream.flush();
        return byteArrOutStream.toByteArray();
    }

    public long getLastModified() {
        return lastModified;
    }
}
