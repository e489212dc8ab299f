/*
 * Shows a custom dialog with a text field and its own cancel and commit buttons, and reports the
 * result to a ModelNameCallback. The field is prefilled from the "message" argument.
 * onCreateDialog inflates the layout and calls bindViews, which wires ModelNameCancelListener,
 * ModelNameCommitListener and ModelNameFocusListener to this fragment. The two button listeners
 * read callback and nameEditText from here and set committed before they dismiss.
 */
package com.teltedor.measure.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.measure.R;

public class ModelNameDialog extends DialogFragment implements View.OnClickListener {

    private String message = null;

    private View rootView;
    /**
     * Package-visible so the commit listener can read the typed text at click time.
     */
    EditText nameEditText;
    private TextView cancelButton;
    private TextView commitButton;

    ModelNameCallback callback;
    /**
     * Either button sets it. onDestroy reports onCancel only while it is false.
     */
    boolean committed = false;

    // 绑定视图
    private void bindViews() {
        this.nameEditText = rootView.findViewById(R.id.edit_textmodel);
        this.cancelButton = rootView.findViewById(R.id.cancel_textmodel);
        this.commitButton = rootView.findViewById(R.id.commit_textmodel);

        // A null or empty message leaves the field as it was inflated.
        if (!TextUtils.isEmpty(message)) {
            nameEditText.setText(message);
        }

        cancelButton.setOnClickListener(new ModelNameCancelListener(this));
        commitButton.setOnClickListener(new ModelNameCommitListener(this));

        nameEditText.setOnFocusChangeListener(new ModelNameFocusListener(this));
    }

    public void setCallback(ModelNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getActivity is dereferenced directly, so the fragment must be attached when the dialog
        // is built.
        Activity hostActivity = getActivity();
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.fragment_edit_textmodel, null);
        bindViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setView(rootView);

        // No title and no AlertDialog buttons are set, so the layout's own views are the only
        // controls.
        return builder.create();
    }

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // committed is set by the commit and cancel buttons before dismiss; without it, every
        // destroy, rotation included, reports onCancel.
        if (callback != null && !committed) {
            callback.onCancel();
        }
    }
}
