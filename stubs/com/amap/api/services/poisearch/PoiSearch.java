// Stand-in for AMap POI search (com.amap.api.services.poisearch.PoiSearch). The search service is
// not available; places are read from the data file assets/amap_poi.json (a JSON array of
// {"id","title","address","latitude","longitude","citycode","cityname"}). A place matches when its
// title or address contains the keyword and, if the query names a city code, it is in that city.
// Pages count from 0. The listener is called on the main thread with code 1000 (success), or with
// an empty page and code 1900 when the file cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PoiSearch {
    public static final String DATA_FILE = "amap_poi.json";
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILURE = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String category, String city) {
            this.query = query == null ? "" : query;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public String getCity() {
            return city;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> page = new ArrayList<>();
                int code = CODE_SUCCESS;
                try {
                    page = search();
                } catch (IOException | JSONException e) {
                    code = CODE_FAILURE;
                }
                final PoiResult result = new PoiResult(page);
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<PoiItem> search() throws IOException, JSONException {
        JSONArray places = new JSONArray(readData());
        ArrayList<PoiItem> matches = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            String title = p.optString("title");
            String address = p.optString("address");
            String cityCode = p.optString("citycode");
            // The query's category is never used when matching here, unlike AMap, which also
            // limits the results to that POI type.
            boolean keyword = title.contains(query.query) || address.contains(query.query);
            // Only a city code can match here, whereas AMap also accepts a city name or an adcode
            // as the query city.
            boolean city = query.city.isEmpty() || query.city.equals(cityCode);
            if (keyword && city) {
                PoiItem item = new PoiItem(new LatLonPoint(p.getDouble("latitude"), p.getDouble("longitude")), title);
                item.setCityCode(cityCode);
                item.setCityName(p.optString("cityname"));
                matches.add(item);
            }
        }
        int from = Math.min(matches.size(), query.pageNum * query.pageSize);
        int to = Math.min(matches.size(), from + query.pageSize);
        return new ArrayList<>(matches.subList(from, to));
    }

    private String readData() throws IOException {
        InputStream in = context.getAssets().open(DATA_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
