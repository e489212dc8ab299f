/*
 * Runs a one-to-one chat screen for a single target id. It loads message history through CC and
 * merges incoming SMessage batches into a sorted, de-duplicated list of Message wrappers shown by
 * ChatAdapter. It sends text, recorded audio and picked or captured pictures. Outgoing messages
 * are added at once in a sending state, and delivery callbacks later change that state by finding
 * the wrapper that holds the same SMessage object. Listener work is posted to the Handler made in
 * initData, so initData must run before initListener and getData, which use the handler, recorder
 * and list it creates.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.NotifyManager;
import com.jalnolio.c.model.Message;
import com.jalnolio.c.view.adapter.ChatAdapter;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.util.AudioRecorder;
import com.jalnolio.common.util.PlayerEngine;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.VoiceView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnMediaListener so the photo fragment opened by the photo and camera buttons can hand
 * chosen images back to onMedia.
 */
public class ChatActivity extends BaseActivity implements
        CapturingPhotoV2Fragment.OnMediaListener {
    private static final String TAG = ChatActivity.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSwitch, ivMore;
    private Button btnRcd;
    private EditText etMessage;
    private TextView tvSend, tvPhoto, tvCamera,tvCall;
    private LinearLayout llMore;
    private VoiceView voiceView;
    private PullToRefreshListView lvChat;
    private ListView mListView;
    private ChatAdapter adapter;
    /**
     * Filled from the intent extras in initData; targetId keys the read-time map, the notification
     * target and every SMessage built on this screen.
     */
    private String targetId, header, name ,tel;
    /**
     * Replaced by a new list in sortList and initData, so after each change the current list is
     * passed to the adapter again.
     */
    private ArrayList<Message> chatList;
    /**
     * Maps each SMessage sent from this screen to the wrapper created for it in sendMessage.
     */
    private HashMap<SMessage, Message> messageMap;
    private IMEngine.IMListener imListener;
    private IMEngine.DeliverListener deliverListener;
    private AudioRecorder audioRecorder;
    private Handler handler;
    /**
     * Last read time already reported to IMEngine for each target, so setRead is repeated only
     * when the latest message time moves forward.
     */
    HashMap<String, Long> latestReadTime = new HashMap<>();

    /**
     * Starts the chat screen with the four extras that initData reads back under the same keys.
     */
    public static void showActivity(Context aty,String id, String header, String name,String tel) {
        Intent it = new Intent(aty, ChatActivity.class);
        it.putExtra("targetId", id);
        it.putExtra("header", header);
        it.putExtra("name", name);
        it.putExtra("tel", tel);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initWidget();
        initData();
        initListener();
        getData();
    }

    /**
     * When the activity is reused, the intent is swapped first so initData reads the new extras;
     * initData then rebuilds the list, map and adapter, and the history is requested again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Records the open target and clears its pending notifications; onStop and onDestroy set
        // the target back to an empty string.
        NotifyManager.INSTANCE.setTargetId(targetId);
        NotifyManager.INSTANCE.cancelById(targetId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd(TAG);
        NotifyManager.INSTANCE.setTargetId("");
        // Stops any voice clip still playing once the screen is no longer visible.
        PlayerEngine.getInstance().stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Jumps to the last row whenever window focus changes, so the newest message is in view.
        mListView.setSelection(mListView.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners and callbacks this screen gave to shared singletons, so they stop
        // calling into a destroyed activity.
        CC.unregisterMessageListener(imListener);
        CC.unregisterDeliverListener(deliverListener);
        NotifyManager.INSTANCE.setTargetId("");
        if (audioRecorder != null) {
            audioRecorder.setCallback(null);
        }
        if (adapter != null && adapter.callback != null){
            PlayerEngine.getInstance().removeCallback(adapter.callback);
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches go back; when App.isAppRun() is false, TabActivity is also started with
        // -1.
        if (App.isAppRun()){
            super.onBackPressed();
        } else {
            super.onBackPressed();
            TabActivity.showActivity(this, -1);
        }
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvChat = (PullToRefreshListView) findViewById(R.id.lvChat);
        // The inner ListView is used directly for selection and scrolling; the pull wrapper only
        // drives refresh.
        mListView = lvChat.getRefreshableView();
        ivSwitch = (ImageView) findViewById(R.id.ivSwitch);
        btnRcd = (Button) findViewById(R.id.btnRcd);
        etMessage = (EditText) findViewById(R.id.etMessage);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvPhoto = (TextView) findViewById(R.id.tvPhoto);
        tvCamera = (TextView) findViewById(R.id.tvCamera);
        tvCall = (TextView) findViewById(R.id.tvCall);
        voiceView = (VoiceView) findViewById(R.id.voiceImageView);
    }

    @Override
    public void initData() {
        targetId = getIntent().getStringExtra("targetId");
        header = getIntent().getStringExtra("header");
        name = getIntent().getStringExtra("name");
        tel = getIntent().getStringExtra("tel");
        tvTitle.setText(name);
        // Marks everything up to the newest stored message time as read and remembers that time,
        // so later batches call setRead only when a newer time shows up.
        long time = IMEngine.getLatestMessageTime(targetId);
        latestReadTime.put(targetId,time);
        IMEngine.setRead(targetId, time);
        // A fresh list and map on each call, including from onNewIntent, so rows from a previous
        // conversation are dropped.
        chatList = new ArrayList<Message>();
        messageMap = new HashMap<SMessage, Message>();
        handler = new Handler();
        audioRecorder = AudioRecorder.getInstance();
        adapter = new ChatAdapter(this);
        lvChat.setAdapter(adapter);
        adapter.setList(chatList, AccountManager.getInstance().getAccount().picurl,header);
    }

    /**
     * Requests up to 20 messages for the target; results arrive through
     * imListener.onReceiveMessage.
     */
    public void getData() {
        CC.getMessages(imListener, targetId, 20);
    }

    /**
     * Merges a batch into chatList and reports whether to scroll. Only messages whose targetID
     * equals targetId are wrapped and appended. Duplicates by remoteID are dropped, keeping the
     * first, and an empty remoteID never counts as a duplicate. Returns true only if a batch
     * message matched this target and any batch message is newer than the last row before the
     * merge. Example: last row at 1000, batch times 900 and 1200 gives true; a batch all at or
     * below 1000, as from loading older pages, gives false.
     */
    private boolean sortList(ArrayList<SMessage> messages){
        boolean isNew = false;
        long lastMessageTime = 0;
        // With an empty list the baseline stays 0, so any positive message time counts as new.
        if(chatList.size() > 0 ){
            lastMessageTime = chatList.get(chatList.size()-1).sentTime;
        }
        boolean hasMyMessage = false;
        for (SMessage message : messages){
            if (message.targetID.equals(targetId)){
                Message info = new Message(message);
                chatList.add(info);
                hasMyMessage = true;
            }
        }
        // Existing rows come before the newly appended ones, so when a message is fetched again
        // the wrapper already shown, with its send state, is the one kept.
        ArrayList<Message> cleanRepeat = new ArrayList<Message>();
        for (Message message : chatList){
            boolean isRepeat = false;
            for (Message repeat : cleanRepeat){
                if(!TextUtils.isEmpty(message.remoteID) && message.remoteID.equals(repeat.remoteID)){
                    isRepeat = true;
                    break;
                }
            }
            if(!isRepeat){
                cleanRepeat.add(message);
            }
        }
        for (SMessage message : messages){
            if (message.time > lastMessageTime){
                isNew = true;
            }
        }
        // chatList now refers to a new list; callers must pass it to the adapter again, as
        // onReceiveMessage does right after this call.
        chatList = cleanRepeat;
        // Collections.sort is stable, so messages with equal sentTime keep their merged order.
        Collections.sort(chatList, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                // Sorts ascending by sentTime. Equal times return 0.
                return lhs.sentTime < rhs.sentTime ? -1 : (lhs.sentTime == rhs.sentTime ? 0 : 1);
            }
        });
        return isNew && hasMyMessage;
    }

    @Override
    public void initListener() {
        // Handles every history and incoming batch; the work is posted to handler so chatList and
        // the adapter change only on that handler's thread.
        imListener = new IMEngine.IMListener() {
            @Override
            public void onReceiveMessage(final ArrayList<SMessage> messages, final boolean formCache, final boolean isLoadmore) {
                handler.post(new Runnable() {
                    public void run() {
                        if (messages != null && messages.size() != 0) {
                            // A missing entry is written straight away; otherwise read state is
                            // advanced only when IMEngine reports a later latest-message time.
                            long time = IMEngine.getLatestMessageTime(targetId);
                            Long temp = latestReadTime.get(targetId);
                            if(temp == null){
                                latestReadTime.put(targetId, time);
                                IMEngine.setRead(targetId, time);
                            } else {
                                if(time > temp){
                                    latestReadTime.put(targetId, time);
                                    IMEngine.setRead(targetId, time);
                                }
                            }
                            boolean isNew = sortList(messages);
                            adapter.setList(chatList);
                            // Scrolls only when the batch brought something newer for this chat,
                            // so loading older pages keeps the current position.
                            if(isNew){
                                smoothToBottom();
                            }
                        } else {
                            // An empty result from a load-more request that did not come from
                            // cache shows a toast saying loading is complete.
                            if (!formCache && isLoadmore){
                                ToastUtil.showLongToast(ChatActivity.this, "已加载完");
                            }
                        }
                    }
                });
            }
        };
        // Delivery results for sent messages: the wrapper holding the same SMessage is set to the
        // default state on success or to the error state on failure, then the adapter redraws.
        deliverListener = new IMEngine.DeliverListener() {
            @Override
            public void onFinish(final SMessage message) {
                handler.post(new Runnable() {
                    public void run() {
                        Message info = findMessageBySMessage(message);
                        if (info != null){
                            info.sendSate = Message.SendSate.SEND_DEFAULT;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }

            @Override
            public void onError(final SMessage message) {
                handler.post(new Runnable() {
                    public void run() {
                        Message info = findMessageBySMessage(message);
                        if (info != null){
                            info.sendSate = Message.SendSate.SEND_ERROR;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        };
        // Only the deliver listener is registered here; imListener is passed with each
        // CC.getMessages request instead.
        CC.registerDeliverListener(deliverListener);
        // The recorder comes from AudioRecorder.getInstance(), so its callback is set here and
        // cleared in onDestroy.
        audioRecorder.setCallback(new AudioRecorder.Callback() {
            @Override
            public void onStart() {
                btnRcd.setText("正在录音");
                voiceView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAmplitude(int amplitude) {
                voiceView.setAmplitude(amplitude);
            }

            @Override
            public void onStop(String path, int duration) {
                // Recorder callbacks can arrive once the activity is finishing; UI updates and
                // sending are skipped then.
                if (!isFinishing()) {
                    voiceView.setVisibility(View.GONE);
                    btnRcd.setText("按住说话");
                    if (!TextUtils.isEmpty(path)) {
                       // A duration under 1 is rejected with a too-short toast; otherwise the file
                       // path and the duration as a string become an AUDIO message.
                       if (duration < 1){
                           ToastUtil.showLongToast(ChatActivity.this,"录音时间过短");
                       } else {
                           SMessage message = new SMessage(targetId, path, "", SMessage.Type.AUDIO, String.valueOf(duration));
                           sendMessage(message);
                       }
                    }
                }
            }

            @Override
            public void onCancel() {
                if (!isFinishing()) {
                    voiceView.setVisibility(View.GONE);
                    btnRcd.setText("按住说话");
                }
            }
        });
        // Switches between voice mode (record and more buttons) and text mode (input field and
        // send button), showing or hiding the keyboard to match, and always closes the more panel.
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnRcd.getVisibility() == View.VISIBLE) {
                    ivMore.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                    btnRcd.setVisibility(View.GONE);
                    etMessage.setVisibility(View.VISIBLE);
                    ivSwitch.setImageResource(R.drawable.chat_voice_selector);
                    AndroidUtil.showSoftInput(ChatActivity.this,etMessage);
                } else {
                    btnRcd.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    etMessage.setVisibility(View.GONE);
                    ivSwitch.setImageResource(R.drawable.chat_pen_selector);
                    AndroidUtil.hideSoftInput(ChatActivity.this);
                }
                if (llMore.getVisibility() == View.VISIBLE) {
                    llMore.setVisibility(View.GONE);
                }
            }
        });
        // Pressing starts recording and stops playback so the two don't overlap. Moves only update
        // the cancel hint. On release or cancel, a finger more than 300 pixels above the button's
        // top, the same threshold as the hint, calls stop(true); otherwise stop(false). Returning
        // false leaves the event to the button's own handling.
        btnRcd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        audioRecorder.start();
                        PlayerEngine.getInstance().stop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (motionEvent.getY() < -300) {
                            voiceView.setMoveUpCancel(true);
                        } else {
                            voiceView.setMoveUpCancel(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (motionEvent.getY() < -300) {
                            audioRecorder.stop(true);
                        } else {
                            audioRecorder.stop(false);
                        }
                        break;
                }
                return false;
            }
        });
        // The keyboard send action repeats the tvSend path: trimmed blank text shows a toast,
        // otherwise it sends a TEXT message and clears the field.
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        String text = etMessage.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showLongToast(ChatActivity.this,"请输入消息内容");
                        } else {
                            SMessage message = new SMessage(targetId, "", text, SMessage.Type.TEXT, "");
                            sendMessage(message);
                            etMessage.setText("");
                        }
                        break;
                }
                return false;
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the last row. The visible-panel branch then schedules
                // smoothToBottom.
                mListView.setSelection(mListView.getCount() - 1);
                // Opening the panel also hides the keyboard; closing it only hides the panel.
                if (llMore.getVisibility() == View.VISIBLE) {
                    llMore.setVisibility(View.GONE);
                } else {
                    llMore.setVisibility(View.VISIBLE);
                    AndroidUtil.hideSoftInput(ChatActivity.this);
                    smoothToBottom();
                }
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo fragment over the whole content view with a one-picture limit;
                // chosen images come back through onMedia.
                addFragment(
                        android.R.id.content,
                        new CapturingPhotoV2Fragment.Builder(-4)
                                .selectLimit(1)
                                .build(ChatActivity.this), true);
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fragment with a different builder argument and no selection limit.
                addFragment(
                        android.R.id.content,
                        new CapturingPhotoV2Fragment.Builder(-3)
                                .build(ChatActivity.this), true);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.hideSoftInput(ChatActivity.this);
                finish();
            }
        });
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for a dialer first; ACTION_DIAL only fills in the number on the dial
                // screen and does not place the call.
                if (CameraUtil.isIntentAvailable(ChatActivity.this,Intent.ACTION_DIAL)){
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtil.showLongToast(ChatActivity.this,"此设备不支持");
                }
            }
        });
        // Pull-down loads older history. With no rows it requests the latest 20; otherwise it asks
        // for 20 before the oldest row, using that row's sentTime and localID. The spinner is
        // closed and the adapter refreshed after 100 ms, whether or not the request has answered.
        lvChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(chatList == null || chatList.size() == 0){
                    CC.getMessages(imListener, targetId, 20);
                } else {
                    Message message = chatList.get(0);
                    CC.getMessages(String.valueOf(message.sentTime),String.valueOf(message.localID),targetId,20);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lvChat.onRefreshComplete();
                        adapter.setList(chatList);
                    }
                }, 100);
            }
        });
    }

    /**
     * Hands the picked images to ImageUploaderV2; each image reported to onLoopRequest with a
     * non-empty local path is sent as a PICTURE message by that path, and the other callbacks do
     * nothing.
     */
    @Override
    public void onMedia(List<ImageInfo> imageInfos) {
        ImageUploaderV2.with(this)
                .pickedImages(imageInfos)
                .uploadedImages(null)
                .isLoading(false)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(List<ImageInfo> hasUrlInfos) {

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onLoopRequest(ImageInfo noLoadInfo, ImageUploaderV2 uploader) {
                        if(!TextUtils.isEmpty(noLoadInfo.path)){
                            SMessage message = new SMessage(targetId, noLoadInfo.path, "", SMessage.Type.PICTURE, "");
                            sendMessage(message);
                        }
                    }
                })
                .launch();
    }

    /**
     * Matches by reference, not equals, so only a wrapper holding that same SMessage object is
     * found. It also copies the SMessage's current localID and remoteID into the wrapper, which
     * lets sortList treat a later server copy with that remoteID as a duplicate. Returns null when
     * no row holds it, for example after onNewIntent made a new list.
     */
    public Message findMessageBySMessage(SMessage sMessage){
        for (Message message : chatList) {
            if (sMessage == message.sMessage) {
                message.localID = sMessage.localID;
                message.remoteID = sMessage.remoteID;
                return message;
            }

        }
        return null;
    }

    /**
     * Trims the input; blank input only shows a toast and leaves the field unchanged.
     */
    private void sendMessage() {
        String text = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showLongToast(this,"请输入消息内容");
        } else {
            SMessage message = new SMessage(targetId, "", text, SMessage.Type.TEXT, "");
            sendMessage(message);
            etMessage.setText("");
        }
    }

    /**
     * Shows the message before CC.sendMessage is called: the wrapper is marked sending and
     * outgoing and stamped with the device clock, which sortList later uses to order it, until the
     * deliver listener updates its state.
     */
    private void sendMessage(final SMessage message) {
        Message info = new Message(message);
        info.sendSate = Message.SendSate.SENDING;
        info.face = Message.Face.OUTGOING;
        info.sentTime = System.currentTimeMillis();
        chatList.add(info);
        messageMap.put(message, info);
        adapter.setList(chatList);
        smoothToBottom();
        CC.sendMessage(message);
    }
    /**
     * 滚动至底部
     */
    private void smoothToBottom() {
        // Delayed by 200 ms, so the selection uses the row count after the adapter has taken the
        // new list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getCount() - 1);
            }
        }, 200);
    }
}
