/*
 * Builds the personal-centre screen: the account's nickname and avatar, a new-message marker, and
 * rows that open account, settings, favourites, message, feedback and Q&A screens, a web page, or
 * a dialog for dialling customer service. onCreateView inflates the layout, finds widgets and
 * attaches listeners once, then hands back the same root view on later calls. onResume runs each
 * time the fragment returns: it logs page views, sets the message marker from MessageManager and
 * reruns initData so the shown account data is current. The avatar border depends on the image
 * load result, with view changes posted to the UI thread.
 */
package com.jalnolio.c.view.personal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.activity.AccountManagementActivity;
import com.jalnolio.c.view.personal.activity.ComplainAndConsultingActivity;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.c.view.personal.activity.MyFavoritesActivity;
import com.jalnolio.c.view.personal.activity.MyInterlocutionActivity;
import com.jalnolio.c.view.personal.activity.SystemSettingActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.umeng.analytics.MobclickAgent;

public class PersonalCenterFragment extends Fragment {
    /**
     * Page name sent to analytics at page start and end.
     */
    private static final String TAG = PersonalCenterFragment.class.getSimpleName();

    private View rootView;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private ImageView ivSetting;
    private RelativeLayout rlAccountManagement;
    private LinearLayout llFavorites;
    private LinearLayout llMessage;
    private LinearLayout llInterlocution;
    private LinearLayout llFeedback;
    private LinearLayout llCustomerServiceTel;
    private LinearLayout llDecorationServices;
    private TextView tvTel;
    private ImageView ivNewMessage;
    /**
     * Number put into the tel: URI when the customer service dialog is confirmed.
     */
    String strTel = "4000000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen only on first creation; later calls return the same view
        // after removing it from its previous parent, as a View that has a parent cannot be
        // attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_center, null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Records a page-view event whose JSON payload marks this as a native page named
        // PersonalCenterFragment.
        CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"PersonalCenterFragment\"}");
        // Recomputed on every resume, so the marker follows whatever MessageManager reports at
        // that moment.
        boolean isNewMessage = MessageManager.INSTANCE.hasNew4All();
        ivNewMessage.setVisibility(isNewMessage ? View.VISIBLE : View.GONE);

        // Rerun so nickname and avatar reflect the current account each time the screen returns.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Only looks up views; initData fills their content and initListener wires clicks, called in
     * that order from onCreateView.
     */
    private void initWidget(View view) {
        rlAccountManagement = (RelativeLayout) view.findViewById(R.id.rlAccountManagement);
        ivSetting = (ImageView) view.findViewById(R.id.ivSetting);
        ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
        tvName = (TextView) view.findViewById(R.id.tvName);
        llFavorites = (LinearLayout) view.findViewById(R.id.llFavorites);
        llMessage = (LinearLayout) view.findViewById(R.id.llMessage);
        ivNewMessage = (ImageView) view.findViewById(R.id.ivNewMessage);
        llFeedback = (LinearLayout) view.findViewById(R.id.llFeedback);
        llCustomerServiceTel = (LinearLayout) view.findViewById(R.id.llCustomerServiceTel);
        llDecorationServices = (LinearLayout) view.findViewById(R.id.llDecorationServices);
        llInterlocution = (LinearLayout) view.findViewById(R.id.llInterlocution);
        tvTel = (TextView) view.findViewById(R.id.tvTel);
    }

    private void initData() {
        // With no account, the name and avatar keep whatever they showed before.
        UserInfo userInfo = AccountManager.getInstance().getAccount();
        if (userInfo != null) {
            tvName.setText(userInfo.nickname);

            //加载头像
            ImageLoader2.loadRemote(userInfo.picurl, ivAvatar, new BaseLoadListener() {
                @Override
                public void onFinish(ImageView container, BitmapDrawable drawable, CacheWorker.Builder builder, int flag) {
                    super.onFinish(container, drawable, builder, flag);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A loaded avatar gets a border of width 10 in a partly transparent
                            // grey given as an ARGB string.
                            ivAvatar.setBorderColor(Color.parseColor("#99E3E3E3"));
                            ivAvatar.setBorderWidth(10);
                        }
                    });
                }

                @Override
                public void onError() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the border width is set to 0, undoing any border left by
                            // an earlier successful load.
                            ivAvatar.setBorderWidth(0);
                        }
                    });
                }
            });
        }
    }

    private void initListener() {
        // Each row starts its target screen with the hosting activity; these listeners are
        // attached once, since initListener runs only on first inflation.
        rlAccountManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManagementActivity.start(getActivity());
            }
        });

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingActivity.start(getActivity());
            }
        });

        llFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFavoritesActivity.showActivity(getActivity());
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenterActivity.start(getActivity());
            }
        });

        llFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplainAndConsultingActivity.showActivity(getActivity(), 0);
            }
        });

        llCustomerServiceTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog comes first; only its OK button leads on to the dialer.
                NiftyDialog.newInstance(getActivity())
                        .withMessage("拨打电话，装修顾问随时为您解答任何装修难题，让您轻松装修")
                        .withBtnOKText("确认")
                        .withBtnCancelText("取消")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The analytics event is counted on every confirmation, even when
                                // the device then has nothing to handle the dial intent.
                                MobclickAgent.onEvent(getActivity(), "127220001");
                                // ACTION_DIAL opens a dialer with the number filled in rather than
                                // placing the call; isIntentAvailable guards the start, and a
                                // toast reports lack of support otherwise.
                                if (CameraUtil.isIntentAvailable(getContext(), Intent.ACTION_DIAL)) {
                                    Intent callWorkerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
                                    callWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(callWorkerIntent);
                                } else {
                                    ToastUtil.showLongToast(getContext(), "此设备不支持");
                                }
                            }
                        })
                        .show();
            }
        });

        llDecorationServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is Config.WEB_SERVER_IP plus a fixed path, replaced by a fixed
                // test host when Config.test_server is set; the result opens in WebActivity with a
                // title.
                String personalCenterDecorationServices = Config.WEB_SERVER_IP + "StaticPages/decorationService.html";
                if (Config.test_server) {
                    personalCenterDecorationServices = "http://testmobile.example/StaticPages/decorationService.html";
                }
                WebActivity.start(getActivity(), "装修服务", personalCenterDecorationServices);
            }
        });

        llInterlocution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInterlocutionActivity.start(getActivity());
            }
        });
    }
}
