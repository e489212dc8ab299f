/*
 * Shows a full-screen dialog describing a page-level target that is already defined: its rule
 * name, its control name and a screenshot loaded in the background. One of the setData overloads
 * must run before the view is created, because onCreateView checks whether pageTarget is null to
 * choose between the normal layout and an error toast. The "continue" button opens an EditWindowAq
 * through CircleManager. That window is filled with the page event found in TagStore for the
 * current activity and with the chart data passed to setData. Dismissing the dialog asks
 * CircleManager to show its circle tip window again.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.beans.DefinedPageTarget;
import com.prilania.cysdk.beans.TagStore;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.listener.DownLoadImage;

import java.util.List;

public class ShowPageTargetWindow extends DialogFragment implements View.OnClickListener {

    private Context mCtx;
    private DefinedPageTarget pageTarget;

    private Button btn_continue_define;

    private TextView tv_rule_name;
    private TextView page_control_name;
    private ImageView page_screenshot;

    private LinearLayout cancel;

    private boolean isChecking = false;

    private int level = -1;
    private boolean charOpen = false;

    private String content;
    private String indexid;
    private String data;

    private List<ViewNode> viewNodes;


    // Empty constructor is required for DialogFragment
    // Make sure not to add arguments to the constructor
    public ShowPageTargetWindow() {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Pan mode moves the window when the soft keyboard opens instead of resizing the layout.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().getDecorView()
                .setTag("DO_NOT_DRAW");
        dialog.getWindow();
        return dialog;
    }

    /**
     * Each call replaces pageTarget with a new DefinedPageTarget, and the h5 flag is left at its
     * default. The context must be an Activity, because showEditWindow casts it.
     */
    public void setData(Context ctx, String data, String pageName, String imgPath, String controlName, boolean level_1) {
        this.mCtx = ctx;
        pageTarget = new DefinedPageTarget();
        pageTarget.setControlName(controlName);
        pageTarget.setImagePath(imgPath);
        pageTarget.setName(pageName);
        this.data = data;
    }


    /**
     * Same as the overload above, but it also records whether the target is an H5 page.
     */
    public void setData(Context ctx, String data, String pageName, String imgPath, String controlName, boolean level_1, boolean h5) {
        this.mCtx = ctx;
        pageTarget = new DefinedPageTarget();
        pageTarget.setControlName(controlName);
        pageTarget.setImagePath(imgPath);
        pageTarget.setName(pageName);
        pageTarget.setH5(h5);
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = PackageHelper.inflateByResName("cydata_page_has_defined", container, false);
        View view;

        // Without setData there is nothing to show, so the inflated layout is returned without the
        // root panel, with only its back control wired up and a system error toast.
        if (pageTarget == null) {
            if (layout == null) {
                layout = new View(inflater.getContext());
            }
            cancel = (LinearLayout) layout.findViewById(PackageHelper.getIdResId("ll_cydata_main_back_page"));
            cancel.setOnClickListener(this);
            Toast.makeText(inflater.getContext(), " 系统异常，请稍后再试", Toast.LENGTH_SHORT).show();
            view = layout;
        } else {
            // initView must run before showData, because showData writes into the view fields that
            // initView looks up.
            initView(layout);

            showData();

            // In the normal case the inflated layout is wrapped in a CYCircleRootPanel built from
            // the stored context, not from the inflater's context.
            CYCircleRootPanel rootPanel = new CYCircleRootPanel(mCtx);
            view = rootPanel;
            rootPanel.addView(layout);


        }
        return view;
    }

    /**
     * Each label comes from a string resource template whose "{0}" is replaced by the target's
     * value. For example, the template "Rule: {0}" with the page name "Home" becomes "Rule: Home".
     * The screenshot is fetched asynchronously by DownLoadImage from the stored image path.
     */
    private void showData() {
        String tip = PackageHelper.getStringResVal("cydata_title_page_rule_name");
        tip = tip.replace("{0}", pageTarget.getName());
        tv_rule_name.setText(tip);


        tip = PackageHelper.getStringResVal("cydata_title_page_controller_name");
        tip = tip.replace("{0}", pageTarget.getControlName());
        page_control_name.setText(tip);


        DownLoadImage loadImg = new DownLoadImage(mCtx, page_screenshot, PackageHelper.getIdResId("iv_defined_icon"));
        loadImg.execute(pageTarget.getImagePath());


    }

    private void initView(View layout) {


        btn_continue_define = (Button) layout.findViewById(PackageHelper.getIdResId("btn_continue_define"));
        btn_continue_define.setOnClickListener(this);
        tv_rule_name = (TextView) layout.findViewById(PackageHelper.getIdResId("tv_define_rule_name"));
        page_control_name = (TextView) layout.findViewById(PackageHelper.getIdResId("tv_defined_page_controller_name"));
        page_screenshot = (ImageView) layout.findViewById(PackageHelper.getIdResId("iv_screenshot_defined_page"));


        cancel = (LinearLayout) layout.findViewById(PackageHelper.getIdResId("ll_cydata_main_back_page"));
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // View ids are resolved at runtime from resource names through PackageHelper, so the
        // clicked view's id is compared with those looked-up values.
        if (view.getId() == PackageHelper.getIdResId("ll_cydata_main_back_page")) {
            dismiss();
        } else if (view.getId() == PackageHelper.getIdResId("btn_continue_define")) {
            showEditWindow();
        }
    }

    private void showEditWindow() {
        EditWindowAq ew = new EditWindowAq();
        DeviceHelper deviceHelper = DeviceHelper.getInstance();


        Activity activity = (Activity) mCtx;
        // The page event is looked up by package name and by activity name with its suffix, taken
        // from the same activity.
        CircleAreaInfo cai = TagStore.getInstance().getPageEvent(deviceHelper.getPackageName(), deviceHelper.getActivityNameWithPs(activity), null);
        // When the stored event has an id, the edit window gets a clone rather than the instance
        // TagStore returned.
        if (cai.id != null) {
            cai = cai.clone();
        }
        if (activity != null) {
            // Marks the edit window as coming from an existing page definition and passes it the
            // page name before the event and chart data are bound.
            ew.setLastPageData(true, pageTarget.getName());
            ew.bindPageEvent(cai, activity, null);
            ew.setLineChartData(data);
            ew.setShowPageTargetWin(this);
            CircleManager.getInstance().showDialog(ew, EditWindowAq.class.getName());
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The tip window is shown again on every dismissal, whether it came from the back control
        // or from elsewhere.
        CircleManager ccm = CircleManager.getInstance();
        ccm.showCircleTipWindow();

    }

    //查询失败，继续显示原来的内容
    public void checkFail(String msgErr) {
        // Clears the in-progress flag so a later query can start, then shows a failure toast on
        // CircleManager's current activity; msgErr is not displayed.
        isChecking = false;
        Activity activity = CircleManager.getInstance().getActivity();
        Toast.makeText(activity, "查询失败，请稍后", Toast.LENGTH_SHORT).show();
    }
}
