/*
 * Shared constants and mutable process-wide state for the SDK: string result codes, the current
 * and web Activity, screen, foreground, Wi-Fi and session flags, location, log-type prefixes,
 * database and table names, and server endpoint URLs. The URL fields start with fixed defaults.
 * setHost rewrites all of them, and also the ads URL, from one base. getUploadLogUrl then picks
 * the test or live log endpoint on every call. Every field is static, so any value set here is
 * seen by every class that reads it.
 */
package com.prilania.cysdk.consts;

import android.app.Activity;

import com.prilania.cysdk.ads.CYAds;
import com.prilania.cysdk.collection.CYConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class ConstFile {

    /**
     * Result codes are strings, grouped by their leading digits: 100x connection, 101x
     * already-exists, 102x parameter and save, 103x image save.
     */
    public static final String CONNECTION_SUCCESS = "1000";
    public static final String PAGE_ALREADY_EXIST = "1011";
    public static final String WIDGET_ALREADY_EXIST = "1012";
    public static final String NAME_ALREADY_EXIST = "1013";
    public static final String STRATEGY_ALREADY_EXIST = "1014";
    public static final String PARAM_ERROR = "1021";
    public static final String SAVE_FAILED = "1022";
    public static final String SAVE_SUCCESS = "1023";
    public static final String IMAGE_SAVE_FAILED = "1031";
    public static final String IMAGE_SAVE_SUCCESS = "1032";
    public static Activity LastResumeAct = null;            //当前resume的Activity
    public static Activity webAct = null;                 //最新打开的WebActivity
    public static boolean lastActConWeb = false;          //最新打开的ConWeb
    public static boolean webActPageHasSendLog = false;
    public static double latitude, longitude;
    public static boolean isUploadLogInStart = true;      //start时未上传log成功时，是否需要上传当前log
    public static boolean hasLogH5 = false;
    public static final int TIME_OFFSET_GPS = 30*1000;    //方向信息 获取时间间隔
    public static String lastUrl;
    public static String SDK_VERSION = "1.4.2.3";
    public static final int session_interval = 30;         //session切档间隔(以秒为单位)
    //所有用到的前缀
    public static final String startLogPref = "client_start";
    public static final String eventLogPref = "client_event";
    public static final String userEventLogPref = "client_eventu";
    public static final String aidaLogPref = "aidalog";
    public static final String pagepathLogPref = "pagepath";
    public static final String exceptionLogPref = "abnormal";
    public static String URL_SCHAME_PREF = "eju";
    public static String awakenAppPackName = "com.prilania.cydc";
    public static String dbName = "cyio.db";
    public static String tableName = "clientlog";
    public static Random random = new Random();
    public static boolean isScreenOn = false;            //屏幕是否点亮
    public static boolean isForeground = false;          //当前前台是否处于前台
    public static boolean isWiFiOn = true;               //WiFi是否打开
    public static boolean needChangeSessionid = false;       //是否需要切档
    public static boolean needRetryInitJsOption = false;     //之前是否未能成功初始化JS SDK
    /**
     * Locale.US keeps digits and separators from following the device locale.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static String url_off = "http://sdkstatic.sdkhost.example/sdkoff";
    public static String url_on = "http://sdkstatic.sdkhost.example/sdkon";
    public static String url_circle="https://sdkstatic.sdkhost.example/sdk-selected_manager/";
    public static String url_config = "http://sdkstatic.confighost.example/sdkconf/get";

    /**
     * Points the log, strategy, circle and ads hosts at one base, e.g. "http://host:port/cysdk/".
     */
    public static void setHost(String host) {
        url_off = host + "sdkoff";
        url_on = host + "sdkon";
        url_circle = host + "sdk-selected_manager/";
        url_config = host + "sdkconf/get";
        CYAds.url = host + "adskip/aid_getter.html";
    }


    public static String getUploadLogUrl() {
        // The choice is made on each call, so a later change to CYConfig.isTest or setHost affects
        // only requests built after it.
        if (CYConfig.isTest) {
            return url_off;
        } else {
            return url_on;
        }
    }
}
