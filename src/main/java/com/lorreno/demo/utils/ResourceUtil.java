/*
 * Looks up a string resource by id through the given context's application context.
 */
package com.lorreno.demo.utils;

import android.content.Context;

public class ResourceUtil {

    public static String getString(Context mAppContext, int strId){
        return mAppContext.getApplicationContext().getResources().getString(strId);
    }

}
