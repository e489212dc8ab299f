/*
 * Hosts the question detail screen. It reuses or adds a QaDetailFragment in contentFrame, sets a
 * refresh flag in the fragment's arguments, and binds a new QaDetailPresenter to it with the
 * intent's question id, which defaults to 0 when absent. startSingleActivty reuses an instance
 * already in the task, so its id arrives through onNewIntent, which binds a fresh presenter to the
 * same fragment. Activity results are passed on to the fragment.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.presenter.QaDetailPresenter;
import com.jalnolio.c.qa.view.QaDetailFragment;
import com.jalnolio.lib.base.BaseActivity;
import com.jalnolio.lib.util.ActivityUtils;

public class QaDetailActivity extends BaseActivity {
    public static final String QUESTION_ID = "question_id";
    private QaDetailFragment qaDetailFragment;

    public static void start(Context context, int question_id) {
        Intent starter = new Intent(context, QaDetailActivity.class);
        starter.putExtra(QUESTION_ID, question_id);
        context.startActivity(starter);
    }

    public static void startSingleActivty(Context context, int question_id) {
        Intent starter = new Intent(context, QaDetailActivity.class);
        starter.putExtra(QUESTION_ID, question_id);
        // An existing instance is brought to the top, activities above it are closed, and the
        // intent goes to onNewIntent instead of creating the screen again.
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_detail);

        int question_id = getIntent().getIntExtra(QUESTION_ID, 0);

        //根据fragment id 取出这个fragment
        qaDetailFragment =
                (QaDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The fragment is null on first creation. After a recreation the fragment manager has
        // already restored it, so it is not added a second time.
        if (qaDetailFragment == null) {
            qaDetailFragment = QaDetailFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), qaDetailFragment,
                    R.id.contentFrame);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", true);
        qaDetailFragment.setArguments(bundle);
        //Presenter需要一个fragment 的引用作为参数
        new QaDetailPresenter(qaDetailFragment, question_id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again, so a new presenter takes the new question id.
        setIntent(intent);
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", true);
        qaDetailFragment.setArguments(bundle);
        new QaDetailPresenter(qaDetailFragment, intent.getIntExtra(QUESTION_ID, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand so the fragment sees them.
        qaDetailFragment.onActivityResult(requestCode, resultCode, data);
    }
}
