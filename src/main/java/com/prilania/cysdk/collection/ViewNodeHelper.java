/*
 * Walks an app's window root views, picks the ones worth scanning, and starts a ViewNode check on
 * each one's content. It also offers checks for visibility, clickability and scrolling.
 * createViewNodeByHViewGroup first counts the roots whose path is "/MainWindow" and uses that
 * count to choose how strict the root filter is. For each root that passes the filter, it takes
 * the first child of the root's HViewGroup and passes it to createViewNode. createViewNode records
 * the child's screen position and pressed state in a new ViewNode and calls checkViewNode on it.
 * The scroll checks read static fields of SlideViewHelper, and hasLoadActivity reads the static
 * loadedView list.
 */
package com.prilania.cysdk.collection;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.circle.PartFrameLayout;
import com.prilania.cysdk.utils.StringUitl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ViewNodeHelper {
    /**
     * Shared static list; getLoadView returns the list itself rather than a copy, so any change a
     * caller makes also changes what hasLoadActivity sees.
     */
    private static List<String> loadedView = new ArrayList<>();

    public static List<String> getLoadView() {
        return loadedView;
    }


    static ActivityLifecycleListener getActivityLifecycles() {
        return ActivityLifecycleListener.getInstance();
    }


    public static boolean hasLoadActivity(String actName) {
        // A null name, or a null list, gives false instead of throwing.
        return !(actName == null || loadedView == null) && loadedView.contains(actName);

    }

    public static boolean isCurViewCanClick(View view) {
        // All conditions must hold. getLocalVisibleRect is false when the view is fully clipped,
        // and isShown also requires every ancestor to be visible.
        return view != null && view.getLocalVisibleRect(new Rect()) && view.getWindowVisibility() != View.GONE && view.getVisibility() == View.VISIBLE && view.getWidth() != 0 && view.getHeight() != 0 && view.isEnabled() && view.isShown();
    }

    /**
     * 判断当前的activity 或是 view是一个ViewGroup以及是可见的
     * 如果不是Activity 则判断该view是可以ViewGroup而不是PartFrameLayout
     **/
    public static boolean isCurActOrViewIsViewGroupAndVisible(View view, String rootPath, boolean HasMainWindow) {


        // The current activity's decor view, matched by hash code, always passes. Any other view
        // must be a ViewGroup that is not a PartFrameLayout. The visibility, size and
        // "/MainWindow" exclusions apply only when HasMainWindow is true; otherwise a hidden
        // ViewGroup still passes.
        return view.hashCode() == getActivityLifecycles().getCurActDecorViewHash() || (!(view instanceof PartFrameLayout) && view instanceof ViewGroup && !(HasMainWindow && (view.getWindowVisibility() == View.GONE || view.getVisibility() != View.VISIBLE || TextUtils.equals(rootPath, "/MainWindow") || view.getWidth() == 0 || view.getHeight() == 0)));

    }

    public static int countViewRootIsMainWindow(View[] views) {
        int res = 0;
        ActivityLifecycleListener actLifecycleListener = getActivityLifecycles();
        for (View view : views) {
            // Counts only exact matches of "/MainWindow".
            res += actLifecycleListener.getViewRootPathAndCreateHViewGroup(view).equals("/MainWindow") ? 1 : 0;
        }
        return res;
    }


    /**
     * 1.判断activity或是 view是否可见
     * 2.判断是否是悬浮窗口
     **/
    public static void createViewNodeByHViewGroup(View[] views, TraverseViewNode traverseViewnode) {

        // True only when two or more roots report "/MainWindow". For example, with the current
        // decor view and one other "/MainWindow" root, the count is 2, the decor view passes by
        // its hash, and the other root is rejected by its path.
        boolean hasMainWindow = countViewRootIsMainWindow(views) > 1;
        ActivityLifecycleListener activityLifecycleListener = ViewNodeHelper.getActivityLifecycles();
        // An OutOfMemoryError anywhere in this loop is swallowed, so roots after the failing one
        // are silently not processed.
        try {
            for (View view : views) {
                View tmpView = view;
                String viewRootPath = activityLifecycleListener.getViewRootPathAndCreateHViewGroup(tmpView);
                if (isCurActOrViewIsViewGroupAndVisible(tmpView, viewRootPath, hasMainWindow)) {

                    // Custom-window roots are skipped even when they pass the filter.
                    if (TextUtils.equals(viewRootPath, "/CustomWindow")) {
                        continue;
                    }

                    HViewGroup hViewGroup = DecorViewHelper.getFirstViewHViewGroup(tmpView);
                    if (hViewGroup != null) {
                        // Only the first child is scanned; a null HViewGroup skips the root.
                        View childView = hViewGroup.getChildAt(0);
                        createViewNode(childView, viewRootPath, traverseViewnode);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        }

    }


    /**
     * 创建viewNode
     **/

    public static void createViewNode(View view, String rootPath, TraverseViewNode traverseViewnode) {
        if (view != null) {
            // These three values are fixed for every node built here.
            int fullScreen = 0;
            boolean isOpa = false;
            boolean isHeadAct = false;

            int[] viewLocationOnScreen = new int[2];
            view.getLocationOnScreen(viewLocationOnScreen);

            boolean locationIsOrigin;

            // True only when both screen coordinates are 0.
            if (viewLocationOnScreen[0] == 0 && viewLocationOnScreen[1] == 0) {
                locationIsOrigin = true;
            } else {
                locationIsOrigin = false;
            }
            // A pressed view gets state 2; any other view gets 0.
            int checkState = view.isPressed() ? 2 : 0;
            // rootPath must not be null, because trim is called on it. For example, "/MainWindow"
            // becomes "MainWindow", and that one string fills all three path arguments.
            String sanitizedPath = removePathPref(rootPath.trim());
            ViewNode viewNode = new ViewNode(view, fullScreen, -1, checkState, ViewNode.viewIsAbsListviewOrViewPager(view), locationIsOrigin, isOpa, isHeadAct, sanitizedPath, sanitizedPath, sanitizedPath, "", traverseViewnode);
            // The node is not kept here; checkViewNode runs straight after construction.
            viewNode.checkViewNode();

        }
    }


    private static String removePathPref(String path) {
        String tmp = path;
        // Removes at most one leading slash, so "//a" becomes "/a". A path that isEmpty reports as
        // empty is returned unchanged.
        if (!StringUitl.isEmpty(path) && path.indexOf("/") == 0) {
            tmp = path.substring(1, path.length());
        }
        return tmp;
    }


    /**
     * 判断当前view是否可以垂直滑动
     *
     * @param view 当前view
     **/

    public static boolean isVerticallyScrollable(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            while (parent != null) {
                // While recycleViewIsLoadSuccess is set, any view that has a parent counts as
                // scrollable at the first ancestor.
                if (parent instanceof AbsListView || SlideViewHelper.recycleViewIsLoadSuccess) {
                    return true;
                }
                {

                    try {
                        if (SlideViewHelper.recyclerViewIsLoad) {
                            // The class must match exactly, so subclasses of curClazz are not
                            // matched. getLayoutManager is called reflectively, and
                            // canScrollVertically is then called on its result.
                            if (parent.getClass().equals(SlideViewHelper.curClazz)) {
                                try {
                                    if ((boolean) SlideViewHelper.canScrollVerticallyMethod.invoke(SlideViewHelper.getLayoutManagerMethod.invoke(parent))) {
                                        return true;
                                    }
                                } catch (NullPointerException e) {
                                    // A null layout manager ends in a NullPointerException that is
                                    // logged, and the walk continues upward.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // Reflection failures are only logged, so one bad ancestor does not stop
                        // the search.
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Moves one level up; the walk ends at the top of the hierarchy with false.
                parent = parent.getParent();
            }
            return false;
        } else
            return false;
    }


    /**
     * 判断当前view是否可以水平滑动
     *
     * @param view 当前view
     **/

    public static boolean isHorizontallyScrollable(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            while (parent != null) {
                // Same ancestor walk as the vertical check, but ViewPager ancestors also count.
                if (SlideViewHelper.recycleViewIsLoadSuccess || SlideViewHelper.ViewIsViewPager(parent)) {
                    return true;
                }

                try {
                    if (SlideViewHelper.recyclerViewIsLoad) {
                        if (parent.getClass().equals(SlideViewHelper.curClazz)) {
                            try {

                                // Asks the matched ancestor's layout manager, via reflection,
                                // whether it scrolls horizontally.
                                if ((boolean) SlideViewHelper.canScrollHorizontallyMethod.invoke(SlideViewHelper.getLayoutManagerMethod.invoke(parent))) {
                                    return true;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Climbs to the next ancestor; a parent whose check failed is passed over, not
                // treated as a match.
                parent = parent.getParent();
            }
            return false;
        } else
            return false;
    }

}
