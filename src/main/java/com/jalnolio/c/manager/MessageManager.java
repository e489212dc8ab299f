package com.jalnolio.c.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.entity.SysMessages;
import com.jalnolio.c.model.Friend;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's messages: the chat list (the notify row, then the foremen to chat with), complaints
 * and consulting, the system messages, and whether anything is new. A system message counts as
 * read up to the add time of the latest one opened.
 */
public enum MessageManager {
    INSTANCE;

    private static final String SP_NAME = "MessageInfo";
    private static final String LATEST_SYS_TIME = "latest_sys_time";
    private static final String READ_SYS_TIME = "read_sys_time";
    /** A row with no message yet shows no time: ChatListAdapter reads an all-digit lastTime ("" too) as a timestamp. */
    private static final String NO_TIME = " ";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<Friend> friends = new ArrayList<Friend>();

    /**
     * Loads the chat list after a login, so that names and unread counts are known.
     */
    public static void init() {
        INSTANCE.getChatList(null);
    }

    public void reset() {
        friends = new ArrayList<Friend>();
        sp().edit().clear().commit();
    }

    public ArrayList<Friend> getFriends() {
        return friends;
    }

    public void getChatList(final SimpleListListener<Friend> listener) {
        TaskUtil.newTask(Protocols.chatList(CC.getUCode()), new TaskUtil.Listener() {
            @Override
            public void onFinish(JSONObject data) {
                if (data == null || data.optInt("result") == 0) {
                    ResultHandlerUtil.handleError(listener, data, handler);
                    return;
                }
                ArrayList<Friend> list = new ArrayList<Friend>();
                Friend notify = new Friend();
                notify.type = Friend.Type.NOTIFY;
                notify.lastTime = NO_TIME;
                list.add(notify);
                JSONArray array = data.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Friend friend = new Friend();
                    friend.type = Friend.Type.FRIEND;
                    friend.userId = item.optString("userid");
                    friend.name = item.optString("name");
                    friend.headerUrl = item.optString("avatar");
                    friend.tel = item.optString("tel");
                    friend.lastTime = NO_TIME;
                    list.add(friend);
                }
                friends = new ArrayList<Friend>(list.subList(1, list.size()));
                ResultHandlerUtil.handleSuccess(listener, list, handler);
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                ResultHandlerUtil.handleError(listener, handler);
            }
        });
    }

    /**
     * Sends a complaint; the listener gets the reply text.
     */
    public void getComplain(String text, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.complain(CC.getUCode(), text), ResultHandlerUtil.textListener(listener, null, handler));
    }

    /**
     * Sends a question to the service; the listener gets the reply text.
     */
    public void getConsulting(String text, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.consulting(CC.getUCode(), text), ResultHandlerUtil.textListener(listener, null, handler));
    }

    /**
     * One page of system messages: the first with a null time, else those after that add time.
     */
    public void getSystemMessage(String time, Callback<SysMessages> callback) {
        API.me().sysMsgList(CC.getUCode(), time, "20").go(callback);
    }

    /**
     * The reminders (app.customer.notify), in the system-message form RemindAdapter shows.
     */
    public void getRemind(final SimpleListListener<SysMessage> listener) {
        TaskUtil.newTask(Protocols.remind(CC.getUCode()), new TaskUtil.Listener() {
            @Override
            public void onFinish(JSONObject data) {
                if (data == null || data.optInt("result") == 0) {
                    ResultHandlerUtil.handleError(listener, data, handler);
                    return;
                }
                ArrayList<SysMessage> list = new ArrayList<SysMessage>();
                JSONArray array = data.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new Gson().fromJson(array.optJSONObject(i).toString(), SysMessage.class));
                }
                ResultHandlerUtil.handleSuccess(listener, list, handler);
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                ResultHandlerUtil.handleError(listener, handler);
            }
        });
    }

    /**
     * Remembers the add time of the newest system message that the home page shows.
     */
    public void saveLatestTime(SysMessage message) {
        if (message != null && !TextUtils.isEmpty(message.add_time)) {
            sp().edit().putString(LATEST_SYS_TIME, message.add_time).commit();
        }
    }

    /**
     * Marks the system messages read up to this one's add time.
     */
    public void setRead(SysMessage message) {
        String read = sp().getString(READ_SYS_TIME, "");
        if (message != null && message.add_time != null && message.add_time.compareTo(read) > 0) {
            sp().edit().putString(READ_SYS_TIME, message.add_time).commit();
        }
    }

    public boolean hasNew4Sys() {
        String latest = sp().getString(LATEST_SYS_TIME, "");
        return latest.compareTo(sp().getString(READ_SYS_TIME, "")) > 0;
    }

    /**
     * A new system message or an unread chat message.
     */
    public boolean hasNew4All() {
        if (hasNew4Sys()) {
            return true;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (Friend friend : friends) {
            ids.add(friend.userId);
        }
        HashMap<String, Integer> unread = IMEngine.getUnreadCount(ids);
        for (Integer count : unread.values()) {
            if (count != null && count > 0) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences sp() {
        return App.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
