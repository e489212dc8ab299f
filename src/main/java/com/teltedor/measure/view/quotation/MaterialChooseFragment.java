/*
 * Shows a bottom, full-width dialog with a picker wheel for choosing one string from a list, and
 * reports the choice to a listener. The list travels in the fragment arguments under "data".
 * onCreateDialog inflates the layout into mRootView. onActivityCreated, which the fragment
 * lifecycle runs later, reads the list back and calls initView to wire the buttons and fill the
 * picker. OK passes the picker's current index and its text to the listener, Cancel calls
 * onCancel, and both then dismiss the dialog.
 */
package com.teltedor.measure.view.quotation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.widget.OnSelectListener;
import com.teltedor.measure.widget.PickerView;

import java.util.ArrayList;

/**
 * 材料选择器
 */

public class MaterialChooseFragment extends DialogFragment implements View.OnClickListener {
    private Context           mContext;
    private TextView          mCancelView;
    private TextView          mOkView;
    private ListView          mListView;
    private PickerView        mPickView;
    private View              mRootView;
    private ArrayList<String> mDatas;
    /**
     * Updated by the picker's select callback, but OK overwrites it with the picker's current
     * position before use, so the reported index always comes from the picker itself.
     */
    int mSelectedPosition;

    private MaterialChooseListener mMaterialChooseListener;

    public static MaterialChooseFragment newInstance() {
        return new MaterialChooseFragment();
    }

    /**
     * Use this factory when onOk should fire. The list is read back in onActivityCreated, so with
     * the no-argument newInstance mDatas stays null.
     */
    public static MaterialChooseFragment newInstance(ArrayList<String> data) {
        MaterialChooseFragment fragment = new MaterialChooseFragment();
        Bundle                 bundle   = new Bundle();
        bundle.putStringArrayList("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void test() {
        mDatas = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            mDatas.add("第" + i + "种材料材料");
        }
        mPickView.setData(mDatas);
    }

    /**
     * Depends on mRootView, which is only set in onCreateDialog. Calling this earlier would fail
     * on the first findViewById.
     */
    public void initView() {
        mCancelView = mRootView.findViewById(R.id.tv_material_cancel);
        mOkView = mRootView.findViewById(R.id.tv_material_ok);
        mPickView = mRootView.findViewById(R.id.lv_material);
        mCancelView.setOnClickListener(this);
        mOkView.setOnClickListener(this);

        mPickView.setOnSelectListener(new OnSelectListener() {

            @Override
            public void onSelect(int position, String text) {
                mSelectedPosition = position;
            }
        });
        mPickView.setData(mDatas);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mContext = getContext();
        Bundle dataBundle = getArguments();
        if (dataBundle != null) {
            // The list is taken from the arguments, not copied, so changes the caller later makes
            // to the same list are seen when OK indexes into it.
            mDatas = dataBundle.getStringArrayList("data");
        }
        initView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_material_cancel:
                if (mMaterialChooseListener != null)
                    mMaterialChooseListener.onCancel();
                this.dismiss();
                break;
            case R.id.tv_material_ok:
                // With no list, OK skips onOk but still dismisses. Example: with 30 items and the
                // picker on 4, the listener gets onOk(4, mDatas.get(4)).
                if (mMaterialChooseListener != null && mDatas != null) {
                    mSelectedPosition = mPickView.getCurrentPosition();
                    mMaterialChooseListener.onOk(mSelectedPosition, mDatas.get(mSelectedPosition));
                }
                this.dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the view becomes the dialog's content view two steps
        // later.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_material_choose, null);
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mRootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window          win             = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity combined with MATCH_PARENT width makes the dialog span the full width
        // along the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        return dialog;
    }

    public void setMaterialChooseListener(MaterialChooseListener listener) {
        this.mMaterialChooseListener = listener;
    }

    /**
     * 供材料选择器使用的接口
     */
    public interface MaterialChooseListener {
        /**
         * position is the index into the list given to newInstance, and string is the item at that
         * index.
         */
        public void onOk(int position, String string);

        public void onCancel();
    }
}
