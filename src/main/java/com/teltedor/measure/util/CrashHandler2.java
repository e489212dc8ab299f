/*
 * Installs itself as the process-wide uncaught-exception handler and saves the sketch in progress
 * before passing the crash on. init must run first: it records the handler that was installed
 * before, and uncaughtException later hands the crash to it. On a throwable, handleException reads
 * houseNo and sketch_data from PreferenceHelper. When both are non-empty, it writes the sketch to
 * the database through CrashSaveTask on a joined thread. It then clears the sketch, history, stack
 * and hasDataFlag preferences.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.text.TextUtils;

public class CrashHandler2
    implements java.lang.Thread.UncaughtExceptionHandler
{

    private static CrashHandler2 instance = null;
    private Context context;
    private java.lang.Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler2()
    {
    }

    public static CrashHandler2 getInstance()
    {
        if(instance == null)
            instance = new CrashHandler2();
        return instance;
    }

    private boolean handleException(Throwable throwable)
    {
        // Becomes true only when every preference read and write finishes without an exception;
        // uncaughtException ignores the result.
        boolean flag = false;
        if(throwable != null)
        {
            try
            {
                String houseNo = PreferenceHelper.getInstance().getString("houseNo");
                String sketchData = PreferenceHelper.getInstance().getString("sketch_data", "");
                if(!TextUtils.isEmpty(houseNo) && !TextUtils.isEmpty(sketchData))
                    saveCrashInBackground(houseNo, sketchData);
                // The keys are cleared whether or not a save ran, for example when houseNo is
                // empty.
                PreferenceHelper.getInstance().setString("sketch_data", "");
                PreferenceHelper.getInstance().setString("histroy", "");
                PreferenceHelper.getInstance().setString("stack", "");
                PreferenceHelper.getInstance().setBoolean("hasDataFlag", false);
                flag = true;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * The save runs on a new thread, and the crashing thread waits for it to finish before the
     * previous handler ends the process.
     */
    private void saveCrashInBackground(final String houseNo, final String sketchData)
    {
        Thread saveThread = new Thread(new CrashSaveTask(this, sketchData, houseNo));
        saveThread.start();
        try
        {
            saveThread.join();
        }
        catch(InterruptedException interruptedexception)
        {
            // Restores the interrupt flag so code further up still sees it; the save may not have
            // finished at this point.
            Thread.currentThread().interrupt();
        }
    }

    public void init(Context context)
    {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        handleException(throwable);
        // When no handler existed before init, nothing more happens after the save.
        if(defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
    }

}
