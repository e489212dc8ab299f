/*
 * Shows a confirmation dialog once a measurement booking succeeds, and both of its buttons just
 * dismiss it. onCreate applies a translucent no-title theme and reads the user code and selected
 * city. onStart dims the screen behind the dialog to 25%, and onResume and onPause report page
 * start and end to analytics under the class name.
 */
package com.jalnolio.c.view.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.City;
import com.jalnolio.common.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * * @Description: 量房预约成功的弹窗
 */
public class OrderSuccessFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = OrderSuccessFragment.class.getSimpleName();

    private String mUcode;
    public static OrderSuccessFragment newInstance() {
        return new OrderSuccessFragment();
    }

    private City mLocalCity;

    private int rollerHeight;

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUcode = AccountManager.getInstance().getUcode();
        mLocalCity = LBSManager.getSelectedCity();
        // The second argument is the theme; STYLE_NORMAL keeps the standard dialog frame.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.Translucent_NoTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the dim behind it is set here.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.25f;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_order_success, null);
        initWidget(view);
        initData();
        return view;
    }

    private ImageView ivRoller;

    private void initWidget(View view) {
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        // Nothing has been laid out yet in onCreateView, so top and bottom are still 0 and the
        // logged height is 0.
        int h1 = frameLayout.getBottom() - frameLayout.getTop();
        LogUtil.e("h1", " :  " + h1);

        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        btnCloseOrange = (Button) view.findViewById(R.id.btnCloseOrange);
        btnCloseOrange.setOnClickListener(this);

        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        ivRoller = (ImageView) view.findViewById(R.id.ivRoller);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivRoller.getLayoutParams();
        int h = llContent.getBottom() - llContent.getTop();
        LogUtil.e("h", " :  " + h);

    }

    private Button btnClose, btnCloseOrange;
    private String mobile;

    private void initData() {
    }

    private FrameLayout frameLayout;
    private LinearLayout llContent;

    /**
     * Only the two close buttons are registered with this listener, and either one dismisses the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                break;
            case R.id.btnCloseOrange:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time how long the dialog is visible.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
