/*
 * Shows the user's own questions and replies in two tabs. Each tab is a fragment in flContent that
 * is added once and then hidden or shown on later taps. onCreate runs initWidget, which highlights
 * the question tab, then initData, which creates both fragments and shows the question list, and
 * only then initListener, so the tab listeners see non-null fragments. mTempFragment holds the
 * fragment on screen, and className holds the name of the selected one.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.personal.fragment.MyQuestionFragment;
import com.jalnolio.c.view.personal.fragment.MyReplyFragment;
import com.jalnolio.common.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 展示我的问答问题,回复
 *
 */
public class MyInterlocutionActivity extends BaseActivity {

    private static final String TAG = MyInterlocutionActivity.class.getSimpleName();

    /**
     * Indexes for selectTitle; any other value leaves both buttons unselected.
     */
    private static final int TITLE_QUESTION = 0;
    private static final int TITLE_REPLY = 1;

    private ImageView ivBack;
    private Button btnMyQuestion;
    private Button btnMyReply;

    private MyQuestionFragment myQuestionFragment;
    private MyReplyFragment myReplyFragment;

    /**
     * Fragment currently on screen in flContent; switchFragment hides it when another one is
     * shown.
     */
    private Fragment mTempFragment;
    public String className = null;

    public static void start(Context context) {
        Intent starter = new Intent(context, MyInterlocutionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_interlocution);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnMyQuestion = (Button) findViewById(R.id.btnMyQuestion);
        btnMyReply = (Button) findViewById(R.id.btnMyReply);

        // Highlights the question tab before initData shows the question fragment.
        selectTitle(TITLE_QUESTION);
    }

    private void selectTitle(int selected) {
        // Both buttons are reset to unselected in lib_color_2 first, so only the chosen one ends
        // up selected in lib_color_4.
        btnMyQuestion.setSelected(false);
        btnMyReply.setSelected(false);

        btnMyQuestion.setTextColor(ContextCompat.getColor(this, R.color.lib_color_2));
        btnMyReply.setTextColor(ContextCompat.getColor(this, R.color.lib_color_2));
        switch (selected) {
            case TITLE_QUESTION:
                btnMyQuestion.setSelected(true);
                btnMyQuestion.setTextColor(ContextCompat.getColor(this, R.color.lib_color_4));
                break;
            case TITLE_REPLY:
                btnMyReply.setSelected(true);
                btnMyReply.setTextColor(ContextCompat.getColor(this, R.color.lib_color_4));

                break;
            default:
                break;
        }
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMyQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTitle(TITLE_QUESTION);
                className = "MyQuestionFragment";
                switchFragment(myQuestionFragment);
            }
        });

        btnMyReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTitle(TITLE_REPLY);
                className = "MyReplyFragment";
                switchFragment(myReplyFragment);
            }
        });
    }

    @Override
    public void initData() {
        // New instances are made on every creation, and they are added without a tag, so no
        // restored fragment is looked up here.
        myQuestionFragment = new MyQuestionFragment();
        myReplyFragment = new MyReplyFragment();
        className = "MyQuestionFragment";
        switchFragment(myQuestionFragment);
    }

    private void switchFragment(Fragment fragment) {
        // A fragment that is neither current nor added is added to flContent, hiding the current
        // one if there is one. For example, the first tap on the reply tab hides
        // myQuestionFragment and adds myReplyFragment, and later taps take the show branch.
        if (fragment != mTempFragment && !fragment.isAdded()) {
            if (mTempFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mTempFragment).add(R.id.flContent, fragment).commit();
            }
        } else {
            // Returning to an added fragment hides the current one and shows the target in one
            // transaction.
            getSupportFragmentManager().beginTransaction().hide(mTempFragment).show(fragment).commit();
        }
        // Remembered so the next switch knows which fragment to hide.
        mTempFragment = fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so the analytics library records this page under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
