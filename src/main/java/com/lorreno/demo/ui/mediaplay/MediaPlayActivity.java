/*
 * Hosts one video-playback fragment and ties the session to the device's screen and watch-time
 * limit. The intent extras are read first, then the title is set, a fragment is chosen by play
 * type, and the timer is started. A start request goes to the server on open and an end request on
 * destroy. The selected fragment registers itself through setSelectedFragment so it can handle
 * back presses first.
 */
package com.lorreno.demo.ui.mediaplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.RecordInfo;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.mediaplay.fragment.MediaPlayBackFragment;
import com.lorreno.demo.ui.mediaplay.fragment.MediaPlayFragment;
import com.lorreno.demo.ui.mediaplay.fragment.MediaPlayOnlineFragment;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.ForemanMobclickAgent;
import com.lorreno.demo.utils.SharePrefUtil;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;

public class MediaPlayActivity extends BaseActivity implements MediaPlayFragment.BackHandlerInterface  {


    private String UUID;
    private String deviceId;
    private int channalId;
    /**
     * Placeholder of five minutes; initTimer overwrites it from the saved watch-minutes setting
     * before any timer uses it.
     */
    private int DELAY = 5 * 60 * 1000;
    private CountDownTimer countDownTimer;
    private int id;
    private int authType;
    private int titleType;
    private int playType;
    /**
     * Values of the "TYPE" extra read into playType; switchFragment maps each value to a fragment.
     */
    public static final int IS_VIDEO_ONLINE = 1;
    public static final int IS_VIDEO_REMOTE_RECORD = 2;
    public static final int IS_VIDEO_REMOTE_CLOUD_RECORD = 3;
    private String name = "";
    private String ability = "";
    private RecordInfo recordInfo = null;
    private static final String tag = "MediaPlayActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_video;
    }

    @Override
    protected void initView() {
        // Order matters: the title, fragment choice and timer all read fields that initIntentData
        // fills.
        initIntentData();
        initTitle();
        switchFragment();
        initTimer();

        //推流接口:开始(客户端调用)
        ForemanMobclickAgent.onPageStart("b_lxbf", "c_lxbf", context);
        // The end request in onDestroy uses the same id.
        HttpUtil.sendGet(context, Constant.PULL_START + "?id=" + id, null);
    }

    //传输过来的数据
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing int extras become -1. A playType of -1 matches no case in switchFragment, so
            // no fragment is added.
            id = intent.getIntExtra("id", -1);
            authType = intent.getIntExtra("authType", -1);
            titleType = intent.getIntExtra("MEDIA_TITLE", -1);
            playType = intent.getIntExtra("TYPE", -1);
            UUID = intent.getStringExtra("UUID");
            deviceId = intent.getStringExtra("deviceId");
            channalId = intent.getIntExtra("channalId", -1);
            ability = intent.getStringExtra("ability");
            recordInfo = (RecordInfo) intent.getSerializableExtra("recordInfo");
            name = intent.getStringExtra("name");
        }
    }

    private void initTimer() {
        //如果不是分享设备，增加播放时长计时器
        if (authType != 2) {
            // Stored as minutes, with -1 returned when the setting was never saved.
            int minutes = (Integer) SharePrefUtil.getParam("watchMinutes", -1, context);
            // Converts minutes to milliseconds, e.g. 5 minutes gives 60 * 5 * 1000 = 300000 ms.
            DELAY = 60 * minutes * 1000;
            // The screen is kept on only for timed sessions, so playback is not cut by screen
            // sleep before the limit.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            countDownTimer = new CountDownTimer(DELAY, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // When the watch time runs out the activity closes, and onDestroy then sends
                    // the end request.
                    finish();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 关闭计时，准备重新计时
     */
    private void cancelTimer(boolean isNew) {
        // The timer is null when authType is 2, because initTimer never creates one then.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Restarting calls initTimer again, so the watch-minutes setting is read afresh.
        if (isNew) {
            initTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling without restart stops a pending onFinish from calling finish on an activity
        // that is already gone.
        super.onDestroy();
        //推流接口:结束(客户端调用)
        HttpUtil.sendGet(context, Constant.PULL_END + "?id=" + id, new BaseObjectHttpCallback<String>(String.class) {
            @Override
            protected void onSuccessCallback(String object) {

            }

            @Override
            protected void onFailureCallback(String toast) {

            }
        });

        //取消计时器
        cancelTimer(false);
    }


    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, titleType);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    //fragment切换
    private void switchFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("UUID", UUID);
        bundle.putString("deviceId", deviceId);
        bundle.putInt("channalId", channalId);
        bundle.putString("name", name);
        bundle.putString("ability", ability);
        bundle.putSerializable("recordInfo", recordInfo);
        // Device records and cloud records both use MediaPlayBackFragment with the same arguments;
        // only live video uses MediaPlayOnlineFragment.
        switch (playType) {
            case IS_VIDEO_ONLINE:
                //实时视频播放页Fragment
                MediaPlayFragment mediaPlayOnlineFragment = new MediaPlayOnlineFragment();
                mediaPlayOnlineFragment.setArguments(bundle);
                changeFragment(mediaPlayOnlineFragment, false);
                break;
            //设备录像
            case IS_VIDEO_REMOTE_RECORD:
                // Every fragment gets the same bundle, so each receives every extra even if it
                // does not use it.
                MediaPlayFragment mediaPlayRemoteRecordFragment = new MediaPlayBackFragment();
                mediaPlayRemoteRecordFragment.setArguments(bundle);
                changeFragment(mediaPlayRemoteRecordFragment, false);
                break;
            //云录像
            case IS_VIDEO_REMOTE_CLOUD_RECORD:
                MediaPlayFragment mediaPlayCloudRemoteRecordFragment = new MediaPlayBackFragment();
                mediaPlayCloudRemoteRecordFragment.setArguments(bundle);
                changeFragment(mediaPlayCloudRemoteRecordFragment, false);
                break;
        }
    }

    private void changeFragment(Fragment targetFragment, boolean isAddToBackStack) {
        if (isAddToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, targetFragment).addToBackStack(null).commitAllowingStateLoss();
        } else {
            // Replacing in frame_content drops any earlier fragment. Every current caller passes
            // false, so back goes straight to the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, targetFragment).commitAllowingStateLoss();
        }
    }


    private MediaPlayFragment mMediaPlayFragment;


    @Override
    public void onBackPressed() {
        // Default back handling runs only when no fragment registered or the fragment returns
        // true; a false return consumes the press.
        if (mMediaPlayFragment == null || mMediaPlayFragment.onBackPressed()) {
            Log.d(tag, "onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(MediaPlayFragment backHandledFragment) {
        // Called by the fragment itself; until then back presses fall through to the default
        // handling.
        this.mMediaPlayFragment = backHandledFragment;
    }

    //隐藏/显示当前标题栏
    public void toggleTitle(boolean toggle) {
        // GONE, unlike INVISIBLE, frees the title's layout space, letting content use the full
        // height.
        getCommonTitle().setVisibility((toggle ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the home key ends playback, which triggers the end request and cancels the
        // timer.
        finish();
    }

}
