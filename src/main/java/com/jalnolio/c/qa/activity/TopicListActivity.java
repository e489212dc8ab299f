/*
 * Shows the topic list by placing a TopicListFragment in contentFrame, reusing the fragment the
 * fragment manager restores after recreation, and gives it a refresh flag set to true.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.view.TopicListFragment;
import com.jalnolio.lib.base.BaseActivity;
import com.jalnolio.lib.util.ActivityUtils;

public class TopicListActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, TopicListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        TopicListFragment topicListFragment = (TopicListFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // Creates and adds the fragment only when none was restored, so recreating the activity
        // keeps a single list.
        if (topicListFragment == null) {
            topicListFragment = TopicListFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), topicListFragment, R.id.contentFrame);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh",true);
        topicListFragment.setArguments(bundle);
    }
}
