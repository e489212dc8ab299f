/*
 * Asks the user to type an image captcha, checks it with the server and reports success to the
 * hosting activity. The host is cast to OnCaptchaSuccess in onAttach. Views are looked up in
 * onCreateView and wired in onActivityCreated, so initData relies on initWidget having run first.
 * The captcha image comes from AccountManager and is reloaded when tapped. A successful check
 * closes the fragment and then notifies the listener, while server or network errors keep it open
 * and show a toast.
 */
package com.jalnolio.c.view.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;

public class CaptchaFragment extends BaseFragment {

    private Button btnNext;
    private ImageView ivClose;
    private EditText etCaptcha;
    private ImageView ivCaptcha;
    private LinearLayout container;

    private NiftyProgressBar bar;
    private OnCaptchaSuccess mListener;

    public static CaptchaFragment newInstance() {
        return new CaptchaFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement OnCaptchaSuccess the cast fails, and mListener stays
            // null; a successful check then only closes the fragment.
            mListener = (OnCaptchaSuccess) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_captcha, null);
        initWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public void initWidget(View view) {
        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        etCaptcha = (EditText) view.findViewById(R.id.etCaptcha);
        ivCaptcha = (ImageView) view.findViewById(R.id.ivCaptcha);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        container = (LinearLayout) view.findViewById(R.id.container);
        bar = NiftyProgressBar.newInstance(getActivity());
    }

    public void initData() {
        // Making the field focusable and requesting focus both ways puts the cursor in the captcha
        // box as soon as the fragment appears.
        etCaptcha.setFocusable(true);
        etCaptcha.setFocusableInTouchMode(true);
        etCaptcha.requestFocus();
        etCaptcha.requestFocusFromTouch();
        ImageLoader.load(AccountManager.getInstance().getCaptcha()).in(ivCaptcha);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // consume clicks so they do not reach views behind the dialog
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the drawable first removes the old captcha while the new one loads, so
                // a stale image is never shown next to a fresh code.
                ivCaptcha.setImageDrawable(null);
                ImageLoader.load(AccountManager.getInstance().getCaptcha()).in(ivCaptcha);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is rejected locally
                // without a request.
                final String code = etCaptcha.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showLongToast(getActivity(), "请输入验证码");
                } else {
                    showBar();
                    // The device IMEI is sent together with the typed code.
                    API.me().checkCaptcha(AndroidUtil.getIMEI(App.getContext()), code).go(new Callback<String>() {
                        @Override
                        public void onFinish(String s) {
                            // Every callback path dismisses the progress bar, so the bar shown
                            // above never outlives the request.
                            dismissBar();
                            popBackStack();
                            if (mListener != null) {
                                mListener.onSuccess();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            dismissBar();
                            ToastUtil.showLongToast(App.getContext(), message);
                        }

                        @Override
                        public void onNetworkError(boolean timeout) {
                            dismissBar();
                            ToastUtil.showError(timeout);
                        }
                    });
                }
            }
        });
    }

    /**
     * Implemented by the hosting activity to continue after the captcha has been accepted.
     */
    public interface OnCaptchaSuccess {
        void onSuccess();
    }
}
