/*
 * Gives each activity built on it a shared frame: a common title bar plus a container into which
 * the subclass layout is inflated. onCreate fixes the order: base container, title click wiring,
 * subclass content, then the subclass initView hook, so initView can find both its own views and
 * the title. setTitleStyle maps one of the style constants onto initImage or initImageText. A
 * progress dialog is created on first use by showProgress and dismissed on destroy.
 */
package com.lorreno.demo.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorreno.demo.R;
import com.lorreno.demo.business.helper.TaskPoolHelper;
import com.lorreno.demo.widget.CommonTitle;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; showProgress and setupContentView use it, so both depend on
     * onCreate having run.
     */
    protected FragmentActivity context;
    private ProgressDialog progressDialog;
    private String TAG = "BaseDialogFragment";
    //标题的不同类型
    protected static final int NO_TITLE = -1;
    protected static final int LEFT_NONE_RIGHT_NONE = 1;
    protected static final int LEFT_IMAGE_RIGHT_NONE = 2;
    protected static final int LEFT_IMAGE_RIGHT_TEXT = 3;
    protected static final int LEFT_IMAGE_RIGHT_IMAGE = 4;

    private View contentView;
    private int leftStrId = -1;
    private int rightStrId = -1;
    private CommonTitle commonTitle;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The tag becomes the concrete subclass name, so showLog output names the real screen.
        TAG = getClass().getSimpleName();
        setContentView(R.layout.base_activity_container);
        initBaseTitle();
        setupContentView();
        initView();
    }

    private void setupContentView() {
        FrameLayout view = (FrameLayout) findViewById(R.id.contentFl);
        // A layout id of 0 means the subclass adds no content, leaving the container empty.
        if (0 != this.getLayoutId()) {
            contentView = View.inflate(context, this.getLayoutId(), null);
            view.addView(contentView);
        }

    }

    /**
     * left is an image resource, and 0 or -1 falls back to the default back selector. right is
     * read as a text resource for LEFT_IMAGE_RIGHT_TEXT and as an image for
     * LEFT_IMAGE_RIGHT_IMAGE. A style matching no constant changes nothing.
     */
    public void setTitleStyle(int style, int left, int right, int title) {
        if (left == 0 || left == -1) {
            left = R.drawable.select_title_back;
        }

        switch (style) {
            case NO_TITLE:  //没有标题
                noTitle();
                break;
            case LEFT_NONE_RIGHT_NONE:  //左右无控件，只有标题
                initImageText(0, 0, title);
                break;
            case LEFT_IMAGE_RIGHT_NONE:  //左侧有返回按钮
                initImageText(left, 0, title);
                break;
            case LEFT_IMAGE_RIGHT_TEXT: //左侧返回右侧有操作
                initImageText(left, right, title);
                break;
            case LEFT_IMAGE_RIGHT_IMAGE:
                initImage(left, right, title);
                break;
        }

    }

    private void initBaseTitle() {
        commonTitle = (CommonTitle) findViewById(R.id.title);
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onCommonTitleClick(int id) {
                // Left image and left text both act as back, right image and right text both as
                // the right action; other ids are ignored.
                switch (id) {
                    case CommonTitle.ID_LEFT:
                    case CommonTitle.ID_LEFT_TV:
                        onBackClick();
                        break;
                    case CommonTitle.ID_RIGHT:
                    case CommonTitle.ID_RIGHT_TV:
                        onRightClick();
                        break;

                }
            }
        });
    }

    protected void onRightClick() {
        //子类需要时重写即可
    }

    /**
     * The default back action just closes the screen; subclasses override it to intercept back.
     */
    protected void onBackClick() {
        finish();
    }

    // 无配置
    public void noTitle() {
        commonTitle.noTitle();
    }

    //左右为图片
    public void initImage(int backResId, int rightStrId, int strId) {

            commonTitle.setLeftImage(backResId);

            commonTitle.setRightImage(rightStrId);

            commonTitle.setTitleText(strId);

    }

    //左侧图片右侧文字
    public void initImageText(int backResId, int rightStrId, int strId) {

            commonTitle.setLeftImage(backResId);

            commonTitle.setRightText(rightStrId);

            commonTitle.setTitleText(strId);

    }

    protected void showLog(String msg) {
        Log.e(TAG, msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected CommonTitle getCommonTitle() {
        return commonTitle;
    }

    protected void showProgress(String... msg) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
        }
        // While the dialog is already up, a new call neither changes its message nor shows it
        // again. With no argument the default loading text is used, otherwise the first argument.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(msg != null && msg.length > 0 ? msg[0] : "加载中...");
            // A finishing activity is not given a new dialog window.
            if (!context.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity; clearTask runs whenever
        // any subclass is destroyed.
        hideProgress();
        TaskPoolHelper.clearTask();
    }
}
