/*
 * Chat list screen: onCreate sets the activity_messages layout and puts a new ChatListFragment
 * into the ll_layout_f container, replacing any fragment already there.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalnolio.c.R;
import com.jalnolio.c.view.fragment.ChatListFragment;

public class MessagesActivity extends FragmentActivity {

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, MessagesActivity.class);
        aty.startActivity(it);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_messages);
        super.onCreate(savedInstanceState);

        // commit schedules the transaction, so the fragment is attached after this method returns,
        // not during the call.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_layout_f,new ChatListFragment()).commit();


    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
