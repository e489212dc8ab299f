/*
 * Finds the app's window root views by reading the window manager's internal view list through
 * reflection. It classifies each root as a main, dialog, popup or custom window by its layout type
 * and class. initDecorView must run first to resolve the hidden field, the manager instance and
 * the DecorView classes. Each lookup failure there is swallowed and leaves its field null. When
 * the manager instance is missing, getDecorViews falls back to the current activity's decor view.
 * getCopyAreaComparDecorViews sorts a copy of the roots with a shared comparator.
 */
package com.prilania.cysdk.appInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prilania.cysdk.collection.AreaComparator;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.HViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DecorViewHelper {

    /**
     * The reflected mViews field of the window manager class. Its declared type decides how
     * getDecorViews reads it.
     */
    private static Field mViewsField;
    /**
     * The static manager instance read from the class. It stays null if any reflection step fails,
     * and getDecorViews then uses the activity fallback.
     */
    private static Object mDefaultWindowManagerValue;
    /**
     * Stays null when no candidate class name resolves, so comparisons against it in getRootPath
     * never match.
     */
    private static Class mDecorViewClz;
    private static Class mPopupDecorViewClz;
    /**
     * Set even when lookups fail, so failed lookups are never retried.
     */
    private static boolean mHasInitDecorView = false;
    /**
     * If neither type flag is set, getDecorViews returns an empty array even when a manager
     * instance exists.
     */
    private static boolean mViewsIsArrayList = false;
    private static boolean mViewsIsView = false;

    /**
     * getCopyAreaComparDecorViews orders root views with this comparator.
     */
    public static Comparator<View> areaComparator = new AreaComparator();

    public static void initDecorView() {
        if (!mHasInitDecorView) {
            String windowmanager = "";
            // The code expects the window list to be in WindowManagerGlobal from API 17 and in
            // WindowManagerImpl below that.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                windowmanager = "android.view.WindowManagerGlobal";
            } else {
                windowmanager = "android.view.WindowManagerImpl";
            }
            try {
                Class clz = Class.forName(windowmanager);

                String defaultInstance = "";
                // The static instance field name depends on the API level: sDefaultWindowManager
                // from 17, sWindowManager from 13 to 16, and mWindowManager below 13.
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    defaultInstance = "sDefaultWindowManager";
                } else if (android.os.Build.VERSION.SDK_INT >= 13) {
                    defaultInstance = "sWindowManager";
                } else {
                    defaultInstance = "mWindowManager";
                }

                mViewsField = clz.getDeclaredField("mViews");
                Field defaultField = clz.getDeclaredField(defaultInstance);

                mViewsField.setAccessible(true);
                // The field is read as an ArrayList or as a View[] depending on its declared type.
                if (mViewsField.getType() == ArrayList.class) {
                    mViewsIsArrayList = true;
                } else if (mViewsField.getType() == View[].class) {
                    mViewsIsView = true;
                }
                defaultField.setAccessible(true);
                // Passing null to get reads a static field.
                mDefaultWindowManagerValue = defaultField.get(null);

            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e) {
            }

            try {
                // From API 23 DecorView may be nested in PhoneWindow or stand alone, so the nested
                // name is tried first.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    try {
                        mDecorViewClz = Class.forName("com.android.internal.policy.PhoneWindow$DecorView");
                    } catch (ClassNotFoundException e) {
                        mDecorViewClz = Class.forName("com.android.internal.policy.DecorView");
                    }
                } else {
                    // Below API 23 only the nested name under policy.impl is tried.
                    mDecorViewClz = Class.forName("com.android.internal.policy.impl.PhoneWindow$DecorView");
                }
            } catch (ClassNotFoundException e) {
            }
            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // Each API branch resolves the popup root container class under a different
                    // name.
                    mPopupDecorViewClz = Class.forName("android.widget.PopupWindow$PopupDecorView");
                } else {
                    mPopupDecorViewClz = Class.forName("android.widget.PopupWindow$PopupViewContainer");
                }
            } catch (ClassNotFoundException e) {
            }

            mHasInitDecorView = true;
        }
    }

    public static View[] getDecorViews() {
        // The empty array is the default result and is also the typed template for toArray. For
        // example, a list of 3 views makes toArray allocate a new array of length 3.
        View[] views = new View[0];
        if (mDefaultWindowManagerValue == null) {
            // The fallback gives at most one view. With no current activity, the result stays
            // empty.
            Activity act = DeviceHelper.getInstance().getActivity();
            if (act != null) {
                views = new View[]{act.getWindow().getDecorView()};
            }
        } else {
            try {
                if (mViewsIsArrayList) {
                    ArrayList<View> list = (ArrayList<View>) mViewsField.get(mDefaultWindowManagerValue);
                    views = list.toArray(views);
                } else if (mViewsIsView) {
                    // This returns the manager's own array, not a copy.
                    views = (View[]) mViewsField.get(mDefaultWindowManagerValue);
                }
            } catch (Exception e) {
            }
        }
        return views;
    }

    @TargetApi(9)
    public static View[] getCopyAreaComparDecorViews() {
        View[] views = getDecorViews();
        // Empty and single-element arrays come back exactly as getDecorViews returned them.
        if (views.length > 1) {
            // Copying first keeps the sort from reordering the window manager's internal array
            // when mViews is a View[].
            views = Arrays.copyOf(views, views.length);
            Arrays.sort(views, areaComparator);
        }
        return views;
    }

    /**
     * Returns the first child only if the view is a non-empty ViewGroup whose first child is an
     * HViewGroup; otherwise it returns null.
     */
    public static HViewGroup getRootHViewGroup(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                View childView = viewGroup.getChildAt(0);
                if (childView instanceof HViewGroup) {
                    return (HViewGroup) childView;
                }
            }
        }
        return null;
    }

    /**
     * This is the same path getRootPath gives a TYPE_BASE_APPLICATION window.
     */
    public static String getDefaultRootPath() {
        return "/MainWindow";
    }

    /**
     * Checks window types in rising bands. For example, type 1 (TYPE_BASE_APPLICATION) gives
     * /MainWindow. Type 2 on the DecorView class is under 99 (LAST_APPLICATION_WINDOW) and gives
     * /DialogWindow. Type 1000 on the popup class is under 1999 (LAST_SUB_WINDOW) and gives
     * /PopupWindow. Type 2002 is under 2999 and gives /CustomWindow. A type in a band whose class
     * check fails goes on to the next band.
     */
    public static String getRootPath(View rootView) {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams param = (WindowManager.LayoutParams) layoutParams;
            int type = param.type;
            //如果可以的话，优先使用这个作为判断
            if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return "/MainWindow";
            } else if (type < WindowManager.LayoutParams.LAST_APPLICATION_WINDOW && rootView.getClass() == mDecorViewClz) {
                return "/DialogWindow";
            } else if (type < WindowManager.LayoutParams.LAST_SUB_WINDOW && rootView.getClass() == mPopupDecorViewClz) {
                return "/PopupWindow";
            } else if (type < WindowManager.LayoutParams.LAST_SYSTEM_WINDOW) {
                return "/CustomWindow";
            }
        }

        // 按根视图的类判断窗口类型
        Class rootViewClass = rootView.getClass();
        if (rootViewClass == mDecorViewClz) {
            return "/DialogWindow";
        } else if (rootViewClass == mPopupDecorViewClz) {
            return "/PopupWindow";
        } else {
            return "/CustomWindow";
        }
    }

    /**
     * Uses the same logic as getRootHViewGroup, returning the first child only if it is an
     * HViewGroup.
     */
    public static HViewGroup getFirstViewHViewGroup(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                View childView = viewGroup.getChildAt(0);
                if (childView instanceof HViewGroup) {
                    return (HViewGroup) childView;
                }
            }
        }
        return null;
    }
}
