/*
 * Shows a full-screen dialog that lists the element-level targets already defined for the selected
 * views, parsed from a JSON array in setData, with the target count in the title. The "continue"
 * button sends a query with howDO 2 and the stored indexid through CheckWidgetDataTask. The
 * isChecking flag blocks further queries until showEditWindowDialog or checkFail clears it.
 * showEditWindowDialog opens an EditWindowAq bound to the view nodes and the returned chart data,
 * while checkFail only shows a toast. Dismissing the dialog clears the target list and asks
 * CircleManager to show the circle tip window again.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.beans.EleCircleParam;
import com.prilania.cysdk.beans.Strategy;
import com.prilania.cysdk.beans.ViewNodeTarget;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.ViewNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTargetWindow extends DialogFragment implements View.OnClickListener {
    private Context mCtx;
    private List<ViewNodeTarget> targets;
    private List<ViewNode> viewNodes;
    private ViewNodeTargetAdapter adapter;
    private TextView tv_title;
    private ListView lv_defined_rules;
    private Button btn_continue_define;
    private LinearLayout back;


    /**
     * True from the moment a query is sent until showEditWindowDialog or checkFail runs.
     */
    private boolean isChecking = false;

    /**
     * level, charOpen and content are overwritten for each parsed entry, so after setData they
     * hold the values of the last strategy that had those keys.
     */
    private int level = -1;
    private boolean charOpen = false;

    private String content;
    private String indexid;

    // Empty constructor is required for DialogFragment
    // Make sure not to add arguments to the constructor
    public ShowTargetWindow() {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().getDecorView().setTag("DO_NOT_DRAW");
        dialog.getWindow();
        return dialog;
    }

    /**
     * setData must be called before the view is created. An entry is kept only when it has all of
     * "name", "image" and "strategy", so an array of three entries where one lacks "image" gives
     * two targets. A JSONException stops the loop but keeps the targets parsed up to that point.
     */
    public void setData(Context ctx, JSONArray array, List<ViewNode> viewNodes, String indexid) {
        this.viewNodes = viewNodes;
        this.indexid = indexid;
        mCtx = ctx;
        try {
            targets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ViewNodeTarget target = new ViewNodeTarget();
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("name") && obj.has("image") && obj.has("strategy")) {
                    if (obj.has("name"))
                        target.setName(obj.getString("name"));
                    if (obj.has("image"))
                        target.setImagePath(obj.getString("image"));
                    if (obj.has("indexid"))
                        target.setIndexid(obj.getString("indexid"));
                    if (obj.has("strategy")) {
                        Strategy strategy = new Strategy();
                        JSONObject tmp = obj.getJSONObject("strategy");
                        if (tmp.has("charopen")) {
                            // "1" gives true and any other integer gives false. A non-numeric
                            // value throws NumberFormatException, which the JSONException catch
                            // does not handle.
                            charOpen = Integer.parseInt(tmp.getString("charopen")) == 1;
                            strategy.setCharopen(charOpen);
                        }
                        if (tmp.has("value")) {
                            content = tmp.getString("value");
                            strategy.setValue(content);
                        }
                        if (tmp.has("level")) {
                            level = Integer.parseInt(tmp.getString("level"));
                            strategy.setLevel(level);
                        }
                        target.setStrategy(strategy);
                    }
                    targets.add(target);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = PackageHelper.inflateByResName("cydata_widget_has_defined", container, false);
        View view;
        // The list layout is built only when at least one target survived parsing. Otherwise the
        // bare layout is returned with a system error toast.
        if (targets != null && targets.size() > 0) {
            initView(layout);
            showTargets();
            String tip = "";
            tip = PackageHelper.getStringResVal("has_defined_targets");
            // For example, with two targets the "{0}" in the has_defined_targets template becomes
            // "2".
            tv_title.setText(tip.replace("{0}", "" + targets.size()));
            CYCircleRootPanel rootPanel = new CYCircleRootPanel(mCtx);
            view = rootPanel;
            rootPanel.addView(layout);
        } else {

            if (layout == null) {
                layout = new View(inflater.getContext());
            }
            back = (LinearLayout) layout.findViewById(PackageHelper.getIdResId("ll_cydata_main_back"));
            back.setOnClickListener(this);
            Toast.makeText(this.mCtx, " 系统异常，请稍后再试", Toast.LENGTH_SHORT).show();
            view = layout;
        }
        return view;
    }

    /**
     * The adapter is created and attached once; later calls only notify it that the shared targets
     * list has changed.
     */
    private void showTargets() {
        if (adapter == null) {
            adapter = new ViewNodeTargetAdapter(mCtx, targets, PackageHelper.getIdResId("iv_defined_icon"));
            lv_defined_rules.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View layout) {
        lv_defined_rules = (ListView) layout.findViewById(PackageHelper.getIdResId("lv_defined_rules"));
        btn_continue_define = (Button) layout.findViewById(PackageHelper.getIdResId("btn_continue_define"));
        back = (LinearLayout) layout.findViewById(PackageHelper.getIdResId("ll_cydata_main_back"));
        back.setOnClickListener(this);
        btn_continue_define.setOnClickListener(this);

        tv_title = (TextView) layout.findViewById(PackageHelper.getIdResId("tv_title"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == PackageHelper.getIdResId("ll_cydata_main_back")) {
            dismiss();
        } else if (view.getId() == PackageHelper.getIdResId("btn_continue_define")) {
            // The flag is set before the request starts, so further taps do nothing until the
            // query ends in showEditWindowDialog or checkFail.
            if (!isChecking) {//防止并发
                isChecking = true;
                checkLineCharDataByChange(indexid);
            }
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (targets != null) {
            // The list is cleared and dropped on dismissal. If the view is created again without a
            // new setData, it falls into the error branch.
            targets.clear();
            targets = null;
        }

        CircleManager ccm = CircleManager.getInstance();
        ccm.showCircleTipWindow();

    }


    /**
     * *****************************************查询折线图数据**********************************************
     */

    //选择圈事件，修改查询折线图数据
    private void checkLineCharDataByChange(String indexid) {
        // The parameter object is built from CircleManager's current activity. howDO is set to 2
        // and the given indexid is added before the object is turned into the JSON request body.
        EleCircleParam param = new EleCircleParam(CircleManager.getInstance().getActivity());

        param.setHowDO(2);
        param.setIndexid(indexid);

        CheckWidgetDataTask task = new CheckWidgetDataTask(this, viewNodes);
        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getData().toString());
    }

    /**
     * Clears the in-progress flag, then binds the view nodes to a new edit window using the
     * current activity name, the indexid, a false flag and the package name. It passes the chart
     * data and a back-reference to this dialog, and shows the window through CircleManager under
     * the EditWindowAq class name.
     */
    public void showEditWindowDialog(String indexid, List<ViewNode> viewNodes, String charData) {
        isChecking = false;
        EditWindowAq ew = new EditWindowAq();
        String actName = DeviceHelper.getInstance().getActivityName();
        ew.bindViewNodes(CircleManager.getInstance().getActivity(), viewNodes, actName, indexid, false, DeviceHelper.getInstance().getPackageName());
        ew.setLineChartData(charData);
        ew.setShowTargetWin(this);

        CircleManager ccm = CircleManager.getInstance();
        ccm.showDialog(ew, EditWindowAq.class.getName());
    }

    public void checkFail(String msgErr) {
        // Only the flag is reset and a toast shown; the dialog stays open with its current list,
        // and msgErr is not displayed.
        isChecking = false;
        Activity activity = CircleManager.getInstance().getActivity();
        Toast.makeText(activity, "查询失败，请稍后", Toast.LENGTH_SHORT).show();
    }

}
