/*
 * Collects a requirement name and a content text in two input fields, and when the commit button
 * passes checkSave it leaves the page through the activity's back handling. initViews registers
 * this fragment as the button's click listener, which is why onClick only has to match that one
 * button id. The "no" argument read in onCreate is kept in sketchNo.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;

public class DesignFragment extends BaseFragment implements View.OnClickListener {
    private Button mCommitBtn;
    private EditText mNameView;
    private EditText mContentView;
    private String sketchNo;

    /**
     * Checks the name field first and then the content field. Only the first empty field gets a
     * toast, and the result is true only when both fields hold text. TextUtils.isEmpty does not
     * trim, so text made only of spaces passes.
     */
    private boolean checkSave() {
        boolean check = false;
        if (TextUtils.isEmpty(mNameView.getText().toString())) {
            showToast("请输入需求名称");
        } else if (TextUtils.isEmpty(mContentView.getText().toString())) {
            showToast("请输入输球内容");
        } else {
//            通过校验
            check = true;
        }
        return check;
    }


    private void initViews(View view) {
        mCommitBtn = (Button) view.findViewById(R.id.design_require_commit_btn);
        mNameView = (EditText) view.findViewById(R.id.design_require_name);
        mContentView = (EditText) view.findViewById(R.id.design_require_content);
        mCommitBtn.setOnClickListener(this);
    }

    public static DesignFragment newInstance() {
        return new DesignFragment();
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.design_require_commit_btn:
                if (checkSave()) {

                    // Leaving goes through onBackPressed, so the activity handles it exactly like
                    // a back press. When the check fails the page stays open with the toast.
                    getActivity().onBackPressed();
                }
//              退出页面
                break;

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are optional here; without them sketchNo stays null.
        if (bundle != null) {
            sketchNo = bundle.getString("no");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_design, container, false);
        initViews(view);
        return view;
    }

}
