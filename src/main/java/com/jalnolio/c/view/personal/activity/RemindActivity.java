/*
 * Shows system messages in a pull-to-refresh list, loaded one page at a time from MessageManager.
 * Pulling down, or onRefresh, asks for the first page with a null time; pulling up asks for the
 * page after lastAddTime. fillData merges each page into tempSysMessage, which the adapter
 * displays, and turns off pull-up once a page comes back empty or shorter than 20. When a first
 * page has messages, its first entry is passed to MessageManager.setRead. Failures show a toast,
 * plus the load error view only when nothing is loaded yet.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.entity.SysMessages;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.view.adapter.RemindAdapter;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends NetworkActivity {
    private static final String TAG = RemindActivity.class.getSimpleName();
    private ImageView ivBack;
    private PullToRefreshListView lvRemind;
    private View vEmpty;
    private FrameLayout flContent;
    private RemindAdapter adapter;
    private String uCode;
    /**
     * Holds every message loaded since the last first-page load, in arrival order; the adapter is
     * given this list.
     */
    private List<SysMessage> tempSysMessage = new ArrayList<SysMessage>();
    /**
     * add_time of the last loaded message, sent as the cursor for the next pull-up; it stays null
     * until a non-empty page arrives.
     */
    private String lastAddTime;

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, RemindActivity.class);
        aty.startActivity(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvRemind = (PullToRefreshListView) findViewById(R.id.lvRemind);
        lvRemind.setLastUpdateTimeTag("RemindActivity");
        // BOTH allows pulling down to reload and pulling up to load more; fillData narrows this to
        // PULL_FROM_START after the last page.
        lvRemind.setMode(PullToRefreshBase.Mode.BOTH);
        flContent = (FrameLayout) findViewById(R.id.flContent);
        vEmpty = getLayoutInflater().inflate(R.layout.empty_remind, null);
        lvRemind.setEmptyView(vEmpty);
    }

    @Override
    public void initData() {
        uCode = CC.getUCode();
        adapter = new RemindAdapter(this);
        lvRemind.setAdapter(adapter);
        // Loads the first page as soon as the adapter is in place.
        onRefresh();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvRemind.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Re-enables pull-up, which fillData turns off after the last page. The accumulated
                // messages are replaced once the first page arrives.
                lvRemind.setMode(PullToRefreshBase.Mode.BOTH);
                populateData(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData(lastAddTime);
            }
        });
    }

    /**
     * A null or empty time asks for the first page, and any other value asks for the page after
     * that add time. The same value reaches fillData, which uses it to decide whether to clear the
     * list.
     */
    private void populateData(final String time) {
        MessageManager.INSTANCE.getSystemMessage(time, new Callback<SysMessages>() {
            @Override
            public void onFinish(SysMessages sysMessages) {
                lvRemind.onRefreshComplete();
                fillData(sysMessages.msg_list, time);
                removeAll();
                // Only a first-page load marks messages read, and only its first message is passed
                // to setRead.
                if (TextUtils.isEmpty(time) && sysMessages.msg_list != null && sysMessages.msg_list.size() > 0) {
                    MessageManager.INSTANCE.setRead(sysMessages.msg_list.get(0));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                lvRemind.onRefreshComplete();
                ToastUtil.showLongToast(RemindActivity.this, errorMsg);
                // When messages are already shown, an error leaves them in place and only shows
                // the toast.
                if (tempSysMessage.isEmpty()) {
                    showLoadError();
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                lvRemind.onRefreshComplete();
                ToastUtil.showError(timeout);

                if (tempSysMessage.isEmpty()) {
                    showLoadError();
                }
            }
        });
    }

    private void fillData(List<SysMessage> msg_list, String time) {
        // A first-page load drops earlier messages, so pulling down replaces the list rather than
        // appending to it.
        if (TextUtils.isEmpty(time)) {
            tempSysMessage.clear();
        }
        // An empty page ends paging. Anything still loaded stays; otherwise the adapter is
        // cleared.
        if (msg_list == null || msg_list.isEmpty()) {
            lvRemind.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (tempSysMessage != null && !tempSysMessage.isEmpty()) {
                adapter.setList(tempSysMessage);
            } else {
                adapter.setList(null);
            }
            return;
        }
        tempSysMessage.addAll(msg_list);
        adapter.setList(tempSysMessage);

        // The add time of the last loaded message is the cursor for the next page
        lastAddTime = tempSysMessage.get(tempSysMessage.size() - 1).add_time;
        // A page shorter than 20 is taken as the last one. For example, pages of 20 and then 7
        // leave 27 messages, with lastAddTime taken from the 27th and pull-up turned off.
        if (msg_list.size() < 20) {
            lvRemind.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }


    @Override
    public int getContainerId() {
        return R.id.flContent;
    }

    @Override
    public void onRefresh() {
        showLoading();
        populateData(null);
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
