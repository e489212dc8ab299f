/*
 * Hosts the question list screen for one category. It reuses or adds a QaListFragment in
 * contentFrame, gives it the intent's category id (0 when absent) and a refresh flag through its
 * arguments, and creates a QaListPresenter bound to that fragment.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.presenter.QaListPresenter;
import com.jalnolio.c.qa.view.QaListFragment;
import com.jalnolio.lib.base.BaseActivity;
import com.jalnolio.lib.util.ActivityUtils;

public class QaListActivity extends BaseActivity {
    public static final String CATEGORY_ID = "category_id";

    public static void start(Context context, int category_id) {
        Intent starter = new Intent(context, QaListActivity.class);
        starter.putExtra(CATEGORY_ID, category_id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_list);
        int category_id = getIntent().getIntExtra(CATEGORY_ID, 0);
        //根据fragment id 取出这个fragment
        QaListFragment qaListFragment =
                (QaListFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The fragment is null on first launch. After a recreation it is restored by the fragment
        // manager and not added again.
        if (qaListFragment == null) {
            qaListFragment = QaListFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), qaListFragment,
                    R.id.contentFrame);
        }
        Bundle bundle = new Bundle();
        // The fragment receives the category id only through these arguments, because the
        // presenter is given just the fragment.
        bundle.putInt("category_id", category_id);
        bundle.putBoolean("refresh", true);
        qaListFragment.setArguments(bundle);
        //Presenter需要一个fragment 的引用作为参数
        new QaListPresenter(qaListFragment);
    }
}
