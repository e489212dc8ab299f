/*
 * Walks an Android view tree one view at a time and builds, for each view, a node that records its
 * position path (xpath), a parent path, a chain of MD5 event-id segments and its display text.
 * checkViewNode drives the work for one node. It runs the TraverseViewNode traversability check
 * and the ignore-tag check, then caches the class name, finds the position in the parent, builds
 * the paths and reads the text. It hands qualifying nodes to TraverseViewNode, then recurses
 * depth-first into child views. The step order matters: the path needs mClassName and
 * curViewPositionInParent, so those two are computed first. Finished nodes later yield an Eventlog
 * or a JSON description of their on-screen area, and the class-name cache and SlideViewHelper's
 * RecyclerView state are static and shared by all nodes.
 */
package com.prilania.cysdk.collection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.cysdk.actions.NodeInfo;
import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.beans.Eventlog;
import com.prilania.cysdk.beans.ScreenshotParcelable;
import com.prilania.cysdk.beans.ViewTag;
import com.prilania.cysdk.circle.CircleViewHelper;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.ViewIdHelper;
import com.prilania.cysdk.utils.StringUitl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遍历当前Activity view 层下所有视图，生成对应 viewNode 结点, 并存储关键信息
 */
public class ViewNode {
    public ScreenshotParcelable parcel;
    public String content; // view 显示文本
    /**
     * viewNodeInfo writes the "index" key only once this is above -1, and hashCode includes it.
     */
    public int viewIndexInViewGroup = -1; // view 在 parent 容器中索引位置，初始化为无效值 -1
    public boolean hasIDKey = false;
    /**
     * Set by getCurViewPosInParent; for a list parent with a ViewTag, checkViewPath may remap it
     * through ViewTag.wrapPosition.
     */
    public int curViewPositionInParent; // view 在 交互容器中的索引位置
    /**
     * When set, viewNodeInfo drops the node if its area misses this rect, and otherwise clips the
     * reported area to it.
     */
    public Rect mRect;
    public int nodeType;
    public NodeInfo nodeInfo;
    public String parentPath; // 父节点路径
    public String rootPath; // 根节点路径
    public String xpath; // view 层级结构
    public String eventIdPath; // eventId 层级结构
    public String viewDesc; // 自定义的视图描述
    public String itemText; //AbsListView item 文本
    /**
     * ORed down the tree in checkCurViewChilds; when false and content is non-empty, viewNodeInfo
     * still marks the node as a container.
     */
    public boolean flag;

    public String h5NodeId;
    public String fallbackText;

    public boolean isH5 = false;
    public boolean isContainText;
    public String extraText;
    /**
     * Looked up on each call, so getEventLog reports whichever activity the listener holds at that
     * moment.
     */
    private ActivityLifecycleListener getActivityLifeListener(){
        return ActivityLifecycleListener.getInstance();
    }

    public View mView;
    /**
     * Takes 0, 1 or 2 as assigned in checkCurViewChilds, or the parent's value when no rule there
     * applies.
     */
    public int hasEvent;
    public boolean locationIsOrigin;

    /**
     * The loop index of this view among the parent's children; getCurViewPosInParent falls back to
     * it.
     */
    private int defPos; // 视图在父容器中的索引位置
    public boolean viewIsSlide; // 标记子视图与父容器是否是slide关系
    TraverseViewNode traverseViewNode;
    public String parentXPath;

    public ViewNode(){}

    /**
     * The parentXPath argument becomes this node's xpath, which checkViewPath then extends; the
     * parentXPath field itself is only set through setParentXPath.
     */
    public ViewNode(View targetView, int defPos, int curViewIndexInViewGroup, int hasEvent, boolean viewIsSlide, boolean locationIsOrigin, boolean flag, boolean hasIDKey,
                    String parentPath, String parentXPath, String rootPath,String eventIdPath, TraverseViewNode traverseViewNode){
        this.mView = targetView;
        this.viewIndexInViewGroup = curViewIndexInViewGroup;
        this.hasEvent = hasEvent;
        this.locationIsOrigin = locationIsOrigin;
        this.defPos = defPos; // 视图在父容器中的初始位置
        this.viewIsSlide = viewIsSlide; // 标记子视图与父容器是否是slide关系
        this.flag =flag;
        this.hasIDKey = hasIDKey;
        this.xpath = parentXPath;
        this.parentPath = parentPath;
        this.rootPath = rootPath;
        this.eventIdPath = eventIdPath;
        this.traverseViewNode = traverseViewNode;
    }

    public void setTraverseViewNode(TraverseViewNode traverseViewNode){
        this.traverseViewNode = traverseViewNode;
    }

    /**
     * Static and shared by all nodes, holding up to 100 classes; an evicted class is treated as
     * new and passed to SlideViewHelper.loadRecyClerView again.
     */
    @SuppressLint("NewApi")
    private static LruCache<Class, String> clazzNameCache = new LruCache<Class, String>(100);

    /**
     * Appends the MD5 of the full xpath plus "/", so each level adds one segment; e.g. "" becomes
     * "h1/" and a child then gives "h1/h2/".
     */
    private void checkEventIdPath(View targetView) {

        String hashXPath = DataDigest.msgDigestMD5(xpath);
        eventIdPath += hashXPath + "/";
    }

    /**
     * 检测 View 基本条件，遍历当前 view层树下所有视图
     */
    public void checkViewNode(){
        // 判断view可否遍历，不满足直接退出遍历
        if(!traverseViewNode.isTraversable(ViewNode.this)) return;
        // 视图 tag 配置为忽略时，不再进一步遍历
        if(viewTagIsIgnore()) return;
        // 缓存当前类名，并尝试加载 RecyclerView 相关信息
        cacheClassAndLoadRecyclerView();
        // 获取 view 在 parent 容器中的索引位置
        getCurViewPosInParent();
        // 检测并拼接界面view层级结构
        checkViewPath();
        // 获取并拼接 view 文本，视图描述
        checkViewDescript();
        // The node is registered only after its path and text are set; non-matching containers are
        // still recursed into, so they only shape their children's paths.
        if (curViewIsTextImageWebView()) {
            traverseViewNode.addViewNode(this);
        }
        // 查看当前view 是否是 webView 或其子类，不是则进一步递归遍历子视图
        if(!SlideViewHelper.viewIsWebView(mView)) checkCurViewChilds();
    }

    public String getParentXPath(){
        return this.parentXPath;
    }

    /**
     * Example: xpath "/A[0]/TextView[2]" with content "OK" hashes "/A[0]/TextView[2]_OK" for the
     * limited id; with empty content both ids hash the same string and are equal.
     */
    public void getEventId() {
        LogUtil.i("","=================================xpath="+this.xpath+"-------content="+this.content);
        // 带文本的 eventId 用于区分路径相同、文案不同的视图
        limitTextId = DataDigest.msgDigestMD5(xpath + (StringUitl.isEmpty(content) ? "" : "_" + content));
        unLimitTextId = DataDigest.msgDigestMD5(xpath);
    }

    public String limitTextId;// 由 xpath 和文本生成的eventId
    public String unLimitTextId;// 仅由 xpath 生成的eventId
    public String getLimitTextId() {
        return limitTextId;
    }

    public String getUnLimitTextId() {
        return unLimitTextId;
    }

    /**
     * Text priority: EditText hint, TextView text, then viewDesc for ImageView or WebView; after
     * that content description, then fallbackText; the result is then passed through
     * replaceSpecStr and subViewDesc.
     */
    private void checkViewDescript() {
        String _content = "";
        // EditText is tested before TextView because it extends TextView; swapping them would
        // record typed text instead of the hint.
        if (mView instanceof EditText) {
            CharSequence hint = ((EditText) mView).getHint();
            if (! TextUtils.isEmpty(hint)){
                _content =hint.toString();
            }
        } else if(mView instanceof TextView){
            if (((TextView) mView).getText()!= null){
                _content = ((TextView) mView).getText().toString();
            }
        }else if (mView instanceof ImageView && !TextUtils.isEmpty(viewDesc)){
            _content = viewDesc;
        }else if(mView instanceof WebView){
            _content = viewDesc;
        }else if(SlideViewHelper.viewIsWebView(mView)){
            LogUtil.i("","暂时不支持");
        }else if(mView instanceof ImageView){
        }

        if(TextUtils.isEmpty(_content) && mView.getContentDescription() != null){
            _content = mView.getContentDescription().toString();
        }
        if (TextUtils.isEmpty(_content) &&!TextUtils.isEmpty(fallbackText)){
            _content = fallbackText;
        }
        this.content = StringUitl.subViewDesc(StringUitl.replaceSpecStr(_content));
    }


    /**
     * 获取控件在整个屏幕中的位置
     * @param targetView ：目标控件
     * @return RectF  控件在屏幕中的矩形区域
     */
    public RectF calcViewScreenLocation(View targetView) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);

        return new RectF(
                location[0],
                location[1],
                location[0] + targetView.getWidth(),
                location[1] + targetView.getHeight()
        );
    }

    /**
     * Calls getEventId first so the ids match the current xpath and content; the coordinates
     * default to 0,0 when CYConfig.point is null.
     */
    public Eventlog getEventLog() {
        Eventlog event = new Eventlog();
        getEventId();
        event.setEventId(getLimitTextId());
        event.setEventX(CYConfig.point == null ? 0 : CYConfig.point[0]);
        event.setEventY(CYConfig.point == null ? 0 : CYConfig.point[1]);
        // The event's parent XPath field receives this node's parentPath, not the parentXPath
        // field.
        event.setParentXPath(parentPath);
        event.setViewTitle(content);
        event.setEventIdPath(getEventIdPath());
        event.setViewTypeName(AppHelper.getViewType(mView));
        String className = "";
        if (getActivityLifeListener().getActivity() != null){
            className = getActivityLifeListener().getActivity().getClass().getName();
        }
        event.setClassName(className);
        return event;
    }


    public String getParentPath() {
        return parentPath;
    }

    /**
     * Removes a single trailing slash: "a/b/" becomes "a/b", "a/b" is unchanged, and null or empty
     * gives "".
     */
    public String getEventIdPath() {
        String tmp = "";
        if (StringUitl.isEmpty(eventIdPath)) return tmp;
        int lastSlash = eventIdPath.lastIndexOf("/");
        tmp = lastSlash == eventIdPath.length() - 1 ? eventIdPath.substring(0, lastSlash) : eventIdPath;
        return tmp;
    }

    /** 检测当前view下所有子视图 */
    public void checkCurViewChilds() {
        if (!(mView instanceof ViewGroup)) return;
        ViewGroup curViewGroup = (ViewGroup) mView;
        boolean curViewIsPressed = curViewGroup.isPressed();
        boolean curViewIsClickable = curViewGroup.isClickable();
        for (int i = 0; i < curViewGroup.getChildCount(); i++) {
            View child = curViewGroup.getChildAt(i);
            int childHasEvent = hasEvent;
            if(child == null){
                return;
            }
            boolean childViewIsPressed = child.isPressed();
            boolean childViewIsClickable = child.isClickable();
            if (childViewIsPressed && childViewIsClickable) {
                childHasEvent = 2;
            } else if(childViewIsClickable){
                childHasEvent = 0;
            }else if (curViewIsPressed && curViewIsClickable) {
                // 子视图可点状态需要动态判断
                if(SlideViewHelper.ViewIsViewPager(curViewGroup)){
                    childHasEvent = i==((ViewPager)curViewGroup).getCurrentItem() ? 2:0;
                } else if (curViewGroup instanceof AbsListView){
                    // The touched row index is relative to the first visible row, so it lines up
                    // with the child index i; when reflection fails, -1 matches no child.
                    childHasEvent = checkMotionPosition2FirstVisiblePos((AbsListView) curViewGroup) ==i ? 2:0;
                }
            } else if (hasEvent > 0){
                if((child instanceof TextView && !TextUtils.isEmpty(((TextView) child).getText())) ||  child instanceof ImageView)
                    childHasEvent = 2;
                else
                    childHasEvent = 1;
            }
            // The child receives this node's finished paths to extend, and its slide flag stays
            // true below any list, pager or RecyclerView ancestor.
            ViewNode childNode = new ViewNode(child,i,viewIndexInViewGroup,childHasEvent, this.viewIsSlide || viewIsAbsListviewOrViewPager(mView),this.locationIsOrigin,flag||AppHelper.checkViewOrParentIsAbsListViewIsClickable(mView) ,hasIDKey,parentPath,xpath,rootPath,eventIdPath,traverseViewNode);
            // Records this node's own xpath as its parentXPath when AppHelper reports it (or its
            // list parent) as clickable.
            if(AppHelper.checkViewOrParentIsAbsListViewIsClickable(mView)){
                parentXPath = xpath;
            }
            childNode.setParentXPath(parentPath);
            // Children inherit viewDesc, so a nested ImageView or WebView can take its text from
            // an ancestor's description.
            childNode.viewDesc = viewDesc;
            childNode.checkViewNode();
        }
    }


    /**
     * Computed once on first use; later changes to content, xpath or index do not alter it.
     */
    private int mHashCode = -1;
    @Override
    public int hashCode() {
        if (mHashCode == -1) {
            int result = 17;
            result = 31 * result + ((content != null) ? content.hashCode() : 0);
            result = 31 * result + ((xpath != null) ? xpath.hashCode() : 0);
            result = 31 * result + viewIndexInViewGroup;
            this.mHashCode = result;
        }
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Two nodes are equal when their cached hashes match, which combine content, xpath and
        // index.
        return obj != null && obj instanceof ViewNode && obj.hashCode() == hashCode();
    }


    /**
     * Copies the position and path state but carries no View or traverser; content and event ids
     * are not copied.
     */
    public ViewNode createViewNode(){
        return new ViewNode(null,defPos,viewIndexInViewGroup,hasEvent,viewIsSlide,locationIsOrigin,flag,hasIDKey,parentPath,xpath,rootPath,eventIdPath,null);
    }

    public boolean viewIsShowAndNotice(){
        return checkViewIsShow()&& !viewTagIsIgnore();
    }

    /**
     * 1.缓存当前使用的view类名 clazzNameCache<mView.getClass(), mClassName><br>
     * 2.首次遇到该类时交给 SlideViewHelper 尝试加载 RecyclerView 相关信息<br>
     */
    @SuppressLint("NewApi")
    private void cacheClassAndLoadRecyclerView() {
        // Runs once per node; only a cache miss calls SlideViewHelper.loadRecyClerView, and
        // anonymous classes, whose simple name is empty, are stored as "Anonymous".
        if (mClassName == null) {
            Class<? extends View> clazz = mView.getClass();
            mClassName = clazzNameCache.get(clazz);
            if (TextUtils.isEmpty(mClassName)) {
                mClassName = clazz.getSimpleName();
                if (TextUtils.isEmpty(mClassName)) {
                    mClassName = "Anonymous";
                }
                clazzNameCache.put(clazz, mClassName);

                SlideViewHelper.loadRecyClerView(clazz, mClassName);
            }
        }
    }

    /**
     * 如果父容器为 ViewPager、absListview （包括listview, gridview) 或 RecyclerView，取相应索引信息<br>
     * 否则position与index 相同
     */
    private void getCurViewPosInParent() {
        // Under an AbsListView the position is adapter-based: first visible 10 and defPos 2 gives
        // 12. Every child of a ViewPager gets the current item. For the loaded RecyclerView class,
        // reflection supplies the position, and defPos is kept if the reflective call fails.
        int pos = defPos;//初始pos,默认为defPos
        if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
            ViewGroup parent = ((ViewGroup) mView.getParent());
            if (SlideViewHelper.ViewIsViewPager(parent)) { // 如果是 ViewPager
                pos = ((ViewPager) parent).getCurrentItem();
            } else if (parent instanceof AbsListView) { // gridView, listView..
                pos = ((AbsListView) parent).getFirstVisiblePosition() + defPos;
            } else if (SlideViewHelper.recyclerViewIsLoad && parent.getClass().equals(SlideViewHelper.curClazz)) {
                try {
                    Object obj = SlideViewHelper.getChildPositionMethod.invoke(parent, mView);
                    pos = (int) obj;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        curViewPositionInParent = pos;
    }

    /** 定位检测当前view在界面中 view层级结构 */
    private void checkViewPath() {
        String defaultParentPath = this.parentPath;
        String defaultxpath = this.xpath;

        // A name tag resets parentPath to "/" + tag; this branch adds no id suffix and no event-id
        // segment.
        Object tagObject = mView.getTag(CYConfig.CY_VIEW_NAME_KEY);
        if (tagObject != null) {
            parentPath = "/" + tagObject;
            xpath = xpath + "/" + tagObject;
        } else {
            String curClazzName = clazzName();
            ViewParent parentObject = (mView).getParent();
            if (parentObject != null && parentObject instanceof View) {
                View parent = (View) parentObject;
                if (parent instanceof ExpandableListView) {
                    ExpandableListView expandableListView = (ExpandableListView) parent;
                    // Header and footer rows map to PACKED_POSITION_TYPE_NULL, which the next test
                    // uses to tell them from group and child rows.
                    long flatPosition = (((ExpandableListView) mView.getParent())).getExpandableListPosition(curViewPositionInParent);
                    int itemType = ExpandableListView.getPackedPositionType(flatPosition);
                    if (itemType == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                        viewIsSlide = false;
                        if (curViewPositionInParent < expandableListView.getHeaderViewsCount()) {//符合该条件认定为headerView
                            parentPath = defaultParentPath + "/ELH[" + curViewPositionInParent + "]" + "/" + curClazzName+"[0]";
                            xpath = defaultxpath + "/ELH[" + curViewPositionInParent + "]" + "/" + curClazzName+"[0]";
                        } else {//符合该条件认定为footerView
                            // Footer index counts from the first footer: with count 20 and 2
                            // footers, position 19 gives 19 - 18 = 1.
                            int footerViewPosition = curViewPositionInParent - (expandableListView.getCount() - expandableListView.getFooterViewsCount());
                            parentPath = defaultParentPath + "/ELF[" + footerViewPosition + "]" + "/" + curClazzName+"[0]";
                            xpath = defaultxpath + "/ELF[" + footerViewPosition + "]" + "/" + curClazzName+"[0]";
                        }
                    } else {
                        int query = ExpandableListView.getPackedPositionGroup(flatPosition);
                        int childPos = ExpandableListView.getPackedPositionChild(flatPosition);
                        if (childPos != -1) {//child 项，此刻childPos有值
                            viewIndexInViewGroup = childPos;
                            parentPath = defaultParentPath + "/ELVG[" + query + "]" + "/ELVC[" + childPos + "]/" + curClazzName+"[0]";
                            // The xpath replaces the child index with "-" while parentPath keeps
                            // it, so all child rows of one group share an xpath.
                            xpath = defaultParentPath + "/ELVG[" + query + "]" + "/ELVC[-]/" + curClazzName+"[0]";
                        } else {//group 项，此刻childPos = -1
                            viewIndexInViewGroup = query;
                            parentPath = defaultParentPath + "/ELVG[" + query + "]" + "/" + curClazzName+"[0]";
                            xpath = defaultParentPath + "/ELVG[-]/" + curClazzName+"[0]";
                        }
                    }
                } else if (viewIsAbsListviewOrViewPager(parent)) { //父级视图是否为 absListview
                    //如果为 absListview，且实现 tag自定义配置文本信息
                    tagObject = parent.getTag(CYConfig.CY_TAG_KEY);
                    if (tagObject != null && tagObject instanceof ViewTag){
                        ViewTag viewTag = (ViewTag) tagObject;
                        // Expects viewTag.object to be a List<String> indexed by the wrapped
                        // position; the item text is cut to 50 characters.
                        curViewPositionInParent = viewTag.wrapPosition(curViewPositionInParent);
                        itemText = checkContent(((List<String>) viewTag.object).get(curViewPositionInParent));
                    }
                    viewIndexInViewGroup = curViewPositionInParent;
                    // Both paths here build on the parent's parentPath and use the list position
                    // as the index.
                    parentPath = defaultParentPath + "/" + curClazzName + "[" + viewIndexInViewGroup  +"]";
                    xpath = defaultParentPath + "/" + curClazzName + "[" + viewIndexInViewGroup  +"]";
                } else {
                    parentPath = defaultParentPath + "/" + curClazzName + "[" + curViewPositionInParent + "]";
                    xpath = defaultxpath + "/" + curClazzName + "[" + curViewPositionInParent + "]";
                }
            } else {
                parentPath = defaultParentPath + "/" + curClazzName + "[" + curViewPositionInParent + "]";
                xpath = defaultxpath + "/" + curClazzName + "[" + curViewPositionInParent + "]";
            }
            // Appends "#" plus the id from ViewIdHelper; a view with a CY_VIEW_ID_KEY tag sets
            // hasIDKey, which later children inherit.
            if (CYConfig.USE_ID) {
                String vid = ViewIdHelper.getViewId(mView, hasIDKey);
                if (vid != null) {
                    if (mView.getTag(CYConfig.CY_VIEW_ID_KEY) != null) hasIDKey = true;
                    parentPath = parentPath + "#" + vid;
                    xpath = xpath + "#" + vid;
                }
            }
            checkEventIdPath(mView);
        }
    }
    private String clazzName() {
        return mClassName;
    }
    /**
     * Reads the private AbsListView field mMotionPosition by reflection; e.g. motion position 15
     * with first visible 12 gives 3, and any reflection error gives -1.
     */
    private static int checkMotionPosition2FirstVisiblePos(AbsListView gridView) {
        int tempIndex = -1;
        // 通过反射读取 AbsListView.mMotionPosition，换算为可见区域内的索引
        try {
            Class clazz = Class.forName("android.widget.AbsListView");
            Field field;
            field = clazz.getDeclaredField("mMotionPosition");
            field.setAccessible(true);
            tempIndex = field.getInt(gridView) - gridView.getFirstVisiblePosition(); //点击区域索引
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        }

        return tempIndex;
    }

    /** 判断当前视图是否是absListview，viewPager, recyclerView */
    public static boolean viewIsAbsListviewOrViewPager(View parent){
        // The RecyclerView test matches SlideViewHelper.curClazz by exact class, so subclasses of
        // that class do not count.
        return (parent instanceof AbsListView || SlideViewHelper.ViewIsViewPager(parent) || (SlideViewHelper.recyclerViewIsLoad && parent.getClass().equals(SlideViewHelper.curClazz)));
    }

    /** 判断当前视图是否可点击，或继承自TextView,ImageView,WebView，或父容器为AbsListView */
    private boolean curViewIsTextImageWebView(){
        return mView.isClickable() || mView instanceof TextView || mView instanceof ImageView || mView instanceof WebView || SlideViewHelper.viewIsWebView(mView) || (mView.getParent() != null && mView.getParent() instanceof AbsListView);
    }

    /** 判断当前视图是否通过 tag 配置为忽略 */
    private boolean viewTagIsIgnore(){
        // 判断当前视图是否定义了配置 tag
        Object tagObject = mView.getTag(CYConfig.CY_TAG_KEY);
        // Only tagType 1 means ignore; any other tag, or no tag, lets the view through.
        if (tagObject != null && tagObject instanceof ViewTag) {
            ViewTag viewTag = (ViewTag) tagObject;
            return viewTag.tagType == 1;
        }
        return false;
    }

    /**
     * Checks only this view's own state, not whether an ancestor hides it.
     */
    @TargetApi(11)
    private synchronized boolean checkViewIsShow() {
        // 可见、宽高大于0且不完全透明时视为可见
        return mView != null
                && mView.getVisibility() == View.VISIBLE
                && mView.getWidth() > 0
                && mView.getHeight() > 0
                && mView.getAlpha() > 0.0F;
    }

    /** 提取当前视图在屏幕中的位置信息，或者当前视图可见区域信息 */
    private void getViewVisibleRect(View v, Rect viewRect, boolean isGlobal) {
        // In the non-global branch, the local visible rect is shifted by the view's screen
        // position to get screen coordinates.
        if (isGlobal) {
            v.getGlobalVisibleRect(viewRect);
        } else {
            final int[] viewPosOnScreen = new int[2];
            v.getLocationOnScreen(viewPosOnScreen);
            v.getLocalVisibleRect(viewRect);
            viewRect.offset(viewPosOnScreen[0], viewPosOnScreen[1]);
        }
    }

    public String mClassName;// 当前视图使用类名字


    /**=========================访问器==========================*/

    public void setParentXPath(String parentXPath) {
        this.parentXPath = parentXPath;
    }

    /**
     * Returns null when the area misses mRect or JSON building fails; sizes are scaled by the
     * circle ratio, so left 100 with ratio 0.5 is written as 50.
     */
    public JSONObject viewNodeInfo(){
        final View view = mView;
        JSONObject impress = new JSONObject();
        try {
            impress.put("xpath", xpath);
            if(viewIndexInViewGroup > -1) impress.put("index", String.valueOf(viewIndexInViewGroup));
            final Rect viewRect = new Rect();
            final double pixelRatio = CircleViewHelper.getRatioStandard();
            AppHelper.getViewAreaInGlobal(view, viewRect,locationIsOrigin);
            // intersect clips viewRect in place, so the reported width and height are those of the
            // overlap.
            if (mRect != null && !viewRect.intersect(mRect)) {
                impress = null;
            } else {
                impress.put("left", viewRect.left * pixelRatio);
                impress.put("top", viewRect.top * pixelRatio);
                impress.put("width", viewRect.width() * pixelRatio);
                impress.put("height", viewRect.height() * pixelRatio);
                boolean isButton = AppHelper.checkViewOrParentIsAbsListViewIsClickable(view);
                impress.put("isContainer", isButton || (!flag && ! TextUtils.isEmpty(content)));
                impress.put("nodeType", isButton ? "button" : "text");
                impress.put("parentXPath", parentPath == null ? "" : parentPath);
                if(!TextUtils.isEmpty(content)){
                    impress.put("content", content);
                }
            }
        } catch (JSONException e) {
            LogUtil.d("CYIO.ViewNode", "generate impress view error", e);
            impress = null;
        }
        return impress;
    }

    //截断超过50个字符的文本
    private String checkContent(String s){
        // Keeps the first 50 characters; null and empty strings are returned as they are.
        if(!TextUtils.isEmpty(s) && s.length() > 50){
            return s.substring(0,50);
        }
        return s;
    }

    public String getContent(){
        return this.content;
    }

    public String getXPath() {
        return this.xpath;
    }
}
