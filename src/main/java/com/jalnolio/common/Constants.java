/*
 * Short string keys named after server fields in Config, plus fixed download and logo image URLs.
 */
package com.jalnolio.common;

public class Constants {

    public static final String WEB_SERVER_IP = "webServerIp";
    public static final String SERVER_IP = "serverIp";
    public static final String OLD_SERVER_IP = "oldServerIp";
    public static final String SERVER_PREF = "ServerUrl";
    public static final String IM_SERVER = "imServer";
    public static final String DOWNLOAD_B_H5 = "http://m.service.example/Download/?act=2";
    public static final String LOGO_C = "http://cache.images.example/image/20160226/20160226171844_86499.png";
    public static final String LOGO_B = "http://static.cdn.example/apph5/b/images/b_share_logo.png";
}
