/*
 * Shows a list of strings as a dialog. newInstance copies the list into the arguments under
 * "notices", and onCreateView reads it back to add one padded TextView per entry to llNotice,
 * while btnClose dismisses the dialog.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The foreman's privilege notices, one line each, in a dialog.
 */
public class PrivilegeNoticeFragment extends DialogFragment {

    public static PrivilegeNoticeFragment newInstance(List<String> notices) {
        PrivilegeNoticeFragment fragment = new PrivilegeNoticeFragment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because a Bundle stores only ArrayList<String>. A
        // null list throws at this copy.
        args.putStringArrayList("notices", new ArrayList<>(notices));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privilege_notice, container, false);
        LinearLayout llNotice = (LinearLayout) view.findViewById(R.id.llNotice);
        // Reads the list that newInstance stored, so the fragment has to be built through
        // newInstance. Lines appear in list order, and an empty list leaves the container blank.
        for (String notice : getArguments().getStringArrayList("notices")) {
            TextView tv = new TextView(getContext());
            tv.setText(notice);
            // Padding is in pixels, not dp: 8 above and below, none at the sides.
            tv.setPadding(0, 8, 0, 8);
            llNotice.addView(tv);
        }
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
