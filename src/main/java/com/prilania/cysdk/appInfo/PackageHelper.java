/*
 * Looks up UI resources by name from one shared context. That context is the named installed
 * package when it can be opened, and the host application otherwise. hasGetAwakenAppInfo must run
 * first to set it. Until then getResId gives 0, so the string lookup returns "" and the drawable
 * and mipmap lookups return null.
 */
package com.prilania.cysdk.appInfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.MessageFormat;

/**
 * 圈选界面的资源按名字查找：唤醒应用已安装时取它的资源，否则取宿主应用自带的同名资源
 */
public class PackageHelper {

    /**
     * Shared by every lookup and replaced on each hasGetAwakenAppInfo call.
     */
    private static Context resCtx;

    /** 取得资源所在的上下文，成功返回 true */
    public static boolean hasGetAwakenAppInfo(Context ctx, String awakenPackName) {
        try {
            // CONTEXT_IGNORE_SECURITY lets the other package's context be created so its resources
            // can be read. A package that is not installed throws NameNotFoundException, and the
            // host context is used instead.
            resCtx = ctx.createPackageContext(awakenPackName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            resCtx = ctx.getApplicationContext();
        }
        return resCtx != null;
    }

    /** 资源齐备（圈选光圈图可取到）时才能开始圈选 */
    public static boolean canStartCircle() {
        // The circle image serves as a probe: if that mipmap is missing from the chosen package,
        // circling cannot start.
        return resCtx != null && getResId("cy_center_circle", "mipmap") != 0;
    }

    private static int getResId(String name, String type) {
        if (resCtx == null) {
            return 0;
        }
        // getIdentifier searches the resource context's own package, so names must exist there. It
        // returns 0 when nothing matches.
        return resCtx.getResources().getIdentifier(name, type, resCtx.getPackageName());
    }

    public static int getIdResId(String name) {
        return getResId(name, "id");
    }

    public static String getStringResVal(String name, Object... args) {
        int id = getResId(name, "string");
        if (id == 0) {
            return "";
        }
        String val = resCtx.getString(id);
        // With arguments the string is treated as a MessageFormat pattern, for example "{0} items"
        // with 3 gives "3 items". Without arguments it is returned untouched, so braces and quotes
        // stay as written.
        return args.length == 0 ? val : MessageFormat.format(val, args);
    }

    public static Drawable getDrawableResVal(String name) {
        int id = getResId(name, "drawable");
        return id == 0 ? null : resCtx.getResources().getDrawable(id);
    }

    public static Drawable getMipmapResVal(String name) {
        int id = getResId(name, "mipmap");
        return id == 0 ? null : resCtx.getResources().getDrawable(id);
    }

    public static View inflateByResName(String name, ViewGroup container, boolean attachToRoot) {
        return LayoutInflater.from(resCtx).inflate(getResId(name, "layout"), container, attachToRoot);
    }
}
