/*
 * Keeps a chat session with a socket.io-style WebSocket server and stores its messages in a local
 * SQLite table. The handshake and socket run on background threads, and their callbacks are posted
 * to the main thread. A lazily created singleton is built by start(), which also turns on the
 * hasLogin flag and connects. Outgoing frames are queued onto a dedicated looper thread. Incoming
 * event frames are parsed, saved with deduplication by remote id, and fanned out to the static
 * listener sets. Read lines are kept per conversation in SharedPreferences and synced to the
 * server, and a retry thread reconnects after network changes or server disconnects.
 */
package com.jalnolio.common.im;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalnolio.common.Config;
import com.jalnolio.common.ProtocolLib;
import com.jalnolio.common.TaskUtil;
import com.jalnolio.hive.util.App;
import com.talmevan.HttpUtil;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the singleton instance, state is static, so listeners and the logged-in user id
 * outlive account switches until they are replaced.
 */
public class IMEngine {

    private static final String IM_VERSION = "1.0";
    /**
     * Created by the first start() call and never replaced, so the testMode passed first stays for
     * the life of the process.
     */
    private static IMEngine instance;
    /**
     * Receives only newly saved incoming messages from Drive fetches, and only when at least one
     * new message arrived.
     */
    private static HashSet<IMListener> newsListeners = new HashSet<IMListener>();
    /**
     * Receives every batch for an open conversation, both local reads and server replies;
     * getMessages(listener, ...) adds to it and unregisterFullListener removes from it.
     */
    private static HashSet<IMListener> fullListeners = new HashSet<IMListener>();
    private static HashSet<EventListener> eventListeners = new HashSet<EventListener>();
    /**
     * Held weakly, so a screen registered through setErrorLogin is not kept alive by the engine.
     */
    private static WeakReference<ErrorListener> loginListener;

    private WebSocketClient mClient;
    private Handler mSendHandler;
    /**
     * Messages sent but not yet acknowledged, keyed by the msg_id generated in sendMessage; the
     * sendMsgCb event, a failed send and cleanup() each remove entries.
     */
    private final HashMap<String, SMessage> deliverPool = new HashMap<String, SMessage>();
    private HashSet<DeliverListener> deliverListeners = new HashSet<DeliverListener>();
    private String userCode;
    private String userICON ;
    private String username;
    private Context context;
    /**
     * Interval in milliseconds between client heartbeats; connect() replaces it with half the
     * server's heartbeat timeout.
     */
    private long heartbeat = 10 * 1000;
    /**
     * True while connect() is doing its handshake; it stops a second concurrent connect and is
     * read by RetryThread.
     */
    private volatile boolean connecting = false;
    private Handler uiHandler;
    private boolean testMode;

    // 网络连接状态
    private static ReentrantLock retryLock = new ReentrantLock();
    /**
     * Signalled by the connectivity receiver so that a RetryThread waiting while offline wakes as
     * soon as the network returns.
     */
    private static Condition networkCondition = retryLock.newCondition();

    // 即时通讯服务器网络状态
    private static Condition serverCondition = retryLock.newCondition();

    /**
     * Last list passed to updateUserList, resent when the server sends its connect frame, so the
     * server gets it even if it was set while offline.
     */
    private static JSONArray updateUserListCache = new JSONArray();
    /**
     * Id of the logged-in user; every local query filters rows by it in u_code, and an empty value
     * makes the query methods return early.
     */
    private static String userID;
    /**
     * Set by start() and cleared by end(); connect() and RetryThread do nothing while it is false.
     */
    private static AtomicBoolean hasLogin = new AtomicBoolean(false);

    /**
     * Starts the send looper thread and the retry thread, and registers a connectivity receiver on
     * the application context; it runs once, from the first start().
     */
    private IMEngine(boolean testMode) {
        this.testMode = testMode;
        this.context = App.getContext();
        // 网络信息发送线程
        MessageThread messageThread = new MessageThread();
        // mSendHandler is only assigned once this thread's run() has prepared its looper, and
        // emit() posts through it.
        messageThread.start();

        this.uiHandler = new Handler(Looper.getMainLooper());

        // 监听网络连接变化。网络变化时触发重连机制。
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // On each connectivity change that leaves the device online, it retries pending
        // read-status uploads and wakes RetryThread from its offline wait.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (HttpUtil.isNetworkConnected(context)) {
                    ReadManager.tryUpload();
                    retryLock.lock();
                    try {
                        networkCondition.signalAll();
                    } finally {
                        retryLock.unlock();
                    }
                }
            }
        }, filter);

        // Begins the reconnect loop, which needs instance to be set; start() assigns it right
        // after this constructor returns.
        RetryThread retryThread = new RetryThread();
        retryThread.start();

    }

    public static void registerIMListener(IMListener listener) {
        newsListeners.add(listener);
    }

    public static void unregisterIMListener(IMListener listener) {
        newsListeners.remove(listener);
    }

    public static void registerEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public static void unregisterEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Deliver listeners are per instance, so this must follow the first start().
     */
    public static void registerDeliverListener(DeliverListener listener) {
        instance.deliverListeners.add(listener);
    }

    public static void unregisterDeliverListener(DeliverListener listener) {
        instance.deliverListeners.remove(listener);
    }

    /**
     * Locks fullListeners because the socket thread loops over the same set under this lock.
     */
    public static void unregisterFullListener(IMListener listener) {
        synchronized (fullListeners) {
            fullListeners.remove(listener);
        }
    }

    /**
     * 获取好友聊天记录。
     * 
     * 需要执行 {@link #init(String)}
     * 
     * @param listener
     * @param targetID
     * @param limit
     */
    public static void getMessages(final IMListener listener, final String targetID, int limit) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return;

        // Registered before the query so that the server reply to queryMessage below reaches this
        // listener with local=false.
        synchronized (fullListeners) {
            fullListeners.add(listener);
        }
        // Rows are newest first, limited to limit rows, and each is restored from its stored json
        // plus the local_id and read columns.
        final SQLiteDatabase db = IMDatabase.get().getReadableDatabase();
        Cursor cursor = db.query("DB_IM_NAME", null, "target_id=? AND u_code=?", new String[] {
                targetID, userID
        }, null, null, "timestamp DESC", String.valueOf(limit));
        int jsonIndex = cursor.getColumnIndex("json");
        int localIdIndex = cursor.getColumnIndex("local_id");
        int readIndex = cursor.getColumnIndex("read");

        final ArrayList<SMessage> messages = new ArrayList<SMessage>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String json = cursor.getString(jsonIndex);
            int localID = cursor.getInt(localIdIndex);
            try {
                SMessage message = getModelForLocal(new JSONObject(json));
                message.localID = localID;
                message.read = cursor.getInt(readIndex);
                // Inserting at index 0 turns the descending query into ascending order: timestamps
                // 30, 20, 10 come out as 10, 20, 30. Rows whose json fails to parse are skipped.
                messages.add(0, message);
            } catch (JSONException e) {
                // ignore
            }
        }

        cursor.close();

        // Every registered full listener gets this conversation's batch, with local=true and
        // loadmore=false.
        for (final IMListener fullListener : fullListeners) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fullListener.onReceiveMessage(messages, true, false);
                }
            });
        }

        // With no local history, it asks the server for the whole conversation; the reply comes
        // back as a Drive event.
        if (messages.size() < 1 && instance != null) {
            instance.queryMessage(targetID);
        }
    }

    /**
     * 获取好友聊天记录。
     * 
     * 
     * @param end_timestamp
     * @param targetID
     * @param limit
     */
    public static void getMessages(final String end_timestamp, final String targetID, int limit) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return;

        final SQLiteDatabase db = IMDatabase.get().getReadableDatabase();
        // Loads the page older than end_timestamp, again newest first and reversed below, for
        // scrolling back in history.
        Cursor cursor = db.query("DB_IM_NAME", null, "target_id=? AND timestamp<? AND u_code=?",
                new String[] {
                        targetID, end_timestamp, userID
                }, null, null, "timestamp DESC", String.valueOf(limit));
        int jsonIndex = cursor.getColumnIndex("json");
        int localIdIndex = cursor.getColumnIndex("local_id");
        int readIndex = cursor.getColumnIndex("read");

        final ArrayList<SMessage> messages = new ArrayList<SMessage>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String json = cursor.getString(jsonIndex);
            int localID = cursor.getInt(localIdIndex);
            try {
                SMessage message = getModelForLocal(new JSONObject(json));
                message.localID = localID;
                message.read = cursor.getInt(readIndex);
                messages.add(0, message);
            } catch (JSONException e) {
                // ignore
            }
        }

        cursor.close();

        // Delivered with loadmore=true, so listeners can prepend the batch instead of treating it
        // as new.
        for (final IMListener listener : fullListeners) {
            instance.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveMessage(messages, true, true);
                }
            });
        }

        // Also asks the server for the same older page; its Reverse reply reaches full listeners
        // with local=false and loadmore=true.
        instance.loadMore(end_timestamp, targetID, limit);

    }

    /**
     * 获取最后一条消息
     * 
     * @param incomming 是否只查询收到的消息
     * @return
     */
    public static SMessage getLatestMessage(boolean incomming) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return null;

        SQLiteDatabase db = IMDatabase.get().getReadableDatabase();

        SMessage result = null;

        // With incomming true, only rows with outgoing=0 count, so the result is the newest
        // received message across all conversations.
        Cursor cursor =
                db.query("DB_IM_NAME", null, "u_code=?" + (incomming ? " AND outgoing=0" : ""),
                        new String[] {
                            userID
                        }, null, null, "timestamp desc", "1");
        // Returns null when there are no rows or the stored json cannot be parsed; the read column
        // overrides the is_read value inside the json.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int read = cursor.getInt(cursor.getColumnIndex("read"));
            String jsonStr = cursor.getString(cursor.getColumnIndex("json"));
            try {
                result = getModelForLocal(new JSONObject(jsonStr));
                result.read = read;
            } catch (JSONException e) {
                // ignore
            }
        }
        cursor.close();

        return result;
    }

    /**
     * 获取一批用户的最近一条聊天记录
     * 
     * @param ids
     * @return
     */
    public static HashMap<String, SMessage> getLatestMessage(List<String> ids) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return null;

        HashMap<String, SMessage> result = new HashMap<String, SMessage>();

        SQLiteDatabase db = IMDatabase.get().getReadableDatabase();

        // Runs one query per id, and ids with no stored messages are left out of the map. When no
        // user is logged in the method returns null, while getUnreadCount returns an empty map.
        for (String id : ids) {
            Cursor cursor = db.query("DB_IM_NAME", null, "target_id=? AND u_code=?",
                    new String[] {
                            id, userID
                    }, null, null, "timestamp desc", "1");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                String jsonStr = cursor.getString(cursor.getColumnIndex("json"));
                try {
                    SMessage message = getModelForLocal(new JSONObject(jsonStr));
                    message.read = read;
                    result.put(id, message);
                } catch (JSONException e) {
                    // ignore
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 设置登陆错误回调
     * 
     * @param listener
     */
    public static void setErrorLogin(ErrorListener listener) {
        // Replaces any earlier listener; the checkOnLine event calls it when the server reports a
        // duplicate login.
        loginListener = new WeakReference<ErrorListener>(listener);
    }

    /**
     * 在用户登陆后执行，可多次执行以切换账号。
     * 
     * 执行后。可显示该用户聊天记录。
     * 
     * @param username
     */
    public static void init(String username) {
        // Only sets the user used for local queries; it does not connect, so stored history can be
        // shown before start().
        userID = username;
    }

    /**
     * 在用户登陆后执行，可多次执行以切换账号。
     * 
     * 执行后，将进入即时通讯聊天过程。
     * 
     * @param username
     * @param code
     */
    public static void start(boolean test, String username, String code, String ICON, String usernick) {
        // Only the first call creates the engine; later calls switch the user fields on the
        // existing one.
        if (instance == null) instance = new IMEngine(test);

        // Set before connecting because connect() returns at once while hasLogin is false.
        hasLogin.set(true);

        userID = username;
        instance.userCode = code;
        instance.userICON = ICON;
        instance.username = usernick;

        // The handshake is a blocking HTTP call, so it runs on a new thread. When offline it is
        // skipped and RetryThread connects once the network is back.
        if (HttpUtil.isNetworkConnected(App.getContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.connect();
                }
            }).start();
        }
    }

    /**
     * 退出登陆时执行，结束即时通讯聊天过程。
     */
    public static void end() {
        // Clearing hasLogin first stops RetryThread from reconnecting, and clearing im_timestamp
        // drops LAST_OFFSET, so the next login fetches from offset 0.
        hasLogin.set(false);
        App.getContext().getSharedPreferences("im_timestamp", Context.MODE_PRIVATE).edit().clear()
                .commit();

        if (instance != null) {
            instance.logout();
            // The 2 second wait gives the queued logout frame time to leave the send thread before
            // cleanup() disconnects and fails all pending messages.
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(2000);
                    instance.cleanup();
                }
            }.start();
        }
    }

    /**
     * 发送消息给朋友
     * 
     * @param message
     */
    public static void sendMessage(SMessage message) {
        // The send time is stamped here and stored with the message when the server acknowledges
        // it.
        message.time = System.currentTimeMillis();

        JSONArray ja = new JSONArray();

        try {
            // nanoTime serves as a client-side msg_id, which the server echoes in sendMsgCb to
            // match the acknowledgement to this message.
            String messageID = String.valueOf(System.nanoTime());
            ja.put(new JSONObject().put("target_id", message.targetID)
                    .put("msg_content", message.content).put("msg_type", message.type.getValue())
                    .put("voice_length", message.audioLength).put("send_time", message.time)
                    .put("local_path", message.localPath)
                    .put("user_id", userID).put("user_name", instance.username)
                    .put("user_logo", instance.userICON)
                    .put("msg_id", messageID));
            // Put in the pool before sending, so an acknowledgement that arrives at once still
            // finds it.
            synchronized (instance.deliverPool) {
                instance.deliverPool.put(messageID, message);
            }
            boolean normal = instance.send("sendMsg", ja, false);
            if (!normal) {
                SMessage pending;
                synchronized (instance.deliverPool) {
                    pending = instance.deliverPool.remove(messageID);
                }
                // The error is reported only if the entry was still pending; if cleanup() already
                // removed it, it has already been reported, so it is not reported twice.
                if (pending != null) {
                    instance.callbackError(message);
                }
            }
        } catch (JSONException e) {
            instance.callbackError(message);
        }
    }

    /**
     * 消息未能发出（如语音、图片上传失败），以发送失败通知客户端。
     * 
     * @param message
     */
    public static void sendFailed(SMessage message) {
        instance.callbackError(message);
    }

    /**
     * 设置从服务器最后获取的偏移值。
     * 
     * @param timestamp
     */
    public static void setLastOffset(long timestamp) {
        // Values of 1 or less are ignored, so 0 cannot reset a stored offset.
        if (timestamp > 1) {
            App.getContext().getSharedPreferences("im_timestamp", Context.MODE_PRIVATE).edit()
                    .putLong("LAST_OFFSET", timestamp).commit();
        }
    }

    /**
     * 从本地保存的JSON还原消息。
     * 
     * @param msgInfo
     * @return
     */
    public static SMessage getModelForLocal(JSONObject msgInfo) {
        // The keys match getJSONForLocal, so a saved message round-trips. A missing msg_type
        // defaults to 1, a missing is_read to 1 (read), and missing strings to "".
        SMessage bean = new SMessage();
        String remoteID = msgInfo.optString("chat_id");
        bean.remoteID = remoteID;
        bean.isOutgoing = msgInfo.optBoolean("outgoing");
        bean.targetID = msgInfo.optString("target_id");
        bean.type = SMessage.Type.valueOf(msgInfo.optInt("msg_type", 1));
        bean.content = msgInfo.optString("msg_content");
        bean.audioLength = msgInfo.optString("voice_length");
        bean.time = msgInfo.optLong("send_time");
        bean.read = msgInfo.optInt("is_read", 1);
        bean.localPath = msgInfo.optString("local_path");
        return bean;
    }

    /**
     * 仅用于即时通讯从服务器获得消息使用。
     * 
     * @param msgInfo
     * @param selfID
     * @return
     */
    public static SMessage getModelForServer(JSONObject msgInfo, String selfID) {
        // Unlike the local form, isOutgoing is derived and local_path is not read.
        SMessage bean = new SMessage();
        bean.remoteID = msgInfo.optString("chat_id");
        String userID = msgInfo.optString("user_id", "");
        // targetID is always the other party: for user_id A, target_id B and selfID A, the message
        // is outgoing with targetID B; for user_id B it is incoming with targetID B.
        bean.isOutgoing = selfID.equalsIgnoreCase(userID);
        if (bean.isOutgoing) {
            userID = msgInfo.optString("target_id");
        }
        bean.targetID = userID;
        bean.type = SMessage.Type.valueOf(msgInfo.optInt("msg_type", 1));
        bean.content = msgInfo.optString("msg_content");
        bean.audioLength = msgInfo.optString("voice_length");
        bean.time = msgInfo.optLong("send_time");
        bean.read = msgInfo.optInt("is_read", 1);
        return bean;
    }

    /**
     * Writes the same keys getModelForLocal reads, including outgoing and local_path, which the
     * server form lacks.
     */
    private static JSONObject getJSONForLocal(SMessage bean) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("target_id", bean.targetID).put("chat_id", bean.remoteID)
                .put("msg_content", bean.content).put("msg_type", bean.type.getValue())
                .put("voice_length", bean.audioLength).put("send_time", bean.time)
                .put("local_path", bean.localPath)
                .put("is_read", bean.read).put("outgoing", bean.isOutgoing);
        return jo;
    }

    /**
     * 获取未读消息数量。
     * 
     * 仅统计收到的消息数量。
     * 
     * @param ids
     * @return
     */
    public static HashMap<String, Integer> getUnreadCount(List<String> ids) {
        HashMap<String, Integer> value = new HashMap<String, Integer>();
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return value;

        SQLiteDatabase db = IMDatabase.get().getReadableDatabase();
        SharedPreferences sp =
                App.getContext().getSharedPreferences("READ_LINE_MESSAGE", Context.MODE_PRIVATE);
        for (String id : ids) {
            // The read line is the latest timestamp marked read for this conversation; with none
            // stored (0), every received message counts as unread.
            long time = sp.getLong(id, 0);
            Cursor cursor =
                    db.query("DB_IM_NAME", null, "target_id=? AND u_code=? AND timestamp>"
                            + time + " AND outgoing=0", new String[] {
                            id, userID
                    }, null, null, null);
            value.put(id, cursor.getCount());
            cursor.close();
        }

        return value;
    }

    /**
     * 清空标注的本地已读消息线。
     */
    public static void cleanRead() {
        App.getContext().getSharedPreferences("READ_LINE_MESSAGE", Context.MODE_PRIVATE).edit()
                .clear().commit();
    }

    /**
     * 在进入聊天界面时执行。
     * 
     * @param targetID
     * @param time The time that the latest message comes.
     */
    public static boolean setRead(String targetID, long time) {
        // The server is told only when the local read line actually moved forward, so a stale time
        // causes no network call.
        boolean returnBoolean = saveRead(targetID, time);
        if (returnBoolean) {
            HashMap<String, Long> map = new HashMap<String, Long>();
            map.put(targetID, time);
            syncRead(map, 0);
        }
        return returnBoolean;
    }

    public static long getLatestMessageTime(String targetID) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return 0;

        long time = 0;

        SQLiteDatabase db = IMDatabase.get().getReadableDatabase();

        Cursor cursor = db.query("DB_IM_NAME", new String[] {
            "timestamp"
        }, "target_id=? AND u_code=?", new String[] {
                targetID, userID
        }, null, null, "timestamp DESC", "1");
        // Returns 0 when the conversation has no stored messages or no user is logged in.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            time = cursor.getLong(cursor.getColumnIndex("timestamp"));
        }
        cursor.close();

        return time;
    }

    private static boolean saveRead(String targetID, long time) {
        SharedPreferences sp =
                App.getContext().getSharedPreferences("READ_LINE_MESSAGE", Context.MODE_PRIVATE);
        // The read line only moves forward: with 500 stored, a time of 400 returns false and
        // changes nothing, while 500 or more updates the preference and marks rows up to that time
        // as read.
        if (time >= sp.getLong(targetID, 0)) {
            sp.edit().putLong(targetID, time).commit();

            SQLiteDatabase db = IMDatabase.get().getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("read", 1);
            db.update("DB_IM_NAME", cv, "target_id=? AND u_code=? AND timestamp<=" + time,
                    new String[] {
                            targetID, userID
                    });
            return true;
        }
        return false;
    }

    /**
     * Sends the per-target read times and a system read time to the server; a sysTime of 0 has no
     * system entry queued for retry.
     */
    public static void syncRead(final HashMap<String, Long> map, final long sysTime) {
        TaskUtil.newTask(ProtocolLib.syncReadTime(instance.userCode, map, String.valueOf(sysTime),
                true),
                new TaskUtil.Listener() {

                    @Override
                    public void onFinish(JSONObject result) {
                        int res = result.optInt("result", 0);
                        // On success the server's own read times are applied through saveRead,
                        // which ignores any that are older than the local line.
                        if (res == 1) {
                            JSONArray data = result.optJSONArray("data");
                            if (data != null) {
                                int count = data.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject jo = data.optJSONObject(i);
                                    String userid = jo.optString("userid");
                                    Long time = jo.optLong("last_read_time");
                                    if (!TextUtils.isEmpty(userid)) {
                                        saveRead(userid, time);
                                    }
                                }
                            }
                        } else {
                            // A non-success result is handled like a network error: the times are
                            // queued in ReadManager, and the connectivity receiver calls its
                            // upload again.
                            save();
                        }
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        save();
                    }

                    void save() {
                        // save read status for server to retry send
                        if (map != null && map.size() > 0) {
                            Set<String> set = map.keySet();
                            for (String key : set) {
                                ReadManager.waitSync(key, map.get(key));
                            }
                        }
                        if (sysTime > 0) {
                            // "SYS" is the ReadManager key for the system read time, queued only
                            // when one was given.
                            ReadManager.waitSync("SYS", sysTime);
                        }
                    }
                });
    }

    /**
     * 保存消息到本地数据库，已存在的消息跳过。
     * 
     * @param messages
     */
    public static boolean saveMessage(SMessage... messages) {
        // 未登陆，直接返回
        if (TextUtils.isEmpty(userID)) return false;

        SQLiteDatabase db = IMDatabase.get().getWritableDatabase();

        ContentValues cv = null;
        boolean saved = false;

        for (SMessage message : messages) {
            try {
                // Deduplicates on remote_id alone, so a message already stored, such as one
                // redelivered by a repeated Drive fetch, is skipped.
                Cursor cursor = db.query("DB_IM_NAME", new String[] {
                    "read"
                }, "remote_id=?", new String[] {
                    message.remoteID
                }, null, null, null, null);
                boolean exist = cursor.getCount() > 0;
                cursor.close();
                if (!exist) {
                    cv = new ContentValues();
                    cv.put("remote_id", message.remoteID);
                    cv.put("target_id", message.targetID);
                    cv.put("json", getJSONForLocal(message).toString());
                    cv.put("timestamp", message.time);
                    cv.put("u_code", userID);
                    // Outgoing messages are always stored as read, so they never count toward
                    // unread totals.
                    cv.put("read", message.isOutgoing ? 1 : message.read);
                    cv.put("outgoing", message.isOutgoing ? 1 : 0);
                    // The row id becomes the message's localID; replace returns -1 if the insert
                    // fails.
                    message.localID = db.replace("DB_IM_NAME", null, cv);
                    saved = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // True when at least one message was newly inserted; the getNewChatMsg handler relies on
        // this to forward only new messages.
        return saved;
    }

    /**
     * The list is cached even when offline and resent by the connect-frame handler once the socket
     * is up.
     */
    public void updateUserList(JSONArray users) {
        try {
            updateUserListCache = users;
            if (mClient.isConnected()) {
                send("updateUserList", users, false);
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Returns false only when login is false and the socket is not connected; otherwise the frame
     * is queued and true is returned, with no check that it was delivered.
     */
    public boolean send(String name, JSONArray args, boolean login) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("args", args);
        // Event frames use type 5 with empty id and endpoint fields; the payload is {"name": name,
        // "args": args}.
        String value = String.format("5:::%s", item.toString());
        // login=true queues the frame even while disconnected; emit drops it later if mClient is
        // still null.
        if (login) {
            instance.emit(value);
        } else {
            if (mClient == null || !mClient.isConnected()) {
                return false;
            } else {
                instance.emit(value);
            }
        }
        return true;
    }

    // 用户注销登陆
    public void logout() {
        JSONArray list = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", userID);
            list.put(jo);
            send("logout", list, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deliver listener gets onError on the main thread.
     */
    private void callbackError(final SMessage bean) {
        for (final DeliverListener listener : deliverListeners) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(bean);
                }
            });
        }
    }

    // 即时通讯网络异常，将缓存的消息全部以错误方式通知客户端
    private synchronized void cleanup() {
        // Synchronized on the engine, so concurrent disconnect and error callbacks do not
        // interleave while draining the pool.
        if (mClient != null) {
            mClient.disconnect();
        }
        // Every pending message is failed to the deliver listeners and the pool is emptied, so no
        // acknowledgement can complete them later.
        synchronized (deliverPool) {
            Set<String> set = deliverPool.keySet();
            for (String key : set) {
                SMessage bean = deliverPool.get(key);
                if (bean != null) {
                    callbackError(bean);
                }
            }
            deliverPool.clear();
        }
    }

    /**
     * Performs the socket.io handshake over HTTP, then opens the WebSocket with the returned
     * session id. The connecting flag is reset on success, on missing websocket support and on any
     * exception.
     */
    private void connect() {
        if (!hasLogin.get()) return;
        // Check and set under one lock, so two threads calling connect together cannot both start
        // a handshake.
        synchronized (this) {
            if (connecting) return;
            connecting = true;
        }

        try {
            if (Config.DEBUG) {
                Log.e("DDAI", "connect = " + 0);
            }
            // 握手返回格式：
            // sessionid:heartbeat_timeout:connection_closing_timeout:transports
            // 8789521229536482831:50:2800:websocket
            String host = Config.IM_SERVER;
            if (Config.test_server) {
                host = Config.TEST_IM_SERVER;
            }
            String mURL =
                    URI.create("http://" + host).
                            toString().replaceAll("/$", "") + "/socket.io/1/";
            String param = "?ucode=" + URLEncoder.encode(userCode, "UTF-8") + "&v="
                    + URLEncoder.encode(IM_VERSION, "UTF-8");
            // Blocks for the HTTP round trip, which is why callers run this off the main thread.
            String core = HttpUtil.post(mURL + param).open().getString();
            if (Config.DEBUG) {
                Log.e("DDAI", "connect = " + 2 + " = " + core);
            }
            // Splitting the sample "8789521229536482831:50:2800:websocket" gives session
            // 8789521229536482831, heartbeat 50, closing timeout 2800 and transports websocket.
            String[] data = core.split(":");
            String mSession = data[0];
            String beat = data[1];
            // Heartbeat seconds are halved with integer division and then turned into
            // milliseconds: "50" gives 25000 ms and "51" also gives 25000 ms; an empty field gives
            // 30000 ms.
            heartbeat = TextUtils.isEmpty(beat) ? 30 * 1000 : Integer.parseInt(beat) / 2 * 1000;
            String transports = data[3];
            // 处理连接
            String[] transport = transports.split(",");
            boolean supports = false;
            for (String p : transport) {
                if (p.equalsIgnoreCase("websocket")) {
                    supports = true;
                    break;
                }
            }

            // The same ucode and version query is appended to the WebSocket URL.
            if (supports) {
                mClient =
                        new WebSocketClient(new URI(mURL + "websocket/" + mSession + param), null);
                mClient.connect(new WebSocketListener(mClient));
            } else {
                // Without websocket support no client is created, and RetryThread will try the
                // handshake again on its next pass.
                connecting = false;
                throw new Exception("websocket not supported");
            }

            if (Config.DEBUG) {
                Log.e("DDAI", "connect = " + 3);
            }

            connecting = false;

        } catch (Exception e) {
            if (Config.DEBUG) {
                Log.e("DDAI", "connect = Exception = " + e.getMessage());
            }
            connecting = false;
            e.printStackTrace();
        }
    }

    // MessageThread 执行代码
    private void emit(final String content) {
        // Runs on MessageThread, which serializes every outgoing frame; the frame is dropped if
        // there is no client yet.
        mSendHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClient != null) {
                    mClient.send(content);
                }
            }
        });
    }

    /**
     * page_index is sent as the server limit, and the Reverse flag makes the reply reach full
     * listeners as a load-more batch.
     */
    private void loadMore(String end_offset, String target_id, int page_index) {
        JSONArray params = new JSONArray();
        if (TextUtils.isEmpty(userCode)) return; // 未登录返回
        try {
            JSONObject item = new JSONObject();
            item.put("end_offset", end_offset);
            item.put("chat_tid", target_id);
            item.put("limit", page_index);
            item.put("client_flag", "Reverse");
            // GET MORE
            params.put(item);
            instance.send("requestChatMsg", params, false);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Requests up to 1000 messages of one conversation from end_offset 0 with the Drive flag, so
     * the reply is treated as new messages.
     */
    private void queryMessage(String targetID) {
        JSONArray params = new JSONArray();
        if (TextUtils.isEmpty(userCode)) return; // 未登录返回
        try {
            JSONObject item = new JSONObject();
            item.put("end_offset", 0);
            item.put("chat_tid", targetID);
            item.put("limit", 1000);
            item.put("client_flag", "Drive");
            // GET MORE
            params.put(item);
            instance.send("requestChatMsg", params, false);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Pages forward through all conversations from start_offset; the Drive handler calls it again
     * with the newest time until total no longer exceeds the page size.
     */
    private void queryMessage(long timestamp) {
        JSONArray params = new JSONArray();
        if (TextUtils.isEmpty(userCode)) return; // 未登录返回
        try {
            // A timestamp below 1 means resume from the stored LAST_OFFSET, or from 0 after end()
            // has cleared it.
            if (timestamp < 1) {
                timestamp =
                        context.getSharedPreferences("im_timestamp", Context.MODE_PRIVATE)
                                .getLong("LAST_OFFSET", 0);
            }
            JSONObject item = new JSONObject();
            item.put("start_offset", timestamp);
            item.put("limit", "1000");
            item.put("client_flag", "Drive");
            // GET MORE
            params.put(item);
            instance.send("requestChatMsg", params, false);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Notified when the server reports the account as already logged in elsewhere.
     */
    public interface ErrorListener {
        public void onLoginError();
    }

    /**
     * Both callbacks run on the main thread: onFinish after the server acknowledges a sent
     * message, onError on a failed send or disconnect.
     */
    public interface DeliverListener {
        public void onFinish(SMessage message);

        public void onError(SMessage message);
    }

    public interface IMListener {
        /**
         * local is true for batches read from SQLite and false for server replies; loadmore is
         * true for older-history pages.
         */
        public void onReceiveMessage(ArrayList<SMessage> messages, boolean local, boolean loadmore);
    }

    /**
     * Gets server events that have no case of their own, with the first args object; it is called
     * on the socket thread, not the main thread.
     */
    public interface EventListener {
        public void onReceiveEvent(String event, JSONObject object);
    }

    /**
     * Handles one socket's callbacks, and its mClient field shadows the engine's so that replies
     * go through the socket that received the frame.
     */
    private class WebSocketListener implements WebSocketClient.Listener {

        WebSocketClient mClient;

        public WebSocketListener(WebSocketClient mClient) {
            this.mClient = mClient;
        }

        @Override
        public void onConnect() {
            if (Config.DEBUG)
                Log.e("DDAI", "onConnect");
        }

        /**
         * Parses one text frame, dispatches on its type, and ends by acknowledging any frame that
         * carried a message id.
         */
        @Override
        public void onMessage(final String message) {
            if (Config.DEBUG) {
                Log.e("DDAI", "onMessage = " + message);
            }
            String messageId = "";
            // The limit of 4 keeps colons inside the JSON payload intact: "5:7::{...}" splits into
            // "5", "7", "" and "{...}".
            String[] data = message.split(":", 4);
            int id = Integer.parseInt(data[0]);
            switch (id) {
                // The server's connect frame: the cached user list is pushed so the session knows
                // the user's contacts.
                case 1: // Connect from server
                    updateUserList(updateUserListCache);
                    break;
                case 2: // Heart-Beat
                    // Answers the server heartbeat on this socket thread directly, not through the
                    // send queue.
                    mClient.send("2::");
                    break;
                case 3: // message
                case 4: // json
                    // Plain and JSON messages are only acknowledged; their content is not handled.
                    messageId = data[1];
                    break;
                case 5: // Event received.
                    messageId = data[1];
                    String event = data[3];
                    try {
                        JSONObject item = new JSONObject(event);
                        String name = item.optString("name");
                        JSONArray args = item.optJSONArray("args");
                        // The first args element is the event payload; a frame without args ends
                        // in the handler's exceptions rather than in these cases.
                        JSONObject arg = args.optJSONObject(0);

                        switch (name) {
                            case "cleartoken":
                                cleanup();
                                break;
                            case "getNewChatMsg":
                                // total, client_flag and list are required fields; if one is
                                // missing a JSONException skips the rest of this event.
                                int total = arg.getInt("total");
                                String clientFlag = arg.getString("client_flag");
                                JSONArray array = arg.getJSONArray("list");
                                int size = array.length();
                                long local = context.getSharedPreferences("im_timestamp",
                                        Context.MODE_PRIVATE).getLong("LAST_OFFSET", 0);
                                // result tracks the newest send_time among newly saved messages
                                // and starts from the stored offset, so it never moves backward.
                                long result = local;
                                final ArrayList<SMessage> beans = new ArrayList<SMessage>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        SMessage bean = getModelForServer(obj, userID);
                                        if (saveMessage(bean)) {
                                            beans.add(bean);
                                            // Only messages saveMessage actually inserted are
                                            // forwarded and advance the offset; duplicates are
                                            // left out of both.
                                            if (result <= bean.time) {
                                                result = bean.time;
                                            }
                                        }
                                    }
                                }
                                // Stored only when it moved forward: with a stored 1000 and new
                                // times 1200 and 1100, LAST_OFFSET becomes 1200.
                                if (result > local) {
                                    context.getSharedPreferences("im_timestamp",
                                            Context.MODE_PRIVATE).edit().putLong("LAST_OFFSET", result)
                                            .commit();
                                }

                                if (clientFlag.startsWith("Drive")) {
                                    // Larger totals are paged: with total 1500 and a batch of
                                    // 1000, the next request starts at the newest saved time.
                                    if (total > size) {
                                        queryMessage(result);
                                    }
                                    synchronized (fullListeners) {
                                        for (final IMListener listener : fullListeners) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onReceiveMessage(beans, false, false);
                                                }
                                            });
                                        }
                                    }
                                    // News listeners get only the received messages, and only when
                                    // at least one new message was saved; the list may still be
                                    // empty if all new ones were outgoing.
                                    if (beans.size() > 0) {
                                        final ArrayList<SMessage> incoming =
                                                new ArrayList<SMessage>();
                                        for (SMessage m : beans) {
                                            if (!m.isOutgoing) {
                                                incoming.add(m);
                                            }
                                        }

                                        for (final IMListener listener : newsListeners) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onReceiveMessage(incoming, false, false);
                                                }
                                            });
                                        }
                                    }
                                } else if (clientFlag.startsWith("Reverse")) {
                                    // Load-more replies go only to full listeners, flagged
                                    // loadmore=true; news listeners and the offset are untouched
                                    // apart from the update above.
                                    synchronized (fullListeners) {
                                        for (final IMListener listener : fullListeners) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onReceiveMessage(beans, false, true);
                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                            case "sendMsgCb":
                                // 消息发送成功。
                                String key = arg.optString("msg_id");
                                // Removing under the pool lock matches sendMessage's failure path,
                                // so a message is either finished here or failed there, never
                                // both.
                                synchronized (deliverPool) {
                                    final SMessage bean = deliverPool.remove(key);
                                    if (bean != null) {
                                        // The server's chat_id becomes the remote id, so a later
                                        // fetch of the same message is recognised as a duplicate
                                        // by saveMessage.
                                        bean.remoteID = arg.optString("chat_id");
                                        bean.isOutgoing = true;
                                        bean.read = 1;
                                        saveMessage(bean);
                                        for (final DeliverListener listener : deliverListeners) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onFinish(bean);
                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                            case "checkOnLine":
                                // 重复登陆
                                String flag = arg.getString("flag");
                                // A flag of "0" means the login is accepted and pending messages
                                // are fetched from the stored offset; any other flag goes to the
                                // login error listener.
                                if ("0".equals(flag)) {
                                    queryMessage(0);
                                } else {
                                    // Requires setErrorLogin to have been called, because
                                    // loginListener is dereferenced directly.
                                    ErrorListener listener = loginListener.get();
                                    if (listener != null) {
                                        listener.onLoginError();
                                    }
                                }
                                break;
                            case "checkNewMsg":
                                // 收到消息通知
                                String newMsgFlag = arg.optString("flag");
                                // A flag of "1" announces new messages, which are pulled from the
                                // stored offset.
                                if ("1".equals(newMsgFlag)) {
                                    queryMessage(0);
                                }
                                break;
                            default:
                                // These four notices also get an acknowledgement carrying
                                // [{"is_send":true}]; because messageId is already set, the plain
                                // acknowledgement after the switch is sent as well.
                                if (name.equalsIgnoreCase("changChiefInfo")
                                        || name.equalsIgnoreCase("chiefIntentionNotice")
                                        || name.equalsIgnoreCase("robOrderNotice")
                                        || name.equalsIgnoreCase("chiefBuildingNotice")) {
                                    JSONArray jsonArray = new JSONArray();
                                    item = new JSONObject();
                                    item.put("is_send", true);
                                    jsonArray.put(item);
                                    messageId = data[1];
                                    instance.emit(String.format("6:::%s", messageId)
                                            + jsonArray.toString());
                                }
                                if (IMEngine.eventListeners != null) {
                                    // Every event listener sees every unhandled event name, the
                                    // four notices included.
                                    for (EventListener listener : eventListeners) {
                                        listener.onReceiveEvent(name, arg);
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // reply
            if (!"".equals(messageId)) {
                // Frames without an id (type 1 and 2, or ones without an id field) leave messageId
                // empty and are not acknowledged.
                instance.emit(String.format("6:::%s", messageId));
            }
        }

        @Override
        public void onMessage(byte[] data) {
            // we do not use binary message on IM
        }

        @Override
        public void onDisconnect(int code, String reason) {
            if (Config.DEBUG)
                Log.e("DDAI", "onDisconnect = " + code + ":" + reason);
            // Pending messages are failed first, then RetryThread is woken so reconnection starts
            // after its 3 second pause instead of a full wait.
            cleanup();
            retryLock.lock();
            try {
                serverCondition.signalAll();
            } finally {
                retryLock.unlock();
            }
        }

        @Override
        public void onError(Exception error) {
            if (Config.DEBUG) {
                Log.e("DDAI", "send = " + error.getMessage());
            }
            error.printStackTrace();
            // Handled the same way as a disconnect: pending messages fail and the retry loop is
            // woken.
            cleanup();
            retryLock.lock();
            try {
                serverCondition.signalAll();
            } finally {
                retryLock.unlock();
            }
        }

    }

    /**
     * Owns the looper that emit posts to, and sends the periodic heartbeat frames on the same
     * queue.
     */
    private class MessageThread extends Thread {

        @Override
        public void run() {
            // Prepare must come before the Handler is created, and loop blocks for the life of the
            // thread.
            Looper.prepare();

            mSendHandler = new Handler(Looper.myLooper());

            // HEART-BEAT
            mSendHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rescheduled before sending and re-reading heartbeat each time, so a value
                    // changed by connect() takes effect from the next tick.
                    mSendHandler.postDelayed(this, heartbeat);
                    if (mClient != null && mClient.isConnected()) {
                        // The client heartbeat is sent only while connected; ticks while down just
                        // reschedule.
                        mClient.send("2:::");
                    }
                }
            }, heartbeat);

            Looper.loop();

        }

    }

    /**
     * Loops for as long as the process runs, waiting on the shared conditions and calling
     * connect() whenever a logged-in engine has no live or pending socket.
     */
    private static class RetryThread extends Thread {

        boolean stop = false;

        @Override
        public void run() {
            // 失败重连机制
            while (!stop) {
                // While offline it waits up to 10 seconds, woken early by the connectivity
                // receiver.
                if (!HttpUtil.isNetworkConnected(App.getContext())) {
                    retryLock.lock();
                    try {
                        networkCondition.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        retryLock.unlock();
                    }
                } else {
                    retryLock.lock();
                    try {
                        // While online it waits up to 5 seconds, woken early by a disconnect or
                        // error, and then sleeps 3 seconds, so an idle online pass takes about 8
                        // seconds.
                        serverCondition.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        retryLock.unlock();
                    }
                    // Sleeping outside the lock leaves a short gap before reconnecting after a
                    // disconnect.
                    SystemClock.sleep(3000);
                }
                // IM SERVER

                if (hasLogin.get() && !instance.connecting
                        && (instance.mClient == null || !instance.mClient.isConnecting())
                        && (instance.mClient == null || !instance.mClient.isConnected())) {
                    // Runs on this thread and blocks on the handshake; the connecting flag keeps
                    // it from overlapping a connect started by start().
                    instance.connect();
                }
            }
        }

        private int mConnectPower = 2;

    }

}
