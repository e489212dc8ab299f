/*
 * Opens the screen a tapped push notification asks for, then closes itself. `start` packs a
 * `MessageAction` into the intent, and `onCreate` rebuilds the push message from it. It then picks
 * a target from `after_open_type` and `activity_type`, records the click, and launches the target.
 * The loading screen goes in front when the app is not running, and the login screen goes on top
 * when the action needs a session the user lacks.
 */
package com.jalnolio.c.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.model.MessageAction;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.view.decoration.activity.MyConsultingRecordsActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

    /**
     * Page name reported to the analytics page-start and page-end calls in `onResume` and
     * `onPause`.
     */
    private static final String TAG = PushActivity.class.getSimpleName();
    private UMessage msg;
    private MessageAction action;

    public static void start(Context context, MessageAction action) {
        Intent starter = new Intent(context, PushActivity.class);
        starter.putExtra("action", action);
        // `NEW_TASK` is needed because `context` may be a non-activity context, such as the
        // notification handler.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = (MessageAction) getIntent().getSerializableExtra("action");
        try {
            // The action carries the raw push payload as JSON text; if parsing fails, `msg` stays
            // null and is still passed to the click tracker below.
            msg = new UMessage(new JSONObject(action.uMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null for `go_app` and for unknown `after_open_type` values, which skips the launch
        // block, so those cases only finish.
        Intent resultIntent = null;
        Intent LoadingIntent = new Intent(getApplication(), LoadingActivity.class);

        Intent LoginIntent = new Intent(getApplication(), LoginActivity.class);
        LoginIntent.putExtra("flag", true);


        if (action != null) {
            switch (action.after_open_type) {
                case "go_app":
                    // `go_app` does nothing if the app is already running; otherwise it records
                    // the click and shows the loading screen.
                    if (!App.isAppRun()) {
                        UTrack.getInstance(App.getContext()).trackMsgClick(msg);
                        startActivity(LoadingIntent);
                    }
                    break;
                case "go_url":
                    resultIntent = new Intent(getApplication(), WebActivity.class);
                    resultIntent.putExtra("url", action.target_url);
                    break;
                case "go_activity":
                    // Each of the four decoration cases opens tab index 3 and stores which
                    // sub-page (1–4) to show. `CLEAR_TOP | SINGLE_TOP` reuses an existing tab
                    // screen instead of stacking a new one.
                    if (action.activity_type.equals("my_decorate_apply")) {//我的家园·工程申请
                        resultIntent = new Intent(getApplication(), TabActivity.class);
                        resultIntent.putExtra("index", 3);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setMyDecorateIndex(1);
                    } else if (action.activity_type.equals("my_decorate_work_order")) {//我的家园·意见反馈
                        resultIntent = new Intent(getApplication(), TabActivity.class);
                        resultIntent.putExtra("index", 3);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setMyDecorateIndex(2);
                    } else if (action.activity_type.equals("my_decorate_contract")) {//我的家园·我的合同
                        resultIntent = new Intent(getApplication(), TabActivity.class);
                        resultIntent.putExtra("index", 3);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setMyDecorateIndex(3);
                    } else if (action.activity_type.equals("my_decorate_complete")) {//现场验收
                        resultIntent = new Intent(getApplication(), TabActivity.class);
                        resultIntent.putExtra("index", 3);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setMyDecorateIndex(4);
                    } else if (action.activity_type.equals("chief_list")) {//总监列表
                        resultIntent = new Intent(getApplication(), TabActivity.class);
                        resultIntent.putExtra("index", 1);
                    } else if (action.activity_type.equals("supervisor_consultation")) {//总监诊断列表
                        resultIntent = new Intent(getApplication(), MyConsultingRecordsActivity.class);
                        // This target takes `contract_id` as an int, so the string must parse, or
                        // `parseInt` throws; `SignActivity` below gets the raw string.
                        resultIntent.putExtra("contract_id", Integer.parseInt(action.contract_id));
                    } else if (action.activity_type.equals("confirm_contract")) {// 待签合同
                        resultIntent = new Intent(getApplication(), SignActivity.class);
                        resultIntent.putExtra("contract_id", action.contract_id);
                    } else if (action.activity_type.equals("question_detail")) {// 问答详情
                        resultIntent = new Intent(getApplication(), QaDetailActivity.class);
                        resultIntent.putExtra("question_id", action.question_id);
                    } else if (action.activity_type.equals("topic_detail")) {// 话题详情
                        resultIntent = new Intent(getApplication(), TopicDetailActivity.class);
                        // The topic screen reads its id under the extra key `topicId` but is fed
                        // from `question_id`.
                        resultIntent.putExtra("topicId", action.question_id);
                    } else {
                        // Any unrecognised `activity_type` falls back to a web page at the
                        // upgrade-app URL, switched to the test host when `Config.test_server` is
                        // set.
                        resultIntent = new Intent(getApplication(), WebActivity.class);
                        String upgradeApp = Config.WEB_SERVER_IP + "StaticPages/upgradeApp2.html";
                        if (Config.test_server) {
                            upgradeApp = "http://test-server.example/StaticPages/upgradeApp2.html";
                        }
                        resultIntent.putExtra("url", upgradeApp);
                    }
                    break;
            }
            if (resultIntent != null) {
                UTrack.getInstance(App.getContext()).trackMsgClick(msg);
                if (App.isAppRun()) {
                    if (action.is_login) {
                        if (!AccountManager.hasLogin()) {
                            // With `startActivities`, the last intent ends on top. Here login
                            // shows first, and backing out of it reveals the target.
                            startActivities(new Intent[]{resultIntent, LoginIntent});
                        } else {
                            startActivity(resultIntent);
                        }
                    } else {
                        startActivity(resultIntent);
                    }
                } else {
                    if (action.is_login) {
                        if (!AccountManager.hasLogin()) {
                            // Cold start with no session builds the stack loading → target →
                            // login, so the user sees login first, then the target, then the
                            // loading screen.
                            startActivities(new Intent[]{LoadingIntent, resultIntent, LoginIntent});
                        } else {
                            startActivities(new Intent[]{LoadingIntent, resultIntent});
                        }
                    } else {
                        startActivities(new Intent[]{LoadingIntent, resultIntent});
                    }
                }
            }
        }
        // Always finishes, so this trampoline never stays in the back stack, whichever branch ran.
        finish();
    }

    /**
     * Written with `commit()`, synchronously, before the target starts, under the key
     * `decoration_push_jump_index`; the value stays in default preferences until overwritten.
     */
    private void setMyDecorateIndex(int index) {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .edit().putInt("decoration_push_jump_index", index).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
