/*
 * Process-wide singleton that keeps the application context, that context's files directory path
 * and a flag for whether a chart has been loaded. The first getInstance call builds it from
 * DeviceHelper's application context, so that context must already exist by then; every later call
 * returns the same object.
 */
package com.prilania.cysdk.circle;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import com.prilania.cysdk.collection.DeviceHelper;

public class ChartLoadState {
    private boolean hasLoadChart = false;
    private Context ctx = null;
    private AsyncTask loadTask ;
    private String filesDir;

    public String getFileDir(){
        return filesDir ;
    }

    /**
     * Volatile so that the double-checked null test in getInstance cannot see a partly built
     * object published by another thread.
     */
    private static volatile ChartLoadState instance ;

    private ChartLoadState(){
        ctx = DeviceHelper.getInstance().getApplicationContext();
        filesDir = ctx.getFilesDir().toString();
    }

    public static ChartLoadState getInstance(){
        if(instance == null){
            synchronized (ChartLoadState.class){
                if(instance == null){
                    instance = new ChartLoadState() ;
                }
            }
        }

        return instance ;
    }


    public boolean hasLoadChart() {
        return hasLoadChart;
    }

    public void setHasLoadChart(boolean hasLoadChart) {
        this.hasLoadChart = hasLoadChart;
    }

    @TargetApi(11)
    public void ensureTaskCreated() {
        if (loadTask == null) {
            // loadTask is never assigned, so nothing is done here
        }
    }

    public Context getContext() {
        return ctx;
    }

}
