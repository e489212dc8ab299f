/*
 * Builds the backend request URLs from one of two platforms, online or test, which can be
 * overridden by a host base set with setHost. initOnLine and initTest choose the Java, H5 and
 * image bases and then call initUrls. initUrls applies any host override and rewrites every public
 * URL field. The static block runs initOnLine, so the online URLs exist as soon as the class
 * loads. The URL fields are plain mutable statics, so code that copied one before a later
 * changePlatform or setHost keeps the old value.
 */
package com.lorreno.demo.utils;

public class Constant {
    //H5 添加设备时的跳转地址
    public static class H5 {
        public static final String H5_SCHEME = "ljlivesdk";
        public static final String H5_ACTION_GO_WAIT = "h5Action_GoWaitLink";
        public static final String H5_ACTION_GO_FINISH = "h5Action_GoConfigFinished";
        public static final String H5_ACTION_GO_VOICE = "h5Action_GoAudioTip";
        public static final String H5_ACTION_GO_DEVICE_LIST = "h5Action_GoDeviceList";

        /**
         * These page URLs are final and computed once, when H5 is first used, from the
         * HTTP_BASE_H5 current at that moment. They don't follow later changePlatform or setHost
         * calls.
         */
        public static final String DEVICE_CONNECT_POWER_ON_H5 = HTTP_BASE_H5 + "/factory_first.html";//加ap第一页H5

        public static final String DEVICE_CONNECT_WAIT_H5 = HTTP_BASE_H5 + "/factory_second.html";//加ap第二页H5

        public static final String DEVICE_CONNECT_FINIDH_H5 = HTTP_BASE_H5 + "/factory_third.html";//加ap完成页H5

        public static final String VOICE_H5 = HTTP_BASE_H5 + "/voice_hint.html";//语音提示H5

        public static final String SDK_PROBLEM_H5 = HTTP_BASE_H5 + "/factory_problem.html";//添加设备失败的问题H5
    }

    public static class Key {
        public static final String URL = "url";
    }

    public static final String testPlatform = " 测试";
    public static final String onLinePlatform = "线上";

    /**
     * Only initOnLine and initTest write isOnline and platform, and setHost leaves them as they
     * are, so they can name a platform whose bases the host has replaced.
     */
    public static boolean isOnline;
    public static String platform;

    /**
     * Online switches to test and test switches to online, and each path rebuilds all URLs through
     * initUrls.
     */
    public static void changePlatform() {
        if (isOnline) {
            initTest();
        } else {
            initOnLine();
        }
    }

    static {
        // The URL fields declared below have no initialisers, and the base constants read here are
        // compile-time constants. Running initOnLine ahead of those declarations therefore leaves
        // the online URLs in place rather than having them reset.
        initOnLine();
    }


    private static final String HTTP_BASE_JAVA_ONLINE = "http://worker.online.example/v1/worker";
    private static final String HTTP_BASE_JAVA_TEST = "http://worker.test.example/v1/worker";

    /**
     * Java 接口根地址
     */
    private static String HTTP_BASE_JAVA;
    /**
     * Set by the host app (setHost): when non-null it replaces the Java, H5 and image bases of either platform.
     */
    private static String host;
    /**
     * 乐橙开放平台接口 (Business), reached through the Java base.
     */
    public static String OPEN_API;
    /**
     * 获取access token的module
     */
    public static String TOKEN;
    /**
     * 广告
     */
    public static String AD_API;
    /**
     * 恢复录像
     */
    public static String RECOVER_SD_CARD;
    /**
     * 获取配置
     */
    public static String CONFIG;

    public static String NETWORK_FLOW;

    public static String GET_COOPERTIVE_OWNER_LIST;
    public static String AUTH_ADD;
    public static String AUTH_LIST;
    public static String AUTH_DEL;
    public static String AUTH_COUNT;
    public static String PULL_START;
    public static String PULL_END;

    public static String FLOW_REMAIN_FOR_LIST;
    public static String FLOW_CHARGE_DETAIL;
    public static String FLOW_NOTICE;

    /***读取device数据**/
    public static String DEVICE_LIST;
    /**
     * 修改设备命名（子mac）
     */
    public static String RENAME;
    /**
     * 提示文案
     */
    public static String TOAST_MSG;
    /**
     * H5 页面根地址
     */
    private static String HTTP_BASE_H5;
    public static String HTTP_BASE_IMAGE;

    private static final String HTTP_BASE_IMAGE_ONLINE = "http://images.online.example/pic/";
    private static final String HTTP_BASE_IMAGE_TEST = "http://images.test.example/pic/";

    private static final String HTTP_BASE_H5_ONLINE = "http://h5.online.example";
    private static final String HTTP_BASE_H5_TEST = "http://h5.test.example";
    /**
     * 根据手机号查询用户信息
     */
    public static String GET_USER_MSG_BY_PHONE;

    public static void initOnLine() {
        HTTP_BASE_JAVA = HTTP_BASE_JAVA_ONLINE;
        HTTP_BASE_H5 = HTTP_BASE_H5_ONLINE;
        HTTP_BASE_IMAGE = HTTP_BASE_IMAGE_ONLINE;
        isOnline = true;
        platform = onLinePlatform;
        initUrls();
    }

    public static void initTest() {
        HTTP_BASE_JAVA = HTTP_BASE_JAVA_TEST;
        HTTP_BASE_H5 = HTTP_BASE_H5_TEST;
        HTTP_BASE_IMAGE = HTTP_BASE_IMAGE_TEST;
        isOnline = false;
        platform = testPlatform;
        initUrls();
    }

    /**
     * Points the Java API (with the open API, the H5 pages and the images under it) at another base (the host app's server setting),
     * whichever platform is chosen before or after.
     */
    public static void setHost(String base) {
        // Strips one trailing slash so the paths appended in initUrls don't produce a double
        // slash: a base of "x/" is stored as "x", and OPEN_API becomes "x/openapi/". A null base
        // throws NullPointerException before host changes.
        host = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        initUrls();
    }

    private static void initUrls() {
        // Once a host is set, it wins over the platform bases on every later initUrls, including
        // the runs from initOnLine and initTest. Switching platforms afterwards then changes only
        // isOnline and platform. The image base keeps a trailing slash, as the platform image
        // bases do.
        if (host != null) {
            HTTP_BASE_JAVA = host;
            HTTP_BASE_H5 = host;
            HTTP_BASE_IMAGE = host + "/pic/";
        }
        OPEN_API = HTTP_BASE_JAVA + "/openapi/";
        AD_API = HTTP_BASE_JAVA + "/ad/get";
        TOKEN = HTTP_BASE_JAVA + "/getTokenTest";
        RENAME = HTTP_BASE_JAVA + "/device/update";
        DEVICE_LIST = HTTP_BASE_JAVA + "/device/list";
        TOAST_MSG = HTTP_BASE_JAVA + "/tip/get";
        RECOVER_SD_CARD = HTTP_BASE_JAVA + "/recoverSDCard";
        CONFIG = HTTP_BASE_JAVA + "/config";
        GET_USER_MSG_BY_PHONE = HTTP_BASE_JAVA + "/user/get";
        AUTH_ADD = HTTP_BASE_JAVA + "/auth/add";

        NETWORK_FLOW = HTTP_BASE_JAVA + "/network/flow";
        /*
         * 查询当前设备所有的协助人
         * */
        GET_COOPERTIVE_OWNER_LIST = HTTP_BASE_JAVA + "/user/list";
        /*
         * 查询协助人列表
         * */
        AUTH_LIST = HTTP_BASE_JAVA + "/auth/list";
        /*
         * 删除协助人
         * */
        AUTH_DEL = HTTP_BASE_JAVA + "/auth/del";
        /*
         * 查询是否超过最大协助人的个数
         * */
        AUTH_COUNT = HTTP_BASE_JAVA + "/auth/count";
        /*拉流SDK*/
        PULL_START = HTTP_BASE_JAVA + "/pull/start";
        PULL_END = HTTP_BASE_JAVA + "/pull/end";
        /*流量卡*/
        FLOW_REMAIN_FOR_LIST = HTTP_BASE_JAVA + "/rate/statistics/batch";
        FLOW_CHARGE_DETAIL = HTTP_BASE_JAVA + "/rate/statistics";
        FLOW_NOTICE = HTTP_BASE_JAVA + "/rate/report";
    }
}
