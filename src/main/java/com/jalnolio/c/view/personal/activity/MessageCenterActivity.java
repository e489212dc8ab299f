package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.model.Friend;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.adapter.MessageCenterAdapter;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息中心
 */
public class MessageCenterActivity extends NetworkActivity {
    private static final String TAG = MessageCenterActivity.class.getSimpleName();
    private ImageView ivBack;

    private PullToRefreshListView lvChatList;
    private MessageCenterAdapter adapter;

    private ArrayList<Friend> friends;

    public static void start(Context context) {
        Intent starter = new Intent(context, MessageCenterActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData already starts the first load through onRefresh, before the listeners are
        // attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

        // Recomputes unread state and last messages from the list already held, so returning from
        // a chat updates the rows without a new request. On the first resume the list may still be
        // empty.
        refreshNotify();
        getLastMessage();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvChatList = (PullToRefreshListView) findViewById(R.id.lvChatList);
        lvChatList.setLastUpdateTimeTag("MessageCenterActivity");
    }

    @Override
    public void initData() {
        friends = new ArrayList<>();
        adapter = new MessageCenterAdapter(this);
        lvChatList.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void initListener() {

        // Same steps as onRefresh below, but without showLoading, because the pull-to-refresh
        // header already shows progress.
        lvChatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                MessageManager.INSTANCE.getChatList(new SimpleListListener<Friend>() {
                    @Override
                    public void onFinish(ArrayList<Friend> friendArrayList) {
                        // The list is refilled in place, because the adapter is handed this same
                        // object in getLastMessage.
                        friends.clear();
                        friends.addAll(friendArrayList);
                        lvChatList.onRefreshComplete();
                        refreshNotify();
                        getLastMessage();
                        removeAll();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.showLongToast(MessageCenterActivity.this, message);
                        lvChatList.onRefreshComplete();
                        showLoadError();
                    }
                });
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header, so list rows are offset by one. For
                // example, position 1 maps to friends.get(0).
                if (position != 0) {
                    Friend info = friends.get(position - 1);
                    switch (info.type) {
                        case FRIEND:
                            ChatActivity.showActivity(MessageCenterActivity.this, info.userId, info.headerUrl, info.name, info.tel);
                            break;
                        case NOTIFY:
                            RemindActivity.showActivity(MessageCenterActivity.this);
                            break;
                    }
                }
            }
        });


    }

    private void refreshNotify() {
        //refresh notify status
        for (Friend info : friends) {
            if (info.type == Friend.Type.NOTIFY) {
                // The notify row only carries 1 or 0, taken from the system-message flag. It is
                // not a real count.
                info.unRead = MessageManager.INSTANCE.hasNew4Sys() ? 1 : 0;
            }
        }
    }

    private void getLastMessage() {
        // Only FRIEND rows are looked up in the IM engine. NOTIFY rows keep the value set by
        // refreshNotify.
        if (friends != null) {
            ArrayList<String> ids = new ArrayList<>();
            for (Friend info : friends) {
                if (info.type == Friend.Type.FRIEND) {
                    ids.add(info.userId);
                }
            }
            // The IM lookups are skipped when there are no FRIEND rows, but the adapter still
            // receives the list.
            if (ids.size() > 0) {
                HashMap<String, SMessage> lastMessage = IMEngine.getLatestMessage(ids);
                HashMap<String, Integer> unreadMap = IMEngine.getUnreadCount(ids);
                for (Friend info : friends) {
                    if (info.type == Friend.Type.FRIEND) {
                        // A user missing from the unread map gets -1, which is kept apart from a
                        // real count of 0.
                        info.unRead = unreadMap.get(info.userId) == null ? -1 : unreadMap.get(info.userId);
                        SMessage s = lastMessage.get(info.userId);
                        // Rows with no stored message keep the fields they already had.
                        if (s != null) {
                            info.toFriend(s);
                        }

                    }
                }
            }
            adapter.setList(friends);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.flContent;
    }

    @Override
    public void onRefresh() {
        // Entry point for the first load and for NetworkActivity's retry. It shows the loading
        // state, then clears it on success or shows the error view on failure.
        showLoading();
        MessageManager.INSTANCE.getChatList(new SimpleListListener<Friend>() {
            @Override
            public void onFinish(ArrayList<Friend> friendArrayList) {
                friends.clear();
                friends.addAll(friendArrayList);
                lvChatList.onRefreshComplete();
                refreshNotify();
                getLastMessage();
                removeAll();
            }

            @Override
            public void onError(String message) {
                ToastUtil.showLongToast(MessageCenterActivity.this, message);
                lvChatList.onRefreshComplete();
                showLoadError();
            }
        });
    }
}
