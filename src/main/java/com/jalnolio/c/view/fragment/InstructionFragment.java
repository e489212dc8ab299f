/*
 * Shows a title and a note, both passed through newInstance, in a panel with a close button that
 * pops the fragment off the back stack. Views are bound in onCreateView and filled in
 * onActivityCreated, so the arguments are only read once the view exists.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseFragment;

/**
 * 说明中间界面
 */

public class InstructionFragment extends BaseFragment {
    private TextView tvName;
    private TextView tvDetail;
    private ImageView ivClose;
    private String name;
    private String note;
    private LinearLayout llLayout;

    /**
     * Always create this fragment through this factory, because initData reads getArguments()
     * without a null check.
     */
    public static InstructionFragment newInstance(String name, String note) {
        InstructionFragment fragment = new InstructionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("note", note);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent passed, layout_ attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.c_fragment_instruction, null);
        initWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initWidget(View view) {
        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvDetail = (TextView) view.findViewById(R.id.tvDetail);
        llLayout = (LinearLayout) view.findViewById(R.id.llLayout);
    }

    private void initData() {
        name = getArguments().getString("name");
        note = getArguments().getString("note");
        tvName.setText(name);
        tvDetail.setText(note);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        // An empty listener still makes llLayout clickable, so taps on the panel are consumed here
        // instead of reaching views behind it.
        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
