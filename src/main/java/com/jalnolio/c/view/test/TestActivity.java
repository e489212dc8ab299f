/*
 * Test screen with a list and three buttons. One clears the image library's disk cache. One
 * attaches an adapter that loads numbered image URLs into the rows. One queues a download of the
 * next numbered image into the loader's cache folder. onCreate fills imgs and inflater before any
 * button can be pressed, and the adapter reads both through the outer instance.
 */
package com.jalnolio.c.view.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RecommendCaseInfoList;
import com.jalnolio.c.manager.API;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;
import com.talmevan.cache.DownloadEngine;
import com.talmevan.engine.Callback;

import java.io.File;
import java.util.ArrayList;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listView2);
        // getData returns 382 URLs, for indices 5 through 386; the adapter created later reads
        // this field.
        imgs = getData();

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the library's static disk-cache cleanup; nothing else on this screen
                // changes.
                CacheWorker.cleanDiskCache();
            }
        });

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press replaces the adapter, so the list rebuilds its rows from imgs and
                // requests every visible image again.
                adapter = new TestAdapter();
                listView.setAdapter(adapter);
            }
        });


        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageIndex starts at 2 and is post-incremented, so the first press fetches image
                // 2 and the next fetches image 3. The target file is the URL's cache file name
                // plus a .t suffix, inside the loader's cache folder.
                String url = "http://images.example/files/480/" + (imageIndex++) + ".jpg";
                String path = ImageLoader2.getCacheFolder(getApplicationContext());
                File f = new File(path, CacheWorker.getFileName(url) + ".t");
                // The listener's onFinish is empty, so a finished download has no visible effect
                // here.
                engine.addTask(url, f, new DownloadEngine.DownloadListener() {
                    @Override
                    public void onFinish(String url, File target) {
                    }
                });
            }
        });

    }

    ListView listView;
    TestAdapter adapter;
    LayoutInflater inflater;
    ArrayList<String> imgs = new ArrayList<String>();

    private ArrayList<String> getData() {
        ArrayList<String> imgs = new ArrayList<>();

        // The upper bound is exclusive, which gives 387 - 5 = 382 entries.
        for (int i = 5; i < 387; i++) {
            imgs.add("http://images.example/files/480/" + i + ".jpg");
        }
        return imgs;
    }

    private void test() {
        API.me()
                .chiefInfoCase("", "", 1, 1)
                .go(new Callback<RecommendCaseInfoList>() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onFinish(RecommendCaseInfoList obj) {

                    }

                    @Override
                    public void onNetworkError(boolean retry) {

                    }
                });
    }

    class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Logs at error level on every row bind, recycled rows included.
            Log.e("DEVLOG", "getView @ " + position);
            Holder holder = null;
            // View-holder pattern: a row is inflated and tagged with a Holder only when no
            // recycled view is offered. Otherwise the tagged holder is reused, so findViewById
            // runs once per row view.
            if (convertView == null) {
                // Inflated with a null parent, so the item root's layout parameters are not
                // resolved against the list.
                convertView = inflater.inflate(R.layout.test_item, null, false);
                holder = new Holder();
                holder.view = (ImageView) convertView.findViewById(R.id.imageView4);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Loads on every bind, so a recycled row is pointed at the URL for its new position.
            ImageLoader.load(imgs.get(position), holder.view);
            return convertView;
        }
    }

    class Holder {
        public ImageView view;
    }

    /**
     * Number of the next image fetched by the download button.
     */
    int imageIndex = 2;

    int pageSize = 2;
    /**
     * Engine on which the download button queues its tasks; it is created with the activity.
     */
    DownloadEngine engine = new DownloadEngine();
    DownloadEngine.DownloadListener tmp;

}
