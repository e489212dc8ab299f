/*
 * Shows a dialog for renaming a picture and hands the trimmed new name to a listener. The current
 * name arrives in the "picName" argument, which onCreateDialog reads before initViews uses it.
 * setEditPicNameChangedListener must be called before the confirm button is tapped. Both buttons
 * dismiss the dialog and hide the keyboard.
 */
package com.teltedor.measure.view.draw;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.ui.helper.InvalidCharWatcher;

public class PicEditDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText picNameEt;
    private String picName;
    /**
     * Built in onCreateDialog; the focus listener and onClick use it afterwards.
     */
    Dialog dialog;
    private IEditPicName listener;


    private void initViews(View view) {
        picNameEt = (EditText) view.findViewById(R.id.et_pic_name);
        picNameEt.setText(picName);
        // Puts the cursor after the last character, e.g. at position 5 for "Room1"; a missing
        // picName argument makes this line throw NullPointerException.
        picNameEt.setSelection(picName.length());
        picNameEt.addTextChangedListener(new InvalidCharWatcher(picNameEt));
        picNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the field gains focus, the dialog window is told to keep the soft
                // keyboard shown.
                if(hasFocus){
                    Window window = dialog.getWindow();
                    if(null!=window){
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });


        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            // Leading and trailing spaces are dropped, so "  Hall " becomes "Hall"; an empty
            // result is still passed on.
            listener.onPicNameChanged(picNameEt.getText().toString().trim());
            dialog.dismiss();
            DensityUtil.hideKeyboard(getActivity());
        } else if (v.getId() == R.id.tv_cancel) {
            dialog.dismiss();
            DensityUtil.hideKeyboard(getActivity());
        }
    }


    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog returned by super is discarded, and a no-title Dialog with the RoundDialog
        // style is built instead.
        super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_pic_edit, null);
        dialog = new Dialog(getActivity(), R.style.RoundDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Read before initViews, which needs picName.
        picName = getArguments().getString("picName");
        initViews(view);
        return dialog;
    }

    public void setEditPicNameChangedListener(IEditPicName listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and receive the new name.
     */
    interface IEditPicName {
        void onPicNameChanged(String picName);
    }
}
