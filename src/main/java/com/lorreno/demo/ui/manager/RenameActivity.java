/*
 * Lets the user rename a device: the current name from the intent pre-fills the field, and the
 * title bar's right button validates the input and asks for confirmation in a CommonDialog.
 * Confirming posts the new name with the device id. On success, the new name is returned to the
 * calling screen under newName and the activity finishes.
 */
package com.lorreno.demo.ui.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.StatustBean;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.manager.dialog.CommonDialog;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.ForemanMobclickAgent;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;

public class RenameActivity extends BaseActivity {

    private EditText etDeviceName;
    private CommonDialog dialog;
    private String name, newName;
    private int id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rename;
    }

    @Override
    protected void initView() {
        findIds();

        initIntentData();
    }

    //控件初始化
    private void findIds() {
        etDeviceName = (EditText) findViewById(R.id.etDeviceName);

        setTitleStyle(LEFT_IMAGE_RIGHT_TEXT, 0, R.string.save, R.string.rename_title);

        ImageView ivEditclose = (ImageView) findViewById(R.id.ivEditclose);
        ivEditclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the text; saving an empty field is then rejected by
                // showRenameDialog.
                etDeviceName.setText("");
            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        showRenameDialog();
    }

    //初始化传递过来的参数
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
            id = intent.getIntExtra("id", -1);
            if (!TextUtils.isEmpty(name)) {
                etDeviceName.setText(name);
            } else {
                // A missing name becomes an empty string, so the equals check in showRenameDialog
                // has a non-null receiver whenever an intent was present.
                name = "";
            }
        }
    }

    //展示重命名弹出框
    private void showRenameDialog() {
        newName = etDeviceName.getText().toString();
        // Only spaces are stripped for this check, so three spaces give an empty string and are
        // rejected, while other whitespace counts as text.
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.replace(" ", ""))) {
            showLog("输入名称为空");

        } else if (name.equals(newName)) {
            showLog("设备名称与原名称相同");
        } else {
            // The dialog is kept in a field because the request callbacks in renameDevice dismiss
            // it on both success and failure.
            dialog = CommonDialog.getInstance();
            dialog.setupTitleContent(R.string.confirm_update_title, R.string.confirm_update_content);
            dialog.setCallback(new CommonDialog.CommonDialogCallback() {
                @Override
                public void onConfirm() {
                    //确定重命名
                    renameDevice();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.onShow(context);
        }
    }

    //确定重命名
    private void renameDevice() {
        ForemanMobclickAgent.onEvent(context, "021310001", "129260007", context);
        // The name is passed through HttpUtil.prepareParams together with the id before it goes
        // into the form body.
        String params = HttpUtil.prepareParams(newName, String.valueOf(id));
        HttpUtil.sendPost(context, Constant.RENAME, "deviceName=" + params + "&id=" + id,
                new BaseObjectHttpCallback<StatustBean>(StatustBean.class) {
                    @Override
                    protected void onSuccessCallback(StatustBean object) {
                        Log.d("DeviceSetActivity", "object.status:" + object.status);
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        setNewNameResult();
                    }

                    @Override
                    protected void onFailureCallback(String toast) {
                        dialog.dismiss();
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //设置上个界面的结果
    private void setNewNameResult() {
        // The caller reads only the newName extra, in DeviceSetActivity.onActivityResult under its
        // rename request code.
        Intent intent = new Intent(context, DeviceSetActivity.class);
        intent.putExtra("newName", newName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
