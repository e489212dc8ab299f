/*
 * Runs a chat-style screen for either complaints or customer consulting, chosen by the "type"
 * intent extra, which falls back to complaint. initData fills the shared messages list from the
 * matching SQLite table and gives it to the adapter. Each send appends an outgoing message marked
 * SENDING, sends the text through MessageManager and stores it locally with flag 0. A Listener
 * tied to that message handles the answer. A reply is appended as an incoming message, stored with
 * flag 1 and moves the sent message out of SENDING. An error marks the sent message SEND_ERROR.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.manager.db.SQLiteDBHelper;
import com.jalnolio.c.model.Message;
import com.jalnolio.c.model.Message.ContentType;
import com.jalnolio.c.model.Message.Face;
import com.jalnolio.c.model.Message.SendSate;
import com.jalnolio.c.view.adapter.ComplainAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

/**
 * 投诉建议 客服咨询
 */

public class ComplainAndConsultingActivity extends BaseActivity {

    /**
     * Pass COMPLAIN or CONSULTING; the code only tests for COMPLAIN, so any other value, for
     * example 5, takes the consulting branch everywhere.
     */
    public static void showActivity(Context aty, int type) {
        Intent it = new Intent(aty, ComplainAndConsultingActivity.class);
        it.putExtra("type", type);
        aty.startActivity(it);
    }

    /**
     * 投诉
     */
    public static final int COMPLAIN = 0;

    /**
     * 咨询
     */
    public static final int CONSULTING = 1;

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvChat;
    private EditText etMessage;
    private TextView tvSend;

    private ComplainAdapter adapter;
    /**
     * The single list behind the adapter. Both the send handler and every Listener append to it,
     * and nothing here removes entries.
     */
    private ArrayList<Message> messages;

    /**
     * Read once in initData and then used to pick the title, the history table, the MessageManager
     * call and the table each new row is written to.
     */
    private int type;

    /**
     * Created in initData, so it posts to the thread running onCreate; smoothToBottom needs it to
     * exist first.
     */
    private Handler handler;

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
        // Jumps to the last row when the window gains focus, so stored history opens at the newest
        // message instead of the oldest.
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
        type = getIntent().getIntExtra("type", COMPLAIN);
        // Stays null if neither branch returns data. The check below treats null and an empty list
        // alike and leaves messages empty.
        ArrayList<Message> dbData = null;
        if (type == COMPLAIN) {
            tvTitle.setText("投诉建议");
            dbData = SQLiteDBHelper.getInstance(App.getContext()).getComplains();
        } else {
            tvTitle.setText("客服咨询");
            dbData = SQLiteDBHelper.getInstance(App.getContext()).getConsulting();
        }
        if(dbData !=null && dbData.size()>0){
            messages.addAll(dbData);
        }
        // The first load gives no avatar URL, unlike the calls made after a send or reply.
        adapter.setList(messages);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The text is trimmed before the check, so input such as "   " becomes "" and only
                // shows the toast.
                final String text = etMessage.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showLongToast(ComplainAndConsultingActivity.this, "内容不能为空");
                } else {
                    // The box is cleared before the request goes out, so the text survives only in
                    // the local message and the database row.
                    etMessage.setText("");
                    Message info = new Message();
                    info.sendSate = SendSate.SENDING;
                    info.face = Face.OUTGOING;
                    info.contentType = ContentType.TEXT;
                    info.content = text;
                    // The local clock is used; the database row below takes its own separate
                    // currentTimeMillis value.
                    info.sentTime = System.currentTimeMillis();
                    messages.add(info);
                    if (type == COMPLAIN) {
                        // The Listener keeps a reference to info so the reply or error updates
                        // this exact message's state, even if several sends are in flight.
                        MessageManager.INSTANCE.getComplain(text, new Listener(info));
                        // Written at once with flag 0, before any reply, so the outgoing text is
                        // kept even if the request fails.
                        SQLiteDBHelper.getInstance(App.getContext())
                        .insertComplain(text, 0, System.currentTimeMillis());
                    } else {
                        MessageManager.INSTANCE.getConsulting(text, new Listener(info));
                        SQLiteDBHelper.getInstance(App.getContext())
                        .insertConsulting(text, 0, System.currentTimeMillis());
                    }
                    // Also passes the account's current avatar URL along with the list.
                    adapter.setList(messages,
                            AccountManager.getInstance().getAccount().picurl);
                    smoothToBottom();
                }

            }
        });
    }

    /**
     * The jump waits 100 ms, and getCount is read inside run, so the row count includes the rows
     * just handed to the adapter.
     */
    private void smoothToBottom() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                lvChat.setSelection(lvChat.getCount() - 1);
            }
        }, 100);
    }

    /**
     * One instance per sent message; it writes into the outer messages, adapter and type fields.
     */
    class Listener implements SimpleListener<String> {

        Message sendMessage;

        Listener(Message sendMessage) {
            this.sendMessage = sendMessage;
        }

        @Override
        public void onFinish(String reply) {
            // The reply gets a local receive time; no sendSate is set on it.
            Message info = new Message();
            info.face = Face.INCOMING;
            info.contentType = ContentType.TEXT;
            info.content = reply;
            info.sentTime = System.currentTimeMillis();
            messages.add(info);
            // A reply moves the sent message from SENDING to SEND_DEFAULT.
            sendMessage.sendSate = SendSate.SEND_DEFAULT;
            adapter.setList(messages,
                    AccountManager.getInstance().getAccount().picurl);
            smoothToBottom();
            // The reply goes to the same table as the question, with flag 1 in place of the
            // outgoing 0.
            if (type == COMPLAIN) {
                SQLiteDBHelper.getInstance(App.getContext())
                        .insertComplain(reply, 1, System.currentTimeMillis());
            } else {
                SQLiteDBHelper.getInstance(App.getContext())
                        .insertConsulting(reply, 1, System.currentTimeMillis());
            }
        }

        @Override
        public void onError(String message) {
            // Only the state changes here. Nothing is appended or stored, so the database keeps
            // the outgoing text with no reply.
            sendMessage.sendSate = SendSate.SEND_ERROR;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
