/*
 * Static configuration for the app: the IM database name and version, server hosts and base URLs
 * for production and test, IM endpoints, and debug flags. It also holds three lists of method
 * names that Protocol.packURL checks to send a request to the old, ask or circle server instead of
 * the default new-API server. Several production URL fields are non-final and can be reassigned at
 * run time, while most test URLs are final.
 */
package com.jalnolio.common;

/**
 * Only static members. DEMO is final and copies DEBUG once, at class initialisation, so assigning
 * DEBUG later leaves DEMO unchanged. test_server is the flag packURL reads to choose between the
 * test and production bases.
 */
public class Config {

    /**
     * 数据库IM消息内容
     */
    public static final String DB_IM_NAME = "DB_IM_NAME";
    /**
     * 数据库IM消息版本
     */
    public static final int DB_IM_VERSION = 3;

    /**
     * 域名
     */
    public static final String SERVER_HOST = "newmapi.service.example";
    /**
     * 测试域名
     */
    public static final String TEST_SERVER_HOST = "testnewmapi.service.example";
    /**
     * 旧域名
     */
    public static final String OLD_SERVER_HOST = "mapi.service.example";
    /**
     * 测试旧域名
     */
    public static final String TEST_OLD_SERVER_HOST = "testmapi.service.example";
    /**
     * 答疑域名
     */
    public static final String ASK_HOST = "ask.service.example";
    /**
     * 测试答疑域名
     */
    public static final String TEST_ASK_HOST = "testask.service.example";
    /**
     * IM端口
     */
    public static final int IM_SERVER_PORT = 8796;

    /**
     * 测试答疑端口
     */
    public static final int TEST_ASK_PORT = 8028;

    /**
     * 调试
     */
    public static boolean DEBUG = false;

    /**
     * DEMO版本
     */
    public final static boolean DEMO = DEBUG;

    /**
     * 测试服务器
     */
    public static boolean test_server = false;
    /**
     * 测试管家SDK
     */
    public static boolean test_foremanSDK = false;

    /**
     * 启动接口url
     */
    public static final String INIT_API = "http://newmapi.service.example/?method=app.system.init";
    /**
     * 启动时调用的方法
     */
    public static final String INIT_API_METHOD = "app.system.init";
    //启动时调用的方法，真实环境
    public static final String PRODUCT_INIT_API = "http://newmapi.service.example/?method=app.system.init";
    //启动时调用的方法，测试环境
    public static final String TEST_INIT_API = "http://testnewmapi.service.example/?method=app.system.init";

    /**
     * 测试环境IP
     */
    public static final String TEST_SERVER_IP = "http://testnewmapi.service.example/";
    /**
     * 旧测试环境IP
     */
    public static final String TEST_OLD_SERVER_IP = "http://testmapi.service.example/";
    /**
     * 正式环境IP
     */
    public static String SERVER_IP = "http://newmapi.service.example/";
    /**
     * 旧正式环境IP
     */
    public static String OLD_SERVER_IP = "http://mapi.service.example/";
    /**
     * 后续web的服务器IP(测试环境)
     */
    public static final String TEST_WEB_SERVER_IP = "http://testmobile.service.example/";


    /**
     * 后续web的服务器IP(正式环境)
     */
    public static String WEB_SERVER_IP = "http://mobile.service.example/";
    /**
     * 问答-https
     */
    public static final String TEST_HTTPS_ASK_SERVER_IP = "https://testask.service.example/";
    /**
     * HTTPS production ask base; packURL uses the plain ASK_SERVER_IP instead.
     */
    public static final String HTTPS_ASK_SERVER_IP = "https://ask.service.example/";
    /**
     * Test circle base, used by packURL for circleProtocols when test_server is set.
     */
    public static final String TEST_CIRCLE_SERVER_IP = "http://testcircle.service.example/";
    /**
     * Non-final production circle base, chosen by packURL for circleProtocols.
     */
    public static String CIRCLE_SERVER_IP = "http://circle.service.example/";
    /**
     * HTTPS test circle base; packURL does not read it.
     */
    public static final String TEST_HTTPS_CIRCLE_SERVER_IP = "https://testcircle.service.example/";
    /**
     * HTTPS production circle base; packURL does not read it.
     */
    public static final String HTTPS_CIRCLE_SERVER_IP = "https://circle.service.example/";
    /**
     * Test ask base, used by packURL for askProtocols when test_server is set.
     */
    public static final String TEST_ASK_SERVER_IP = "http://testask.service.example/";
    /**
     * Non-final production ask base. For ask and headline names, packURL appends app/ and then the
     * method name to this base.
     */
    public static String ASK_SERVER_IP = "http://ask.service.example/";
    /**
     * Stored without a scheme, starting at the :// separator.
     */
    public static final String TEST_SHOP_SERVER_IP = "://testopenbuy.service.example/";
    /**
     * Test shopping web base; it ends in the /web path with no trailing slash.
     */
    public static final String TEST_SHOPPING_MALL_SERVER_IP = "https://testopenbuy.service.example/web";
    /**
     * Production shopping web base, with the same /web ending and no trailing slash.
     */
    public static final String SHOPPING_MALL_SERVER_IP = "https://openbuy.service.example/web";

    /**
     * IM服务器IP
     */
    public static String IM_SERVER = "talk.im.example:8796";
    /**
     * 测试服-IM
     */
    public static final String TEST_IM_SERVER = "testtalk.service.example:8796";

    /**
     * 走老域名的协议列表
     */
    public static String[] protocols = new String[]{
            "app.worker.refreshChiefInfo",
            "app.worker.sendChangeLoginNameSMSCode",
            "app.worker.changeLoginName",
            "app.worker.uploadChiefPic",
            "app.worker.uploadGoodsPic",
            "app.worker.goodshistorypic",
            "app.worker.commitOpenStoreMaterial",
            "app.worker.commitChangeChiefData",
            "app.upload.project",
            "app.worker.chiefChangeBaseData",
            "app.worker.contractDetail",
            "app.worker.dealDispatch",
            "app.worker.openStoreAuditRes",
            "app.worker.caseList",
            "app.worker.caseDetail",

            "app.worker.contractlist",
            "app.worker.contractmonths",
            "app.worker.chiefCommentListV2",
            "app.worker.chiefCommentInfo",
            "app.worker.homepage",
            "app.worker.canPay",
            "app.worker.getPay",

            "app.worker.memberCenter",  // 会员中心
            "app.worker.supervisionReportList",
            "app.worker.confirmSupervisionReport",

            "app.worker.sysMsgList", //系统消息
            "app.worker.delSysMsg",
            "app.worker.sysMsgIsRead",
            "app.worker.getdynamicv2",

            "app.worker.cuslistv2",
            "app.worker.chatlist",
            "app.worker.readtime",
            "app.worker.cusinfo",
            "app.worker.noLoginDeviceToken",

            "app.worker.smspw",
            "app.worker.pwcheck",
            "app.worker.newpw",
            "app.worker.password",

            "app.worker.sysmsg",

            "app.worker.prolist",
            "app.worker.suggest",
            "app.upload.project",

            "app.worker.albumlist",//获取相册列表
            "app.worker.statuslist",//获取动态列表
            "app.worker.publish",//发布动态
            "app.worker.changeAvatar", //修改头像
            "app.worker.changeUserName", //修改昵称
            "app.worker.chiefIndex",

            "app.worker.newsList",
            "app.worker.getdynamicv2",
            "app.worker.doscramble",
            "app.worker.newsDetail",
            "app.worker.chiefInfo",
            "app.worker.chiefCommentList",

            "app.customer.getAllCity", //客户城市列表
            "app.customer.workerlist", //客户报名列表
            "app.worker.syncIFuWoHouseInfo"
    };

    /**
     * Sent by packURL to the ask server. Every name here contains customer.ask or worker.headline,
     * so the URL becomes base + app/ + name rather than a method query. This list is checked after
     * protocols, so a name in both would go to the ask server.
     */
    public static String[] askProtocols = new String[]{
            "customer.ask.questionhome",
            "customer.ask.questionlist",
            "customer.ask.questiondetails",
            "customer.ask.questionadd",
            "customer.ask.questioncategory",
            "customer.ask.questionanswer",
            "customer.ask.myquestionanswer",
            "customer.ask.questioncollectionlist",
            "customer.ask.questioncollection",
            "worker.headline.publish",
            "worker.headline.getpublishconf",
            "worker.headline.replay",
            "worker.headline.report"
    };


    /**
     * Checked last by packURL, so a match here overrides the other two lists. None of these names
     * contains an ask or headline prefix, so each is sent as base + ?method= + name.
     */
    public static String[] circleProtocols = new String[]{
            "client.Post.add", // 发帖
            "client.Post.postReplay", // 回复
            "client.Post.classify", // 圈子分类
            "client.Denounce.add", // 举报
            "client.Index.changeChiefCity", // 切换城市
            "client.Index.auto_join_circle"// 根据城市id加入城市圈子

    };

}
