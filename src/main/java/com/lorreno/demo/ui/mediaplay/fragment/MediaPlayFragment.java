package com.lorreno.demo.ui.mediaplay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the player pages shown by MediaPlayActivity. The page registers itself with its activity
 * so that back presses reach it first; onBackPressed returns true to let the activity close.
 */
public abstract class MediaPlayFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment backHandledFragment);
    }

    protected String deviceId;
    protected int channelId;
    protected String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        deviceId = args.getString("deviceId");
        channelId = args.getInt("channalId");
        name = args.getString("name");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public boolean onBackPressed() {
        return true;
    }
}
