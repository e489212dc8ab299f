/*
 * Singleton that runs a java.util.Timer task immediately and then every five minutes until stop
 * cancels the timer.
 */
package com.jalnolio.c.service;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public enum  RemindRunner {
    INSTANCE;
    private Timer timer;
    private TimerTask task;

    public void start(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                try{
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                }catch (Exception ignore){}
            }
        };
        // The period is given in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
        timer.schedule(task, 0, 5 * 60 * 1000);
    }
    public void stop(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
