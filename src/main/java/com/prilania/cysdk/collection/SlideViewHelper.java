/*
 * Classifies objects by class: WebView-like types outside android.webkit, WebChromeClient-like
 * objects, and support ViewPagers. It also fetches a RecyclerView's position and scroll methods
 * once by reflection into static fields for later callers.
 */
package com.prilania.cysdk.collection;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * 滑动容器与其它 WebView 实现的识别（RecyclerView 经反射识别，不依赖它的库）
 */
public class SlideViewHelper {

    public static boolean recyclerViewIsLoad = false;
    public static boolean recycleViewIsLoadSuccess = false;
    public static Class curClazz;
    public static Method getChildPositionMethod;
    public static Method getLayoutManagerMethod;
    public static Method canScrollVerticallyMethod;
    public static Method canScrollHorizontallyMethod;

    /** 非系统 WebView、但继承自某个名为 WebView 的类（如内核替换的 WebView） */
    public static boolean viewIsWebView(View view) {
        // Instances of android.webkit.WebView, subclasses included, are rejected first, so only
        // other types whose own or inherited simple name is WebView pass.
        return view != null && !(view instanceof WebView) && hasSuperNamed(view.getClass(), "WebView");
    }

    public static boolean ObjectIsWebChromeClient(Object obj) {
        return obj != null && !(obj instanceof WebChromeClient) && hasSuperNamed(obj.getClass(), "WebChromeClient");
    }

    private static boolean hasSuperNamed(Class clazz, String simpleName) {
        // Starts at the class itself and climbs to just below Object, matching the simple name
        // exactly: for class A extends com.x.WebView the second step matches, while a class named
        // X5WebView never matches.
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            if (simpleName.equals(c.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean ViewIsViewPager(Object view) {
        return view instanceof ViewPager;
    }

    /** 第一次遇到 RecyclerView 时取出它的位置与滚动方法 */
    public static synchronized void loadRecyClerView(Class clazz, String className) {
        // A successful load happens only once; after a NoSuchMethodException the flag stays false,
        // so the next RecyclerView tries again.
        if (recyclerViewIsLoad || !"RecyclerView".equals(className)) {
            return;
        }
        try {
            getChildPositionMethod = clazz.getMethod("getChildAdapterPosition", View.class);
            getLayoutManagerMethod = clazz.getMethod("getLayoutManager");
            Class layoutManager = getLayoutManagerMethod.getReturnType();
            // The scroll methods are looked up on the declared return type of getLayoutManager,
            // not on the runtime layout manager class.
            canScrollVerticallyMethod = layoutManager.getMethod("canScrollVertically");
            canScrollHorizontallyMethod = layoutManager.getMethod("canScrollHorizontally");
            curClazz = clazz;
            recyclerViewIsLoad = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
