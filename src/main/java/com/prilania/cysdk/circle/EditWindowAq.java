package com.prilania.cysdk.circle;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.collection.ViewNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈选编辑窗：显示选中的页面或元素及服务端的检查结果；关闭后恢复圈选光圈
 */
public class EditWindowAq extends DialogFragment {

    private Activity activity;
    private List<ViewNode> viewNodes = new ArrayList<>();
    private CircleAreaInfo pageEvent;
    private String pageName;
    private String eventType;
    private String domain;
    private String indexid;
    private boolean isShowPartLayout;
    private boolean isH5;
    private boolean isLastPage;
    private String lastPageName;
    private String lineChartData;
    private ShowTargetWindow showTargetWin;
    private ShowPageTargetWindow showPageTargetWin;
    private TextView tvResult;

    /** 元素：选中的节点、页面名、事件类型 */
    public void initView(Activity act, List<ViewNode> nodes, String pageName, String eventType, boolean isShowPartLayout, String domain) {
        this.activity = act;
        this.viewNodes = nodes == null ? new ArrayList<ViewNode>() : new ArrayList<>(nodes);
        this.pageName = pageName;
        this.eventType = eventType;
        this.isShowPartLayout = isShowPartLayout;
        this.domain = domain;
    }

    public void initData(Activity act, List nodes, String pageName, String eventType, boolean isShowPartLayout, String domain) {
        initView(act, nodes, pageName, eventType, isShowPartLayout, domain);
    }

    public void initH5View(Activity act, List<ViewNode> nodes, String pageName, String eventType, String domain) {
        initView(act, nodes, pageName, eventType, false, domain);
        isH5 = true;
    }

    /** 已定义元素上继续定义：indexid 为已有指标 */
    public void bindViewNodes(Activity act, List<ViewNode> nodes, String pageName, String indexid, boolean isShowPartLayout, String domain) {
        initView(act, nodes, pageName, "elem", isShowPartLayout, domain);
        this.indexid = indexid;
    }

    /** 页面：页面事件配置 */
    public void initData(CircleAreaInfo info, Activity act, String title) {
        this.pageEvent = info;
        this.activity = act;
        this.eventType = "page";
        this.pageName = info.attrs == null ? null : info.attrs.path;
        this.domain = info.attrs == null ? null : info.attrs.domain;
    }

    public void init(CircleAreaInfo info, Activity act, String title) {
        initData(info, act, title);
    }

    public void bindPageEvent(CircleAreaInfo info, Activity act, String title) {
        initData(info, act, title);
    }

    public void setLastPageData(boolean isLastPage, String lastPageName) {
        this.isLastPage = isLastPage;
        this.lastPageName = lastPageName;
    }

    public void setIsH5(boolean isH5) {
        this.isH5 = isH5;
    }

    public void setLineChartData(String data) {
        this.lineChartData = data;
        if (tvResult != null) {
            tvResult.setText(data);
        }
    }

    public void setShowTargetWin(ShowTargetWindow win) {
        this.showTargetWin = win;
    }

    public void setShowPageTargetWin(ShowPageTargetWindow win) {
        this.showPageTargetWin = win;
    }

    public String getEventType() {
        return eventType;
    }

    public List<ViewNode> getViewNodes() {
        return viewNodes;
    }

    /** 保存结果：200 为成功 */
    public void doSaveResult(Pair result) {
        boolean ok = result != null && Integer.valueOf(200).equals(result.first);
        Toast.makeText(activity, ok ? "保存成功" : "保存失败，请稍后", Toast.LENGTH_SHORT).show();
        if (ok) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new PCircleKeyListenerAr(this));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(getActivity());
        StringBuilder title = new StringBuilder("page".equals(eventType) ? "圈选页面：" : "圈选元素：");
        title.append(isLastPage ? lastPageName : pageName);
        if (!viewNodes.isEmpty()) {
            ViewNode node = viewNodes.get(0);
            title.append("\n").append(node.getXPath()).append(node.getContent() == null ? "" : " " + node.getContent());
        }
        if (indexid != null) {
            title.append("\n指标ID：").append(indexid);
        }
        tvTitle.setText(title);
        root.addView(tvTitle);
        tvResult = new TextView(getActivity());
        tvResult.setText(lineChartData);
        root.addView(tvResult);
        Button btnCancel = new Button(getActivity());
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new CancelEditWindow(this));
        root.addView(btnCancel);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (showTargetWin != null && showTargetWin.getDialog() != null) {
            showTargetWin.dismiss();
        }
        if (showPageTargetWin != null && showPageTargetWin.getDialog() != null) {
            showPageTargetWin.dismiss();
        }
        CircleManager.getInstance().showCircleTipWindow();
    }
}
