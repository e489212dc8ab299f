/*
 * Dialog fragment where the user names a circled page or element as a metric and saves it. Callers
 * first set its state through an element init method (a node list) or a page init method (a
 * CircleAreaInfo), plus the optional setters, and then show it. onCreateView builds the title, the
 * name field and the save and cancel buttons from that state. Saving builds a page or element
 * parameter with a JPEG screenshot and hands it to SaveTargetTask. doSaveResult turns a status
 * pair into a toast. Each dismissal closes any linked target windows and brings back the circle
 * tip window through the CircleManager singleton.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.beans.EleCircleParam;
import com.prilania.cysdk.beans.PageCircleParam;
import com.prilania.cysdk.beans.PageOrEleParam;
import com.prilania.cysdk.beans.Strategy;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.StringUitl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈选编辑窗：为选中的页面或元素输入指标名称并保存（SaveTargetTask）；关闭后恢复圈选光圈
 */
public class EditWindowAq extends DialogFragment {

    private Activity activity;
    private List<ViewNode> viewNodes = new ArrayList<>();
    private String pageName;
    /**
     * The value "page" selects the page branch in saveTarget and the page title prefix; any other
     * value is treated as an element event type.
     */
    private String eventType;
    private boolean isH5;
    /**
     * When true, the title shows lastPageName instead of pageName, and a page save passes this
     * flag to setSavePage.
     */
    private boolean isLastPage;
    private String lastPageName;
    private String lineChartData;
    private ShowTargetWindow showTargetWin;
    private ShowPageTargetWindow showPageTargetWin;
    /**
     * Created in onCreateView, so saveTarget must only run after the view exists.
     */
    private EditText etName;

    /** 元素：选中的节点、页面名、事件类型 */
    public void initView(Activity act, List<ViewNode> nodes, String pageName, String eventType, boolean isShowPartLayout, String domain) {
        this.activity = act;
        // Copying keeps later changes to the caller's list out of this dialog, and a null list
        // becomes an empty one, so the field is never null.
        this.viewNodes = nodes == null ? new ArrayList<ViewNode>() : new ArrayList<>(nodes);
        this.pageName = pageName;
        this.eventType = eventType;
    }

    /**
     * Same as initView; the raw list is passed through without type checks.
     */
    public void initData(Activity act, List nodes, String pageName, String eventType, boolean isShowPartLayout, String domain) {
        initView(act, nodes, pageName, eventType, isShowPartLayout, domain);
    }

    public void initH5View(Activity act, List<ViewNode> nodes, String pageName, String eventType, String domain) {
        initView(act, nodes, pageName, eventType, false, domain);
        // saveTarget reads isH5 only on the page path; elements use each node's own isH5 flag
        // instead.
        isH5 = true;
    }

    /** 已定义元素上继续定义 */
    public void bindViewNodes(Activity act, List<ViewNode> nodes, String pageName, String eventType, boolean isShowPartLayout, String domain) {
        initView(act, nodes, pageName, eventType, isShowPartLayout, domain);
    }

    /** 页面：页面事件配置 */
    public void initData(CircleAreaInfo info, Activity act, String title) {
        this.activity = act;
        // The fixed "page" type sends both saveTarget and the title to the page branch.
        this.eventType = "page";
        // A CircleAreaInfo without attrs leaves pageName null.
        this.pageName = info.attrs == null ? null : info.attrs.path;
    }

    /**
     * init and bindPageEvent are aliases for the page initData.
     */
    public void init(CircleAreaInfo info, Activity act, String title) {
        initData(info, act, title);
    }

    public void bindPageEvent(CircleAreaInfo info, Activity act, String title) {
        initData(info, act, title);
    }

    /**
     * Call this before the dialog is shown, because onCreateView reads both values when it builds
     * the title.
     */
    public void setLastPageData(boolean isLastPage, String lastPageName) {
        this.isLastPage = isLastPage;
        this.lastPageName = lastPageName;
    }

    public void setIsH5(boolean isH5) {
        this.isH5 = isH5;
    }

    /** 圈选检查的应答（折线图数据），随编辑窗保留 */
    public void setLineChartData(String data) {
        this.lineChartData = data;
    }

    public void setShowTargetWin(ShowTargetWindow win) {
        this.showTargetWin = win;
    }

    public void setShowPageTargetWin(ShowPageTargetWindow win) {
        this.showPageTargetWin = win;
    }

    /** 保存：名称为空时不提交；页面与元素各自的参数交给 SaveTargetTask 上传 */
    void saveTarget() {
        // Trimming makes a name of only spaces count as empty, so the prompt toast is shown
        // instead of a save.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "请输入指标名称", Toast.LENGTH_SHORT).show();
            return;
        }
        PageOrEleParam param;
        View shot;
        String imageName;
        String saveUrl;
        // For example, eventType "page" takes this branch, while "click" or any other type goes to
        // the element branch.
        if ("page".equals(eventType)) {
            PageCircleParam page = new PageCircleParam(activity);
            page.setSavePage(isLastPage);
            // The last loaded URL is attached only for H5 pages, and only when it is non-empty.
            if (isH5 && !StringUitl.isEmpty(ConstFile.lastUrl)) {
                page.setControl(ConstFile.lastUrl);
            }
            param = page;
            // A page save captures the whole decor view and names the image by the MD5 of
            // pageName.
            shot = activity.getWindow().getDecorView();
            imageName = DataDigest.msgDigestMD5(pageName);
            saveUrl = "selectPageSave";
        } else {
            // Element mode needs at least one node and uses only the first.
            ViewNode viewNode = viewNodes.get(0);
            viewNode.getEventId();
            EleCircleParam ele = new EleCircleParam(activity);
            if (viewNode.isH5) {
                // An H5 element identifies its page by the MD5 of the encoded last URL.
                ele.setControl(DataDigest.msgDigestMD5(StringUitl.encodeStr(ConstFile.lastUrl)));
            }
            ele.type = eventType;
            ele.setIndexid(viewNode.getLimitTextId());
            ele.setWidgets(viewNode.getEventIdPath());
            Strategy strategy = new Strategy();
            strategy.setValue(viewNode.content);
            ele.setStrategy(strategy);
            param = ele;
            // An element save captures the element's own view and names the image by its limited
            // text id.
            shot = viewNode.mView;
            imageName = viewNode.getLimitTextId();
            saveUrl = "selectEventSave";
        }
        param.setName(name);
        byte[] jpeg = jpeg(shot);
        // A view with no size gives no bytes, and the parameter is then saved without an image.
        if (jpeg != null) {
            param.getImages().put("image", jpeg);
        }
        new SaveTargetTask(this, imageName, saveUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /** 元素或页面窗口的截图（JPEG），随保存上传；未布局的视图没有截图 */
    private static byte[] jpeg(View v) {
        // A view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so such views give null.
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // The white fill keeps transparent areas from turning black, because JPEG drops the alpha
        // channel.
        bmp.eraseColor(Color.WHITE);
        v.draw(new Canvas(bmp));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The bitmap is freed after compression, since only the encoded bytes are kept.
        bmp.recycle();
        return out.toByteArray();
    }

    /** 保存结果：200 为成功 */
    public void doSaveResult(Pair result) {
        // Only a pair whose first value equals Integer 200 counts as success. A null result,
        // another code or a non-Integer first value all fail, and the dialog then stays open.
        boolean ok = result != null && Integer.valueOf(200).equals(result.first);
        Toast.makeText(activity, ok ? "保存成功" : "保存失败，请稍后", Toast.LENGTH_SHORT).show();
        if (ok) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(new EditWindowBackKeyListener(this));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(inflater.getContext());
        StringBuilder title = new StringBuilder("page".equals(eventType) ? "圈选页面：" : "圈选元素：");
        title.append(isLastPage ? lastPageName : pageName);
        // Page dialogs have no nodes, so only element dialogs add the node's XPath and, when it is
        // not null, its content.
        if (!viewNodes.isEmpty()) {
            ViewNode node = viewNodes.get(0);
            title.append("\n").append(node.getXPath()).append(node.getContent() == null ? "" : " " + node.getContent());
        }
        tvTitle.setText(title);
        root.addView(tvTitle);
        etName = new EditText(inflater.getContext());
        etName.setHint("请输入指标名称");
        root.addView(etName);
        Button btnSave = new Button(getActivity());
        btnSave.setText("保存");
        btnSave.setOnClickListener(new SaveTargetClickListener(this));
        root.addView(btnSave);
        Button btnCancel = new Button(getActivity());
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new CancelEditWindow(this));
        root.addView(btnCancel);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each linked window is closed only while it still has a dialog.
        if (showTargetWin != null && showTargetWin.getDialog() != null) {
            showTargetWin.dismiss();
        }
        if (showPageTargetWin != null && showPageTargetWin.getDialog() != null) {
            showPageTargetWin.dismiss();
        }
        // Runs after each dismissal, whether or not a save happened.
        CircleManager.getInstance().showCircleTipWindow();
    }
}
