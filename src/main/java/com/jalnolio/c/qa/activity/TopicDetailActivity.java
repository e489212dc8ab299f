/*
 * Shows one topic's detail in a TopicDetailFragment placed in contentFrame, reusing the fragment
 * the fragment manager restores after recreation. The fragment is wired to a new
 * TopicDetailPresenter for the topic id taken from the intent. showSingleActivity can bring an
 * existing instance forward, so onNewIntent repeats the same wiring with the new id. Activity
 * results are passed on to the fragment.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.presenter.TopicDetailPresenter;
import com.jalnolio.c.qa.view.TopicDetailFragment;
import com.jalnolio.lib.base.BaseActivity;
import com.jalnolio.lib.util.ActivityUtils;

public class TopicDetailActivity extends BaseActivity {
    /**
     * Intent extra key that both start methods write and that onCreate and onNewIntent read.
     */
    public static final String TOPIC_ID = "topicId";
    private TopicDetailFragment topicDetailFragment;

    public static void start(Context context, int id) {
        Intent starter = new Intent(context, TopicDetailActivity.class);
        starter.putExtra(TOPIC_ID, id);
        context.startActivity(starter);
    }

    public static void showSingleActivity(Context context, int id) {
        Intent starter = new Intent(context, TopicDetailActivity.class);
        starter.putExtra(TOPIC_ID, id);
        // If this activity is already in the task, the activities above it are closed and the
        // existing instance gets onNewIntent instead of being created again.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        // Defaults to 0 when the extra is absent.
        int topicId = getIntent().getIntExtra(TOPIC_ID, 0);
        topicDetailFragment = (TopicDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // The fragment is created and added only when none was restored, so a recreation does not
        // stack a second copy.
        if (topicDetailFragment == null) {
            topicDetailFragment = TopicDetailFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), topicDetailFragment, R.id.contentFrame);
        }

        Bundle bundle = new Bundle();
        // Gives the fragment a refresh flag set to true each time the activity is created.
        bundle.putBoolean("refresh",true);
        topicDetailFragment.setArguments(bundle);
        new TopicDetailPresenter(topicDetailFragment,topicId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again, so a new presenter takes the new topic id.
        setIntent(intent);
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh",true);
        topicDetailFragment.setArguments(bundle);
        new TopicDetailPresenter(topicDetailFragment, intent.getIntExtra(TOPIC_ID, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment, whatever the request code.
        topicDetailFragment.onActivityResult(requestCode,resultCode,data);
    }
}
