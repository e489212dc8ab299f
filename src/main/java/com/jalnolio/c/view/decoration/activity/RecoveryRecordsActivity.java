/*
 * Shows a list of record comments handed over in the intent and lets the user post a reply.
 * startActivity packs the list and an id into a bundle under "record". initData loads the list
 * into RecoveryRecordsAdapter, and submitData sends the typed text with that id through
 * API.referReply. On success, onFinishFuture builds a RecordComment locally from the account
 * nickname, the typed text and the current time, and inserts it at the top. It then clears the
 * editor and hides the keyboard, without reloading from the server. Failures toast a message and
 * keep the text in the editor.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RecordComment;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.decoration.adapter.RecoveryRecordsAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecoveryRecordsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RecoveryRecordsActivity.class.getSimpleName();

    private ImageView ivBack;
    private EditText edEdit;
    private TextView tvSubmit,tvRemainChatCount;
    private ListViewForScrollView prListView;
    private RecoveryRecordsAdapter recoveryRecordsAdapter;
    private int page=1;
    /**
     * Passed to AmountTextWatcher together with the editor and tvRemainChatCount.
     */
    private final int mRemainChatCount=50;
    /**
     * Replaced in initData by the list taken from the intent.
     */
    private List<RecordComment> comments = new ArrayList<>();

    /**
     * The list is cast to Serializable, so a List implementation that is not serializable fails
     * here with ClassCastException. An ArrayList passes.
     */
    public static void startActivity(Context aty, List<RecordComment> recordComments,int id){
        Intent it = new Intent(aty,RecoveryRecordsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("comments", (Serializable) recordComments);
        bundle.putInt("id",id);
        it.putExtra("record",bundle);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_records);
        initWidget();
        initListener();
        initData();
    }

    @Override
    public void initWidget() {
        edEdit=(EditText)findViewById(R.id.recovery_records_edEdit);
        tvSubmit=(TextView)findViewById(R.id.recovery_records_tvSubmit);
        tvRemainChatCount=(TextView)findViewById(R.id.recovery_records_tvRemainChatCount);
        ivBack=(ImageView)findViewById(R.id.recovery_records_ivBack);
        prListView=(ListViewForScrollView)findViewById(R.id.recovery_records_lv);

    }

    @Override
    public void initListener() {
        edEdit.setOnClickListener(this);
        AmountTextWatcher mAmountTextWatcher=new AmountTextWatcher(tvRemainChatCount,mRemainChatCount,edEdit,this);
        edEdit.addTextChangedListener(mAmountTextWatcher);
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Requires the activity to be started through startActivity, so that the "record" bundle
        // and its "comments" entry exist.
        comments= (List<RecordComment>) getIntent().getBundleExtra("record").get("comments");
        recoveryRecordsAdapter=new RecoveryRecordsAdapter(this);
        prListView.setAdapter(recoveryRecordsAdapter);
        recoveryRecordsAdapter.setList(comments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.recovery_records_ivBack:
                finish();
                break;
            case R.id.recovery_records_tvSubmit:
                // Empty text is rejected before the hasContent check.
                if(TextUtils.isEmpty(edEdit.getText().toString())) {
                    ToastUtil.showLongToast(this,"请输入评论内容");
                    return;
                }
                // Non-empty text that hasContent rejects gets the same prompt as empty text and
                // is not sent.
                if(!TextUtils.isEmpty(edEdit.getText().toString())&&!TypeConvertTextUtil.hasContent(edEdit.getText().toString())){
                    ToastUtil.showLongToast(this,"请输入评论内容");
                    return;
                }
                submitData();
                break;
            default:
                break;

        }
    }

    private void  submitData(){
        showBar();
        // The id is read back from the bundle, and 0 is sent if it is absent.
        API.me().referReply(CC.getUCode(),getIntent().getBundleExtra("record").getInt("id",0),edEdit.getText().toString()).go(new Callback<String>() {
            @Override
            public void onFinish(String s) {
                dismissBar();
                ToastUtil.showLongToast(RecoveryRecordsActivity.this,"发送成功");
                // Runs only on success, so the editor text is still there for this method to copy
                // into the new comment.
                onFinishFuture();
            }

            @Override
            public void onError(int code, String data) {
                dismissBar();
                ToastUtil.showLongToast(RecoveryRecordsActivity.this,data);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showLongToast(RecoveryRecordsActivity.this,"网络不好,请稍后重试");
            }
        });
    }

    private void onFinishFuture(){
        // Built locally, not fetched back, so it appears as soon as the server accepts the reply.
        RecordComment addComment=new RecordComment();
        addComment.name= AccountManager.getInstance().getAccount().nickname;
        addComment.identity=1;
        addComment.content=edEdit.getText().toString();
        // add_time is month-day, two spaces, then hour:minute with the minutes in two digits. For
        // example, 3 July at 09:05 gives "7-3  9:05".
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based
        addComment.add_time=(calendar.get(Calendar.MONTH) + 1)+"-"+(calendar.get(Calendar.DAY_OF_MONTH))+"  "+(calendar.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", calendar.get(Calendar.MINUTE));
        // Index 0 puts the new reply at the top of the list.
        recoveryRecordsAdapter.add(0,addComment);
         edEdit.setText(null);
        AndroidUtil.hideSoftInput(this);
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
