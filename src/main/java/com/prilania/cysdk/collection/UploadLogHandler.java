/*
 * Handler on a given Looper that takes messages with what 0 carrying a BaseEvent and queues an
 * EventLogRunnable for the event's log on ExecutorManager. Null events or logs are dropped. Errors
 * while queueing are swallowed and printed only when CYConfig.DEBUG is set.
 */
package com.prilania.cysdk.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.prilania.cysdk.actions.BaseEvent;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.EventLogRunnable;
import com.prilania.cysdk.utils.LogUtil;

public class UploadLogHandler extends Handler
{
    /**
     * Code that senders must put in what for an event to be handled.
     */
    private final int doMsg = 0;
    private ActivityLifecycleListener actLifeListener;

    public UploadLogHandler(Looper looper, ActivityLifecycleListener actLifeListener)
    {
        super(looper);
        this.actLifeListener = actLifeListener;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case doMsg:
                // msg.obj must be a BaseEvent or null; any other type throws ClassCastException
                // here.
                saveAndUploadLog((BaseEvent) msg.obj);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /***
     * 把事件日志交给后台任务处理
     *
     * @param baseEvent 事件
     */
    private void saveAndUploadLog(BaseEvent baseEvent)
    {
        // The log is checked as well as the event, since the runnable is built from baseEvent.log.
        if (baseEvent == null || baseEvent.log == null) return;
        try
        {
            ExecutorManager.add(new EventLogRunnable(baseEvent.log));
            LogUtil.i("", "================点击事件 " + baseEvent.eventProp2Json());
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
        }
        catch (Exception localException)
        {
            if (CYConfig.DEBUG) localException.printStackTrace();
        }
    }

    /***
     * 返回一个两项均为null的pair对象
     *
     * @param baseEvent 事件
     * @return pair
     */
    private Pair makeEmptyPair(BaseEvent baseEvent)
    {
        return new Pair(null, null);
    }
}
