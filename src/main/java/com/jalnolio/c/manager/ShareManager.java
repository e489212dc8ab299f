/*
 * Builds share text for several kinds of content and hands each set to UMShare.shareC as a title,
 * an image, the link and three description variants (des, desSina, desSelf). onActivityResult
 * forwards activity results to UMShareAPI, so the hosting activity has to route its results
 * through it.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.content.Intent;

import com.jalnolio.common.util.UMShare;
import com.jalnolio.hive.util.App;
import com.umeng.socialize.UMShareAPI;

public class ShareManager {
    public static void shareChief(Activity activity, String chiefName, String icon, int years, String link, UMShare.OnShareStartListener listener) {
        // years is an int, but %s formats it as its decimal text, so 8 becomes "8".
        String title = String.format("给我家装修的师傅-%s", chiefName);
        String des = String.format("%s工长，%s年丰富装修经验，把我家装修的美美哒！", chiefName, years);
        String desSina = String.format("我家装修师傅%s，%s年装修经验，放心又靠谱！", chiefName, years);
        // Unlike shareCase, the link is not appended to desSelf here; it reaches shareC only as
        // the separate link argument.
        String desSelf = String.format("给我家装修的师傅-%s，是@示例装修 平台的认证工长，拥有%s年丰富装修经验，把我家装修的美美哒！ 店铺地址：", chiefName, years);

        UMShare.shareC(activity, title, icon, link, des, desSina, desSelf, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(App.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    public static void shareStory(Activity activity, String icon, String link, UMShare.OnShareStartListener listener) {
        String title = "来看看我家的装修故事吧";
        String des = "选择抢工长装修果然没错，装修工程棒棒的，快来看看我家的装修进度吧";
        String desSina = "选择抢工长装修果然没错，装修工程棒棒的，快来看看我家的装修进度吧";
        String desSelf = "选择抢工长装修果然没错，装修工程棒棒的，快来看看我家的装修进度吧" + "；地址：";

        UMShare.shareC(activity, title, icon, link, des, desSina, desSelf, listener);
    }

    public static void shareCase(Activity activity, String caseName, String icon, String link, UMShare.OnShareStartListener listener) {
        String title = caseName;
        String des = "这个装修案例不错哦：" + caseName + " --抢工长装修";
        String desSina = caseName;
        // Here the link is appended to desSelf and is also passed as the link argument.
        String desSelf = "这个装修案例不错哦：" + caseName + " --抢工长装修" + link;

        UMShare.shareC(activity, title, icon, link, des, desSina, desSelf, listener);
    }

    public static void shareQuote(Activity activity, String chiefName, String icon, String area, String houseTypeName, String link, UMShare.OnShareStartListener listener) {
        String title = chiefName + "工长的装修报价方案";
        // area is inserted as given, so the caller supplies the exact text shown, e.g. "90" gives
        // "面积90平米的…".
        String des = "面积" + area + "平米的" + houseTypeName + "装修报价方案，项目齐全，" + "性价比非常高";
        String desSina = chiefName + "工长给面积" + area + "平米的" + houseTypeName + "所出的装修报价方案，项目齐全，" + "性价比非常高";
        String desSelf = chiefName + "工长给面积" + area + "平米的" + houseTypeName + "所出的装修报价方案，项目齐全，" + "性价比非常高";

        UMShare.shareC(activity, title, icon, link, des, desSina, desSelf, listener);
    }

    public static void shareQuestion(Activity activity, String content, String link, UMShare.OnShareStartListener listener) {
        String title = "抢工长装修热门问答";
        String des = content;
        String desSina = content;
        String desSelf = content;

        // Question and topic shares use a fixed image instead of a caller-supplied icon.
        UMShare.shareC(activity, title, "http://imagecache.example/image/20160226/20160226171844_86499.png", link, des, desSina, desSelf, listener);
    }

    public static void shareTopic(Activity activity, String content, String link, UMShare.OnShareStartListener listener) {
        String title = "抢工长装修热门话题";
        String des = content;
        String desSina = content;
        String desSelf = content;

        UMShare.shareC(activity, title, "http://imagecache.example/image/20160226/20160226171844_86499.png", link, des, desSina, desSelf, listener);
    }

}
