/*
 * Shows a chat-style screen for either feedback (COMPLAIN) or customer consulting (CONSULTING),
 * chosen by the "type" extra that showActivity sets. initData builds the shared messages list and
 * hands it to the adapter; only the feedback screen starts from rows stored in the local database.
 * Tapping send appends an outgoing message marked SENDING and asks MessageManager for a reply; the
 * feedback screen also stores the sent text. Each request gets its own Listener holding that
 * outgoing message, so a reply appends an incoming message, clears the sending state and stores
 * the reply, while an error marks the message SEND_ERROR.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.db.SQLiteDBHelper;
import com.jalnolio.c.model.Message;
import com.jalnolio.c.view.personal.adapter.ComplainAdapter;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 意见反馈和客服咨询
 */
public class ComplainAndConsultingActivity extends BaseActivity {

    private static final String TAG = ComplainAndConsultingActivity.class.getSimpleName();

    /**
     * Values for the "type" extra; initData and the send handler treat any value other than
     * COMPLAIN as consulting.
     */
    public static final int COMPLAIN = 0;
    public static final int CONSULTING = 1;

    /**
     * 启动Activity类型
     */
    private int type;

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvChat;
    private EditText etMessage;
    private TextView tvSend;

    private ComplainAdapter adapter;
    private Handler handler;
    /**
     * Single list behind the adapter; sends and replies append to it and the whole list is handed
     * to the adapter again after each change.
     */
    private ArrayList<Message> messages;

    /**
     * The value goes under the key "type", which initData reads with a default of 0, so a launch
     * without the extra opens the feedback screen.
     */
    public static void showActivity(Context aty, int type) {
        Intent it = new Intent(aty, ComplainAndConsultingActivity.class);
        it.putExtra("type", type);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_and_consulting);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, including when the window first appears, so the newest
        // message in the list is brought into view.
        lvChat.setSelection(lvChat.getCount() - 1);
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvChat = (ListView) findViewById(R.id.lvChat);
        etMessage = (EditText) findViewById(R.id.etMessage);
        tvSend = (TextView) findViewById(R.id.tvSend);
    }

    @Override
    public void initData() {
        handler = new Handler();
        adapter = new ComplainAdapter(this);
        lvChat.setAdapter(adapter);
        messages = new ArrayList<Message>();
        ArrayList<Message> dbData = null;
        // The default 0 equals COMPLAIN.
        type = getIntent().getIntExtra("type", 0);
        if (type == COMPLAIN) {
            tvTitle.setText("意见反馈");
            // The consulting branch reads nothing from the database, so dbData stays null there
            // and the list starts empty.
            dbData = SQLiteDBHelper.getInstance(App.getContext()).getComplains();
        } else {
            tvTitle.setText("客服咨询");
        }

        // The null check covers the consulting branch as well as a query that returns nothing.
        if (dbData != null && dbData.size() > 0) {
            messages.addAll(dbData);
        }

        adapter.setList(messages);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.hideSoftInput(ComplainAndConsultingActivity.this);
                finish();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, which shows the toast and
                // sends nothing.
                String text = etMessage.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showLongToast(ComplainAndConsultingActivity.this, "内容不能为空");
                } else {
                    etMessage.setText("");
                    Message info = new Message();
                    // Starts as SENDING; the Listener for this request later sets it to
                    // SEND_DEFAULT on a reply or SEND_ERROR on failure.
                    info.sendSate = Message.SendSate.SENDING;
                    info.face = Message.Face.OUTGOING;
                    info.contentType = Message.ContentType.TEXT;
                    info.content = text;
                    info.sentTime = System.currentTimeMillis();
                    messages.add(info);
                    if (type == COMPLAIN) {
                        MessageManager.INSTANCE.getComplain(text, new Listener(info));
                        // Sent text is stored with 0 while replies are stored with 1 in Listener;
                        // only the feedback screen stores the text it sends.
                        SQLiteDBHelper.getInstance(App.getContext()).insertComplain(text, 0, System.currentTimeMillis());
                    } else {
                        MessageManager.INSTANCE.getConsulting(text, new Listener(info));
                    }
                    // The list is passed together with the account's picurl.
                    adapter.setList(messages, AccountManager.getInstance().getAccount().picurl);
                    smoothToBottom();
                }
            }
        });
    }

    private void smoothToBottom() {
        // Delayed by 100 ms instead of scrolling at once, giving the list a chance to take in the
        // rows just set before jumping to the last one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvChat.setSelection(lvChat.getCount() - 1);
            }
        }, 100);
    }

    /**
     * One instance per request, holding the outgoing message so the reply or error updates that
     * message and no other.
     */
    class Listener implements SimpleListener<String> {

        Message sendMessage;

        Listener(Message sendMessage) {
            this.sendMessage = sendMessage;
        }

        @Override
        public void onFinish(String s) {
            Message info = new Message();
            info.face = Message.Face.INCOMING;
            info.contentType = Message.ContentType.TEXT;
            info.content = s;
            info.sentTime = System.currentTimeMillis();
            messages.add(info);
            // Only this request's message leaves the SENDING state; earlier messages keep theirs.
            sendMessage.sendSate = Message.SendSate.SEND_DEFAULT;
            adapter.setList(messages, AccountManager.getInstance().getAccount().picurl);
            smoothToBottom();
            // The reply is stored under the same screen type, so for consulting the replies are
            // the only rows written to the database.
            if (type == COMPLAIN) {
                SQLiteDBHelper.getInstance(App.getContext()).insertComplain(s, 1, System.currentTimeMillis());
            } else {
                SQLiteDBHelper.getInstance(App.getContext()).insertConsulting(s, 1, System.currentTimeMillis());
            }
        }

        @Override
        public void onError(String message) {
            sendMessage.sendSate = Message.SendSate.SEND_ERROR;
            if (adapter != null) {
                // An error only redraws the existing rows through notifyDataSetChanged; no message
                // is added and the list is not handed over again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the page time is recorded under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
