/*
 * Runs file downloads on a single-thread DThreadPool and combines requests for the same URL.
 * addTask scans the pool's tasks under the pool lock; if a DownloadTask for that URL that is not
 * yet done accepts the listener, no new task is queued, and otherwise a new task is queued. Each
 * task downloads to its target file, sets done under its own lock, then calls onFinish on each
 * non-null listener.
 */
package com.talmevan.cache;

import com.talmevan.HttpUtil;
import com.talmevan.threadpool.DThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadEngine {

    protected DThreadPool taskPool;

    public DownloadEngine(){
       taskPool = new DThreadPool(1,new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Matches by URL under the pool lock, whether or not the matching task has already finished.
     */
    public boolean check(String url){
        taskPool.lock.lock();
        try{
            for(Runnable task : taskPool.tasks){
                if(task instanceof DownloadTask){
                    if(((DownloadTask) task).url.equals(url)){
                        return true;
                    }
                }
            }
            return false;
        }finally{
            taskPool.lock.unlock();
        }
    }

    public void removeTask(DownloadListener listener){

    }

    public void addTask(String url, File target, DownloadListener listener){
        taskPool.lock.lock();
        try{
            // merge succeeds only for a matching URL whose task has not set done, so a listener
            // that arrives after completion starts a fresh download.
            for(Runnable task : taskPool.tasks){
                if(task instanceof DownloadTask){
                    if(((DownloadTask) task).merge(url,listener)){
                        return;
                    }
                }
            }
        }finally{
            taskPool.lock.unlock();
        }
        //没有找到,需要新建一个任务
        taskPool.execute(new DownloadTask(url,target,listener));
    }

    class DownloadTask implements Runnable{

        String url,storePath;
        File target;
        private ArrayList<DownloadListener> listeners;
        boolean done = false;
        ReentrantLock lock;

        public DownloadTask(String url, File target, DownloadListener listener){
            this.url = url;this.target = target;
            listeners = new ArrayList<>();
            listeners.add(listener);
            lock = new ReentrantLock();
        }

        public boolean merge(String target, DownloadListener listener){
            boolean result = false;
            if(url.equals(target)){
                lock.lock();
                try{
                // done is set under this same lock, so a listener is either added before the flag
                // flips, and then notified, or rejected.
                if(!done){//没执行完成才行
                    listeners.add(listener);
                    result = true;
                }}finally{
                    lock.unlock();
                }
            }
            return result;
        }

        @Override
        public void run() {
            try {
                // An IOException from creating or downloading is printed and the partial file is
                // removed. done is still set and listeners still notified, so onFinish fires on
                // failure too, with a target that does not exist.
                if (!target.exists()) {
                    target.createNewFile();
                }
                HttpUtil.get(url).open().toFile(target);
            }catch(IOException e){
                e.printStackTrace();
                target.delete();
            }

            lock.lock();
            try{
                done = true;
            }finally{
                lock.unlock();
            }

            // Runs on the pool thread after done is set, so merge cannot add a listener while this
            // loop runs.
            for(DownloadListener l : listeners){
                if(l != null){
                    l.onFinish(url,target);
                }
            }
        }
    }

    public interface DownloadListener{
        void onFinish(String url,File target);
    }

}
