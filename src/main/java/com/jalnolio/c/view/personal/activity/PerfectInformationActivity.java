/*
 * Builds a sign-up follow-up screen that downloads three sets of choices for the current account,
 * shows each in a grid of check boxes, and posts the picked ids back. onCreate wires views,
 * adapters and listeners, reads the account ucode, then calls loadData, which fills the adapters
 * with whatever non-empty lists the server sends. Submitting reads ids from all three adapters and
 * either closes the screen, when nothing is picked, or calls submitData. Both leaving paths can
 * first reopen TabActivity at the tab index passed in through start.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.PerfectInformationOfRegister;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.adapter.FitmentStyleAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class PerfectInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the analytics page name, so onPageStart and onPageEnd are always paired under the
     * same key.
     */
    private static final String TAG = PerfectInformationActivity.class.getSimpleName();

    private GridViewForScrollView gvFitment;
    private GridViewForScrollView gvStyle;
    private GridViewForScrollView gvRoom;
    private Button btnSubmit;
    private TextView tvJump;

    private FitmentStyleAdapter fitmentAdapter;
    private FitmentStyleAdapter styleAdapter;
    private FitmentStyleAdapter roomAdapter;

    /**
     * Tab to reopen in TabActivity on leaving; it stays -1 when the launching intent carries no
     * tab_index extra, and then the screen just finishes.
     */
    private int mTabIndex;
    /**
     * Read once in onCreate before loadData runs, and shared by the load request and the submit
     * request.
     */
    private String mUcode;

    /**
     * Puts the tab index under the same "tab_index" key that onCreate reads back.
     */
    public static void start(Context mContext, int tabIndex) {
        Intent mIntent = new Intent(mContext, PerfectInformationActivity.class);
        mIntent.putExtra("tab_index", tabIndex);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);

        mTabIndex = getIntent().getIntExtra("tab_index", -1);

        // The order matters: initWidget creates both the grids and the adapters, and initData only
        // attaches those adapters, so it would hit null fields if run first.
        initWidget();
        initListener();
        initData();

        mUcode = AccountManager.getInstance().getUcode();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        tvJump = (TextView) findViewById(R.id.tvJump);
        gvFitment = (GridViewForScrollView) findViewById(R.id.gvFitment);
        gvStyle = (GridViewForScrollView) findViewById(R.id.gvStyle);
        gvRoom = (GridViewForScrollView) findViewById(R.id.gvRoom);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // The grids and adapters pair one to one; the boolean flag is passed as shown and differs
        // only for the second adapter.
        fitmentAdapter = new FitmentStyleAdapter(this, true);
        styleAdapter = new FitmentStyleAdapter(this, false);
        roomAdapter = new FitmentStyleAdapter(this, true);

    }

    @Override
    public void initData() {
        gvFitment.setAdapter(fitmentAdapter);
        gvStyle.setAdapter(styleAdapter);
        gvRoom.setAdapter(roomAdapter);
    }

    @Override
    public void initListener() {
        tvJump.setOnClickListener(this);
        gvFitment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the check box inside the tapped cell, so a tap anywhere on the cell acts
                // like a tap on the box itself.
                CheckBox chk = (CheckBox) view.findViewById(R.id.checkBox);
                chk.setChecked(!chk.isChecked());
            }
        });
        gvStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox chk = (CheckBox) view.findViewById(R.id.checkBox);
                chk.setChecked(!chk.isChecked());
            }
        });
        gvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox chk = (CheckBox) view.findViewById(R.id.checkBox);
                chk.setChecked(!chk.isChecked());
            }
        });

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSubmit:
                String fitmentIds = fitmentAdapter.getIds();
                String styleIds = styleAdapter.getIds();
                String roomIds = roomAdapter.getIds();
                // With nothing picked in any grid the screen just finishes, sending no request and
                // also skipping the TabActivity start that the jump path does.
                if (TextUtils.isEmpty(fitmentIds) && TextUtils.isEmpty(styleIds) && TextUtils.isEmpty(roomIds)) {
                    finish();
                } else {
                    submitData(fitmentIds, styleIds, roomIds);
                }
                break;

            case R.id.tvJump:
                // Same rule as after a successful submit: only a real tab index (0 or more)
                // reopens TabActivity before this screen closes.
                if (mTabIndex > -1) {
                    TabActivity.startAtyToClearSingle(this, mTabIndex);
                }
                finish();
                break;
        }
    }

    private void loadData() {
        showBar();
        // The progress bar shown here is dismissed in every callback path: success, server error
        // and network error.
        API.me().perfectInformation(mUcode).go(new Callback<PerfectInformationOfRegister>() {
            @Override
            public void onFinish(PerfectInformationOfRegister perfectInformationOfRegister) {
                dismissBar();

                final PerfectInformationOfRegister pi = perfectInformationOfRegister;
                // A null result, or any null or empty list, leaves the matching adapter as it was,
                // so that grid stays empty instead of being cleared.
                if (pi != null) {
                    if (pi.decoration_stage != null
                            && pi.decoration_stage.size() != 0) {
                        fitmentAdapter.setList(pi.decoration_stage);
                    }
                    if (pi.hobby_style != null
                            && pi.hobby_style.size() != 0) {
                        styleAdapter.setList(pi.hobby_style);
                    }
                    if (pi.family_room != null
                            && pi.family_room.size() != 0) {
                        roomAdapter.setList(pi.family_room);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }

    /**
     * The API takes them in the order style, room, stage.
     */
    private void submitData(String stage, String style, String room) {
        showBar();
        API.me().doPerfectInformation(mUcode, style, room, stage).go(new Callback<String>() {
            @Override
            public void onFinish(String result) {
                dismissBar();
                // Only a successful submit leaves the screen; both failure callbacks keep it open
                // so the user can try again.
                ToastUtil.showLongToast(PerfectInformationActivity.this, "提交成功");

                if (mTabIndex > -1) {
                    TabActivity.startAtyToClearSingle(PerfectInformationActivity.this, mTabIndex);
                }
                finish();
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(PerfectInformationActivity.this, message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }

}
