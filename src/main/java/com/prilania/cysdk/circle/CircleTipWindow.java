/*
 * Runs a draggable floating circle that lets the user pick a native view or an H5 element on
 * screen and then opens an edit dialog or an "already defined" dialog for it. Construction adds a
 * zero-size mask window and a tags window through the WindowManager, and initCircleWindow adds the
 * circle itself. While the circle is dragged it moves, snapshots the decor views, and runs a
 * traversal that refills viewNodes; the mask is then laid over the last node, or the WebView's JS
 * is asked to hover. On release, a short tap triggers a click. A drag without a target hands
 * control to CircleManager, and a drag with a target rebuilds the nodes and starts an async
 * CheckWidgetHasDefined task. The gesture state, the views snapshot, curViewRect and the WebView
 * origin are shared across these steps and reset on each release.
 */
package com.prilania.cysdk.circle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.beans.EleCircleParam;
import com.prilania.cysdk.beans.TagStore;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.SlideViewHelper;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.collection.ViewNodeHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 光圈绘制窗
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class CircleTipWindow extends PartFrameLayout {

    /**
     * Cleared before every traversal and read right after it, so the traversal callbacks built in
     * the constructor are what fill it; the move pass uses its last entry and the release pass its
     * first.
     */
    private List<ViewNode> viewNodes;
    /**
     * Snapshot of decor views taken on ACTION_DOWN, reused by every move search in the same
     * gesture, reversed in place on release and then dropped.
     */
    private View[] views;
    private ViewNode lastViewNode = null;
    /**
     * Non-null only while a drag has found a target; this decides which release branch runs.
     */
    private Rect curViewRect;
    /**
     * Drag threshold of 4dp; for example, at density 3 it is 12 px, so a 10 px wobble still counts
     * as a tap.
     */
    private int distance;
    /**
     * Static and overwritten by every init; CircleUseHelperFrameLayout reads it to place its
     * arrow.
     */
    static int dp_48;
    /**
     * Pixel tolerance used by checkRect for each dimension.
     */
    private final int defaultTipLimit = 10;
    private View curWebView;
    /**
     * Global origin of the hovered WebView, used to turn raw touch points into WebView-relative
     * ones.
     */
    private int curWebViewLeft;
    private int curWebViewTop;
    private float up_rawY;
    /**
     * Finger position inside the circle at press time, so relocation keeps the same grip point.
     */
    private float evt_X, evt_Y;
    private float start_rawX, start_rawY;
    private float move_rawX, move_rawY;
    private float up_rawX;
    private boolean mouseisOnScreen;
    private boolean viewFound;
    /**
     * Raw point of the last move that ran a search; stays null until then.
     */
    private Point point;
    private PartFrameLayout circleBaseLayout;
    private boolean isShowPartLayout;
    private Rect tmp_rect;
    private TagsWindow tagsWindow;
    private int type;
    private Comparator comparByAdapterView;
    private TraverseViewNode checkViewMove;
    private TraverseViewNode checkViewUP;
    private Runnable checkSelectedLineOrCol;
    private WindowManager mWindowManager;
    /**
     * Last mask size, kept apart from the layout params because a release zeroes the params width.
     */
    private int curViewWidth;
    private int curViewHeight;

    @SuppressLint("RtlHardcoded")
    public CircleTipWindow(Context ctx) {
        // type starts as TYPE_TOAST, and init may change it before any window is added.
        super(ctx);
        type = WindowManager.LayoutParams.TYPE_TOAST;
        mouseisOnScreen = false;
        point = null;
        isShowPartLayout = false;
        tmp_rect = new Rect();
        viewNodes = new ArrayList<>();
        viewFound = false;
        comparByAdapterView = new ComparateByAdapterView(this);
        checkViewMove = new CheckViewNodeMove(this);
        checkViewUP = new CheckViewNodeUP(this);
        checkSelectedLineOrCol = new CheckSelectedLineOrCol(this);
        // Must run after the fields above are set, because it adds windows using type and builds
        // helpers that use this window.
        init();
    }

    CircleManager getCircleManager() {
        return CircleManager.getInstance();
    }

    /**
     * 光圈窗初始化
     */
    public void init() {
        Drawable drawable = PackageHelper.getMipmapResVal("cy_center_circle");
        setBackgroundDrawable(drawable);
        // Application-context manager, used for the mask, for circle moves and for teardown.
        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        distance = AppHelper.dp2px(getContext(), 4);
        dp_48 = AppHelper.dp2px(getContext(), 48);
        // 4.4 以下无法使用 TYPE_TOAST 浮窗
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        addTagWindowAndBaseLayout();
        // Reached through performClick when a press is released without a drag.
        setOnClickListener(new CircleTipClickListener(this));
    }

    /**
     * 添加半层浮层和展示事件元素的浮层
     */
    private void addTagWindowAndBaseLayout() {
        circleBaseLayout = new PartFrameLayout(getContext());
        Drawable drawable = PackageHelper.getDrawableResVal("cydata_hit_view_bg");
        circleBaseLayout.setBackgroundDrawable(drawable);
        // The mask starts at 0x0 and is never touchable, so drags reach the circle and taps reach
        // the app; showMaskLayer later resizes it over the hovered view.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                0, 0,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.setTitle("MaskWindow:" + getContext().getPackageName());
        // Added at once but with zero size, so nothing shows until showMaskLayer sizes it.
        mWindowManager.addView(circleBaseLayout, layoutParams);

        tagsWindow = new TagsWindow(getContext());
        // The tags window uses the same window type as the mask and the circle.
        tagsWindow.setFloatType(type);
        tagsWindow.showTagsWindow();
        if (CYConfig.getInstance().isShowHistoryArea()) {
            tagsWindow.setTags(TagStore.getInstance().getEventInfos());
        }
    }

    /**
     * 光圈窗添加，有可能在resume后还调用，所以每次都做处理
     */
    public void initCircleWindow() {
        addCircleUseHelperFrame();
        // No parent means the circle was never added or was removed; otherwise it is only shown
        // again and raised.
        if (getParent() == null) {
            // This local shadows the point field. Its coordinates may be overwritten below, but
            // only for placing the window.
            Point point = CYConfig.getInstance().getPosition();
            WindowManager.LayoutParams layoutParams;
            Activity curAct = CircleManager.getInstance().getActivity();
            // A TYPE_PHONE window can only be added once overlay permission is granted; without it
            // a toast is shown and nothing is added.
            if (type == WindowManager.LayoutParams.TYPE_TOAST || CheckPermission.hasAlertWindowPermission()) {
                if (CYConfig.getInstance().isShowCircleInWindowCenter() || point.x < 0 || point.y < 0) {
                    // Centers the circle; for example, a width of 1080 and dp_48 of 144 give x =
                    // 468.
                    point.x = (CircleViewHelper.getWindowWidth() - dp_48) / 2;
                    point.y = (CircleViewHelper.getWindowHeight() - dp_48) / 2;
                }
                layoutParams = new WindowManager.LayoutParams(dp_48, dp_48,
                        type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.x = point.x;
                layoutParams.y = point.y;
                WindowManager winManager= (WindowManager) curAct.getApplication().getSystemService(Context.WINDOW_SERVICE);
                layoutParams.setTitle("AnchorWindow:" + getContext().getPackageName());
                winManager.addView(this, layoutParams);
            } else {
                Toast.makeText(curAct, "缺少 SYSTEM_ALERT_WINDOW 权限无法圈选, 请使用Android 4.4以上系统", Toast.LENGTH_SHORT).show();
            }
        } else {
            this.setVisibility(VISIBLE);
            tagsWindow.setVisibility(VISIBLE);
            this.bringToFront();
        }
    }

    private void addCircleUseHelperFrame() {
        if (CYConfig.getInstance().isShowCircleInWindowCenter()) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Local coordinates, so relocation can subtract the finger's offset inside the
                // circle.
                evt_X = event.getX();
                evt_Y = event.getY();
                start_rawX = event.getRawX();
                start_rawY = event.getRawY();
                move_rawX = event.getRawX();
                move_rawY = event.getRawY();
                mouseisOnScreen = true;
                // The same snapshot serves every move search in this gesture.
                views = DecorViewHelper.getCopyAreaComparDecorViews();
                tagsWindow.clearCircleTags();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mouseisOnScreen) {
                    move_rawX = event.getRawX();
                    move_rawY = event.getRawY();
                    // Compared with the press point, not the previous move, so once the threshold
                    // is crossed every later move relocates.
                    if (Math.abs(move_rawX - start_rawX) >= distance || Math.abs(move_rawY - start_rawY) >= distance) {
                        relocation();
                        Rect rect = new Rect();
                        this.getGlobalVisibleRect(rect);
                        // A search runs only once the moved circle no longer covers the point
                        // where the press began.
                        if (!rect.contains((int) start_rawX, (int) start_rawY)) {
                            point = new Point((int) move_rawX, (int) move_rawY);
                            checkAndFindOptimumView();
                        }
                        // Consumes the drag so the click listener does not fire.
                        res = true;
                    }
                }
                break;
            // A cancel is handled like a release, so the gesture state is reset either way.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                up_rawX = event.getRawX();
                up_rawY = event.getRawY();
                mouseisOnScreen = false;
                // The mask is hidden on every release, whatever the outcome.
                circleBaseLayout.setVisibility(GONE);
                // Zeroing the width makes the next showMaskLayer see changed params and re-add
                // the mask.
                circleBaseLayout.getLayoutParams().width = 0;
                // The circle's window top-left corner is stored, not the raw release point of the finger.
                WindowManager.LayoutParams circleParam = (WindowManager.LayoutParams) getLayoutParams();
                CYConfig.getInstance().savePoint(circleParam.x, circleParam.y);
                if (curViewRect == null) {
                    // Little movement and no target means a tap, which goes to
                    // CircleTipClickListener.
                    if (Math.abs(move_rawX - start_rawX) < distance
                            && Math.abs(move_rawY - start_rawY) < distance) {
                        performClick();
                    } else {
                        this.tagsWindow.setVisibility(CYConfig.getInstance().isShowHistoryArea() ? VISIBLE : GONE);
                        CircleManager.getInstance().findCurCircleViewNode();
                    }
                } else {
                    viewNodes.clear();
                    // Reversed in place so the release traversal visits the decor views in the
                    // opposite order to the move pass. The array is dropped at the end of the
                    // gesture, so this does not carry over.
                    reverse(views);
                    ViewNodeHelper.createViewNodeByHViewGroup(views, checkViewUP);
                    LogUtil.i("CheckViewNodeUP", "========================****=======viewNodes.size() = " + viewNodes.size());
                    if (viewNodes.size() > 0) {
                        // Taken before the sort below, so the sort changes only the order of the
                        // list handed on, not which node is checked.
                        ViewNode viewNode = viewNodes.get(0);
                        View view = viewNode.mView;
                        viewNode.getEventId();
                        LogUtil.i("CheckViewNodeUP", "========================****=======view = " + view + "-----viewnodeId = " + viewNode.getLimitTextId());
                        if (view instanceof WebView || SlideViewHelper.viewIsWebView(view)) {

                            // Coordinates are made relative to the WebView origin recorded during
                            // the last hover.
                            calljsHoverUP(view, up_rawX - curWebViewLeft, up_rawY - curWebViewTop);
                        } else {
                            Collections.sort(viewNodes, comparByAdapterView);
                            checkViewNodeAndShowEditWindow(viewNode);
                        }
                        clear();
                    } else {
                        CircleManager.getInstance().findCurCircleViewNode();
                    }
                    // Reset so the next gesture starts with no target.
                    curViewRect = null;
                    res = true;
                }
                views = null;
                // Cancels any pending row or column check scheduled by showMaskLayer.
                removeCallbacks(checkSelectedLineOrCol);
                break;
        }

        return res;
    }

    /**
     * 判断单个点选的时候， 某一个节点元素是否在events事件表中早点存在
     *
     * @param viewNode
     */

    public void checkViewNodeAndShowEditWindow(ViewNode viewNode) {
        // Builds request data from the node's index id and widget path, serializes it, and checks
        // it off the UI thread on the shared thread pool.
        EleCircleParam eleCircleParam = new EleCircleParam(this.getCircleManager().getActivity());
        eleCircleParam.setHowDO(1);
        viewNode.getEventId();
        eleCircleParam.setIndexid(viewNode.getLimitTextId());
        eleCircleParam.setWidgets(viewNode.getEventIdPath());
        new CheckWidgetHasDefined(this, "elem", viewNodes, viewNode.getLimitTextId()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, eleCircleParam.getData().toString());
    }

    /**
     * 判断H5选中的元素节点是否在events事件表中已经存在
     *
     * @param viewnodes 每一个事件单元节点
     */
    public void checkH5ViewNodeAndShowEditWindow(final List<ViewNode> viewnodes) {
        // The list must be non-empty, since its first node is used. The control value is an MD5
        // digest of the encoded last URL.
        this.circleBaseLayout.setVisibility(View.GONE);
        EleCircleParam eleCircleParam = new EleCircleParam(this.getCircleManager().getActivity());
        String control = DataDigest.msgDigestMD5(StringUitl.encodeStr(ConstFile.lastUrl));
        eleCircleParam.setControl(control);
        ViewNode viewNode = viewnodes.get(0);
        eleCircleParam.setHowDO(1);
        viewNode.getEventId();
        eleCircleParam.setIndexid(viewNode.getLimitTextId());
        eleCircleParam.setWidgets(viewNode.getEventIdPath());
        new CheckWidgetHasDefined(this, "elem", viewnodes, viewNode.getLimitTextId()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, eleCircleParam.getData().toString());
    }

    /**
     * 数组倒序
     *
     * @param objs
     */
    private void reverse(Object[] objs) {
        Object obj;
        // A null or short array is left as is; otherwise it is swapped end to end, for example
        // [a,b,c] becomes [c,b,a] with the middle fixed.
        if (objs == null || objs.length <= 1) {
            return;
        }
        for (int i = 0; i < objs.length / 2; i++) {
            obj = objs[i];
            objs[i] = objs[objs.length - i - 1];
            objs[objs.length - i - 1] = obj;
        }
    }

    /**
     * 显示选中节点的编辑窗口
     *
     * @param eventType 事件类型
     * @param viewnodes 此次选中编辑的节点数据
     * @param lineChartData 事件运营信息
     */
    public void showEditWindowDialog(final String eventType, final List<ViewNode> viewnodes, final String lineChartData) {
        // The circle is hidden before the dialog opens; isShowPartLayout is passed on to the
        // native edit dialog.
        setVisibility(View.GONE);
        EditWindowAq editWindowAq = new EditWindowAq();
        String pagename = DeviceHelper.getInstance().getActivityName();
        editWindowAq.initView(getCircleManager().getActivity(), viewnodes, pagename, eventType, this.isShowPartLayout, DeviceHelper.getInstance().getPackageName());
        editWindowAq.setLineChartData(lineChartData);
        showEditWindowDialog(editWindowAq, EditWindowAq.class.getName());
    }

    public void showH5ViewNodeEditWindowDialog(final String eventType, final List<ViewNode> viewnodes,  final String lineChartData) {
        setVisibility(View.GONE);
        EditWindowAq editWindowAq = new EditWindowAq();
        String pagename = DeviceHelper.getInstance().getActivityName();
        editWindowAq.initH5View(getCircleManager().getActivity(), viewnodes, pagename, eventType, DeviceHelper.getInstance().getPackageName());
        // Same flow as showEditWindowDialog, but the view is built with initH5View and marked as
        // H5.
        editWindowAq.setIsH5(true);
        editWindowAq.setLineChartData(lineChartData);
        showEditWindowDialog(editWindowAq, EditWindowAq.class.getName());
    }

    /**
     * 显示数据库存在相同的事件信息的对话框
     *
     * @param viewnodes 数据源：此次选中编辑的节点数据
     * @param definedEvents 已存在的事件信息
     * @param viewnodeId 事件id
     */
    public void showHasDefinedWindowDialog(List<ViewNode> viewnodes, JSONArray definedEvents, String viewnodeId) {
        // Hides the circle and shows the events that already match the selected nodes.
        setVisibility(View.GONE);

        ShowTargetWindow showTargetWindow = new ShowTargetWindow();
        showTargetWindow.setData(getCircleManager().getActivity(), definedEvents, viewnodes, viewnodeId);
        showEditWindowDialog(showTargetWindow, ShowTargetWindow.class.getName());
    }

    public void showPageHasDefinedWindowDialog(final String json, final String name, final String imgPath, final String control) {
        // Opens the page-level view of existing definitions, passing the page json, name, image
        // path and control.
        setVisibility(View.GONE);
        ShowPageTargetWindow showPageTargetWindow = new ShowPageTargetWindow();
        showPageTargetWindow.setData(getCircleManager().getActivity(), json, name, imgPath, control, true);
        showEditWindowDialog(showPageTargetWindow, ShowTargetWindow.class.getName());
    }

    /**
     * 重定位光圈按钮区域
     */
    private void relocation() {
        WindowManager.LayoutParams param = (WindowManager.LayoutParams) getLayoutParams();
        // The new window origin is the raw finger point minus the grip offset, clamped to the
        // container. For example, in portrait at 1080x1920 with a 144 px circle, x can be at most
        // 936, so a finger at 1050 with offset 20 gives 1030, which becomes 936.
        int x = (int) (move_rawX - evt_X);
        int y = (int) (move_rawY - evt_Y);
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        /** 窗口显示区域的几何宽度 */
        int container_width = CircleViewHelper.getWindowWidth();
        /** 窗口显示区域的几何高度 */
        int container_height = CircleViewHelper.getWindowHeight();

        int max_Y_X = container_width - getWidth();
        int max_X_Y = container_height - getHeight();
        // In portrait, x is bounded by width and y by height; in landscape the two bounds are
        // swapped.
        int max_X = isPortrait ? max_Y_X : max_X_Y;
        if (x > max_X) x = max_X;
        max_Y_X = container_width - getWidth();
        max_X_Y = container_height - getHeight();
        max_Y_X = isPortrait ? max_X_Y : max_Y_X;
        if (y > max_Y_X) y = max_Y_X;

        // Clamps y again in case the computed maximum was negative.
        if (y < 0) y = 0;
        param.x = x;
        param.y = y;
        mWindowManager.updateViewLayout(this, param);
    }

    /**
     * 比较两个矩形大小
     *
     * @param rect1
     * @param rect2
     * @return 是否相同
     */
    public boolean checkRect(Rect rect1, Rect rect2) {
        // True only when rect1 contains rect2 and each side is less than 10 px larger; for
        // example, 100x100 around 95x92 passes, but around 89x95 fails.
        if (rect1.contains(rect2) && rect1.width() - rect2.width() < defaultTipLimit && rect1.height() - rect2.height() < defaultTipLimit)
            return true;
        else
            return false;
    }

    public boolean checkRectInRect(Rect rect1, Rect rect2) {
        // Plain containment, with no size tolerance.
        if (rect1.contains(rect2)) return true;
        else
            return false;
    }

    /**
     * 检测移动click位置的view节点， 比较并寻找可选择的最高优先级的contentView或者 可显示选区的阴影图层
     */
    private void checkAndFindOptimumView() {
        // Resets all per-search state so stale nodes from the previous move cannot be picked.
        lastViewNode = null;
        curViewRect = null;
        viewNodes.clear();
        viewFound = false;
        ViewNodeHelper.createViewNodeByHViewGroup(views, checkViewMove);
        showMaskLayer();
    }

    /**
     * 显示可选择最高优先级viewrect的maskLayer
     */
    private void showMaskLayer() {
        if (viewNodes.size() > 0) {
            // The last collected node is the hover target, while the release pass uses the first.
            lastViewNode = viewNodes.get(viewNodes.size() - 1);
            curViewRect = new Rect();
            AppHelper.getViewAreaInGlobal(lastViewNode.mView, curViewRect,lastViewNode.locationIsOrigin);
        } else {
            // Nothing under the finger: the mask is hidden, its width zeroed so the next target
            // re-adds it, pending work is cleared, and any JS hover is cancelled.
            circleBaseLayout.setVisibility(GONE);
            circleBaseLayout.getLayoutParams().width = 0;
            clear();
            callJsCancelHover();
            return;
        }
        if (lastViewNode.mView instanceof WebView || SlideViewHelper.viewIsWebView(lastViewNode.mView)) {
            // The WebView origin is stored for the later JS release call and for
            // showH5NodePartLayout.
            curWebViewLeft = curViewRect.left;
            curWebViewTop = curViewRect.top;
            calljsHoverOn(lastViewNode.mView, move_rawX - curViewRect.left, move_rawY - curViewRect.top);
            curWebView = lastViewNode.mView;
        } else {
            WindowManager.LayoutParams param = (WindowManager.LayoutParams) circleBaseLayout.getLayoutParams();
            circleBaseLayout.setVisibility(isShowPartLayout ? View.GONE : View.VISIBLE);
            // The mask is touched only when the target rect changes. Hovering the same view across
            // moves therefore neither re-adds the mask nor reposts the delayed check.
            if (!(curViewRect.left == param.x
                    && curViewRect.top == param.y
                    && curViewRect.width() == param.width
                    && curViewRect.height() == param.height)) {
                param.width = curViewRect.width();
                param.height = curViewRect.height();
                param.x = curViewRect.left;
                param.y = curViewRect.top;
                mWindowManager.removeView(circleBaseLayout);
                mWindowManager.addView(circleBaseLayout, param);
                curViewWidth = curViewRect.width();
                curViewHeight = curViewRect.height();
                // Cancels any earlier scheduled check, so only the newest target's check can run.
                clear();
                if (lastViewNode.viewIsSlide && lastViewNode.viewIndexInViewGroup != -1) {
                    // For a sliding container with a known child index, checkSelectedLineOrCol
                    // runs after a 3-second hover.
                    CircleTipWindow.this.postDelayed(checkSelectedLineOrCol, 3000);
                }
            }
            if (isShowPartLayout) {
            }
        }
    }

    /**
     * h5 选择的半层区域布局
     *
     * @param json 节点信息
     */
    public void showH5NodePartLayout(String json) {
        LogUtil.i("", "=====================json = " + json);
        // A null or empty json does nothing. Otherwise x, y, w and h are parsed; a missing or bad field leaves the rest at 0.
        if (!StringUitl.isEmpty(json)) {
            // Reset so the mask is made visible just below.
            isShowPartLayout = false;
            int left = 0;
            int top = 0;
            int width = 0;
            int height = 0;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String x = jsonObject.optString("x");
                String y = jsonObject.optString("y");
                String w = jsonObject.optString("w");
                String h = jsonObject.optString("h");
                left = (int) Float.parseFloat(x);
                top = (int) Float.parseFloat(y);
                width = (int) Float.parseFloat(w);
                height = (int) Float.parseFloat(h);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            WindowManager.LayoutParams param = (WindowManager.LayoutParams) circleBaseLayout.getLayoutParams();
            circleBaseLayout.setVisibility(isShowPartLayout ? View.GONE : View.VISIBLE);
            // Converts from WebView units to pixels. Width and height are rounded but offsets are
            // truncated; at density 3, w 100 gives 300 and x 10 gives curWebViewLeft + 30.
            param.width = (int) (width * CircleViewHelper.getDensity() + 0.5);
            param.height = (int) (height * CircleViewHelper.getDensity() + 0.5);
            param.x = curWebViewLeft + (int) (left * CircleViewHelper.getDensity());
            param.y = curWebViewTop + (int) (top * CircleViewHelper.getDensity());
            LogUtil.i("", "=====================param = (" + param.width + " , " + param.height + " , " + param.x + " , " + param.y + ")");
            // The mask is removed and added again with the new params, the same way showMaskLayer
            // does it.
            mWindowManager.removeView(circleBaseLayout);
            mWindowManager.addView(circleBaseLayout, param);
            curViewWidth = param.width;
            curViewHeight = param.height;
        }

    }

    /**
     * showMaskLayer 的 反操作
     */
    private void clear() {
        // Cancels the delayed check, clears the tags and resets the part-layout flag; it does not
        // hide the mask.
        removeCallbacks(checkSelectedLineOrCol);
        tagsWindow.clearTags();
        isShowPartLayout = false;
    }

    private void clearCircleBaseLayout() {
        this.circleBaseLayout.setVisibility(GONE);
        mWindowManager.removeView(this.circleBaseLayout);
    }

    /**
     * 显示h5光标的位置
     *
     * @param x 相对于webView的坐标
     * @param y
     *
     */
    public void calljsHoverOn(View webView, float x, float y) {
        // Divides by density to turn physical pixels into WebView units; for example, 250 px at
        // density 2.5 becomes 100.
        float h5_x = x / CircleViewHelper.getDensity();
        float h5_y = y / CircleViewHelper.getDensity();
        AppHelper.callJSCircle(webView, "webviewJSbridge.getTargetElementForMove", h5_x, h5_y);
    }
    /**
     * 完成选择的webView位置
     * @param x 相对于webView的坐标
     * @param y
     */
    public void calljsHoverUP(View webView, float x, float y) {
        // Expects coordinates relative to the WebView origin recorded by showMaskLayer.
        float h5_x = x / CircleViewHelper.getDensity();
        float h5_y = y / CircleViewHelper.getDensity();
        AppHelper.callJSCircle(webView, "webviewJSbridge.getTargetElementForEnd", h5_x, h5_y);
    }

    public void callJsFindElementAtPoint(View webView) {
        // 进入H5 套圈圈，在这里回调cycenter_bridge.findElementAtPoint
        AppHelper.callJSCircle(webView, "cycenter_bridge.findElementAtPoint");
        // Remembered so a later callJsCancelHover targets this WebView.
        curWebView = webView;
    }

    public void callJsCancelHover() {
        // Sent only while a WebView is remembered, and cleared afterwards, so a cancel goes out
        // once per hover.
        if (curWebView != null) {
            AppHelper.callJSCircle(curWebView, "cycenter_bridge.cancelHover");
            curWebView = null;
        }
    }


    private static Method isVisibleToUserMethod;

    public static boolean checkViewIsVisibleToUser(View view) {
        try {
            // View.isVisibleToUser is looked up once by reflection and cached in a static; any
            // reflection failure returns false.
            if (isVisibleToUserMethod == null) {
                Class cls = Class.forName("android.view.View");
                isVisibleToUserMethod = cls.getDeclaredMethod("isVisibleToUser");
                isVisibleToUserMethod.setAccessible(true);
            }
            return (boolean) isVisibleToUserMethod.invoke(view);
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException e) {

        }
        return false;
    }

    private void showEditWindowDialog(DialogFragment dialog, String tag) {
        // Dialog display is delegated to CircleManager under the given tag.
        getCircleManager().showDialog(dialog, tag);
    }


    public void removeCircleUseHelper() {
    }

    public void destory() {
        // Detaches the circle, the mask and the tags window.
        mWindowManager.removeView(this);
        mWindowManager.removeView(this.circleBaseLayout);
        if (tagsWindow != null) {
            tagsWindow.clearCircleTags();
            mWindowManager.removeView(tagsWindow);
        }
    }

    public void setTags(List circleedAreas) {
        tagsWindow.setTags(circleedAreas);
    }

    public boolean mouseIsOnScreen() {
        return mouseisOnScreen;
    }

    public List<ViewNode> getViewNodes() {
        return viewNodes;
    }

    public Rect getCurViewRect() {
        return tmp_rect;
    }

    public Point getPoint() {
        // Null until a drag has moved the circle off its press point.
        return point;
    }

    public ViewNode getViewNode() {
        return lastViewNode;
    }

    public TagsWindow getTagsWindow() {
        return tagsWindow;
    }

    public Rect getPartLayoutRect() {
        // Position comes from the mask params and size from curViewWidth/curViewHeight, so the
        // rect survives a release that zeroed the params width.
        Rect tmp = new Rect();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) circleBaseLayout.getLayoutParams();
        tmp.left = lp.x;
        tmp.top = lp.y;
        tmp.right = lp.x + curViewWidth;
        tmp.bottom = lp.y + curViewHeight;
        return tmp;
    }
}
