/*
 * Opens the UMeng share board for WEIXIN, WEIXIN_CIRCLE, QQ and QZONE. Each target gets a web link
 * with a title, a thumbnail and a description. The entries of setContentList pair by position with
 * setDisplayList, so the second entry is what WEIXIN_CIRCLE shows. The three methods differ in
 * which title and description each target gets. Success, error and cancel all end with the
 * listener's onEnd; errors also show a toast on the given activity.
 */
package com.jalnolio.common.util;

import android.app.Activity;
import android.util.Log;

import com.jalnolio.common.Config;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class UMShare {

    /**
     * onStart runs from the share listener's onStart; onEnd runs from its result, error and cancel
     * callbacks alike.
     */
    public interface OnShareStartListener {
        void onStart();

        void onEnd();
    }

    /**
     * Sends one piece of content to all four targets: contentTitle, the imgUrl thumbnail,
     * contentUrl and description3 as the description.
     */
    public static void shareB(Activity activity, String contentTitle, String imgUrl, String contentUrl, String description3, String text, final OnShareStartListener listener) {
        UMWeb web = new UMWeb(contentUrl);
        web.setTitle(contentTitle);
        web.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web.setDescription(description3); // 描述

        ShareContent shareContent1 = new ShareContent();
        shareContent1.mMedia = web;

        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        // Hides the board's page indicator.
        shareBoardConfig.setIndicatorVisibility(false);

        // The same ShareContent is given once for each of the four display targets.
        new ShareAction(activity)
                .setContentList(shareContent1, shareContent1, shareContent1, shareContent1)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onStart();
                        }

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // Logs the error message only in debug builds, under tag "zw".
                        if (Config.DEBUG) {
                            Log.e("zw", " throwable.getMessage() = " + t.getMessage());
                        }
                        // Branches on the message text: one containing "2008" shows "应用未安装" (app
                        // not installed), any other shows "分享失败" (share failed).
                        if (t.getMessage().contains("2008")) {
                            ToastUtil.showLongToast(activity, "应用未安装");
                        } else {
                            ToastUtil.showLongToast(activity, "分享失败");
                        }

                        // The listener hears onEnd after the toast, on error as on success or
                        // cancel.
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                }).open(shareBoardConfig);
    }

    /**
     * Like shareB, except WEIXIN_CIRCLE gets web2, whose title and description are both
     * wechatCircleContent. WEIXIN, QQ and QZONE get contentTitle with wechatSquareContent as the
     * description.
     */
    public static void shareBV2(Activity activity, String contentTitle, String imgUrl, String contentUrl,
                                String wechatSquareContent, String wechatCircleContent, final OnShareStartListener listener) {
        UMWeb web = new UMWeb(contentUrl);
        web.setTitle(contentTitle);
        web.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web.setDescription(wechatSquareContent);// 设置描述

        // Separate UMWeb so the circle target can carry its own title while sharing the same link
        // and thumbnail.
        UMWeb web2 = new UMWeb(contentUrl);
        web2.setTitle(wechatCircleContent);
        web2.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web2.setDescription(wechatCircleContent); // 描述

        ShareContent shareContent1 = new ShareContent();
        shareContent1.mMedia = web;

        ShareContent shareContent2 = new ShareContent();
        shareContent2.mMedia = web2;

        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setIndicatorVisibility(false);

        // The second entry, shareContent2, pairs with WEIXIN_CIRCLE; the others reuse
        // shareContent1.
        new ShareAction(activity)
                .setContentList(shareContent1, shareContent2, shareContent1, shareContent1)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // Same toast choice as in shareB, without the debug log.
                        if (t.getMessage().contains("2008")) {
                            ToastUtil.showLongToast(activity, "应用未安装");
                        } else {
                            ToastUtil.showLongToast(activity, "分享失败");
                        }

                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                }).open(shareBoardConfig);

    }


    /**
     * Each target gets the same content as in shareBV2: WEIXIN_CIRCLE shows wechatCircleContent as
     * title and description, and the others show contentTitle with wechatSquareContent.
     */
    public static void shareC(Activity activity, String contentTitle, String imgUrl, String contentUrl, String wechatSquareContent,
                              String wechatCircleContent, String description3, final OnShareStartListener listener) {
        UMWeb web = new UMWeb(contentUrl);
        web.setTitle(contentTitle);
        web.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web.setDescription(wechatSquareContent);// 设置描述


        UMWeb web2 = new UMWeb(contentUrl);
        web2.setTitle(wechatCircleContent);
        web2.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web2.setDescription(wechatCircleContent); // 描述


        UMWeb web3 = new UMWeb(contentUrl);
        web3.setTitle(contentTitle);
        web3.setThumb(new UMImage(activity, imgUrl));  // 设置分享封面图
        web3.setDescription(description3); // 描述

        ShareContent shareContent1 = new ShareContent();
        shareContent1.mMedia = web;

        ShareContent shareContent2 = new ShareContent();
        shareContent2.mMedia = web2;

        ShareContent shareContent3 = new ShareContent();
        shareContent3.mMedia = web3;

        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setIndicatorVisibility(false);

        // withMedia(web) also attaches web as the action's media, alongside the per-target content
        // list.
        new ShareAction(activity)
                .withMedia(web)
                .setContentList(shareContent1, shareContent2, shareContent1, shareContent1)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // A message containing "2008" shows the not-installed toast; any other
                        // shows the share-failed toast.
                        if (t.getMessage().contains("2008")) {
                            ToastUtil.showLongToast(activity, "应用未安装");
                        } else {
                            ToastUtil.showLongToast(activity, "分享失败");
                        }

                        // onEnd follows on every outcome here as well, so listeners can close any
                        // progress state they opened in onStart.
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                }).open(shareBoardConfig);

    }

}
