/*
 * Fetches the advert configuration through initAdvert and keeps the raw JSON under "ADVERTS" in
 * the default shared preferences, replacing it with an empty string on any server or network
 * error. Every getter re-parses that cached string: getAdvert and getAdverts look up a placement
 * key and then a city code, and getIntegerFromAdvertJSON reads a top-level number. parserAdvert
 * turns one advert object into an AdvertUnit.
 */
package com.jalnolio.c.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalnolio.c.model.Advert;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertManager {

    /**
     * Created on the first synchronized getInstance call.
     */
    private static AdvertManager instance;

    /**
     * Placement keys, each expected as a top-level field of the cached advert JSON.
     */
    public static final String ADVERT_HOME_BANNER = "chiefhomepage_banner";
    public static final String ADVERT_HOME_FOCUS = "chiefhomepage_focus";
    public static final String ADVERT_HOME_STRATEGY = "chiefhomepage_qianggongzhang_xinxiliu";
    public static final String ADVERT_LOADING = "chiefloading_qianggongzhang_static";
    public static final String ADVERT_LOADING_PLAYTIME = "chiefloading_playtime";
    public static final String ADVERT_HOME_BANNER_OFFSET = "chiefhomepage_focus_offset";

    public static final String ADVERT_FOREMAN_LIST_BANNER = "cheiflist_banner";
    public static final String ADVERT_FOREMAN_LIST_MIDDLE = "cheiflist_middle";
    public static final String ADVERT_FOREMAN_LIST_MIDDLE_OFFSET = "cheiflist_middle_offset";
    public static final String ADVERT_FOREMAN_DETAIL = "chiefdecorationraidersad_banner";

    /**
     * Static and set when the class loads, so App.getContext() must already be available by then.
     */
    private static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public void initAdvert() {
        API.me().advers().go(new Callback.PrepareCallback<Advert>() {
            @Override
            public boolean prepare(String jsonString, Advert advert) {
                // Only the raw response is kept; the getters parse it when asked.
                sp.edit().putString("ADVERTS", jsonString).apply();
                return false;
            }
            @Override
            public void onFinish(Advert advert) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors replace the cache with "", so the getters return their empty results
                // rather than older adverts.
                sp.edit().putString("ADVERTS", "").apply();
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                sp.edit().putString("ADVERTS", "").apply();
            }
        });
    }

    @SuppressWarnings("unused")
    public AdvertUnit getAdvert(String cityCode, String requestkey) {
        // Looks up cache[requestkey][cityCode] as one object: with
        // {"cheiflist_banner":{"c1":{...}}}, getAdvert("c1", ADVERT_FOREMAN_LIST_BANNER) returns
        // one AdvertUnit, and a missing level gives null.
        String json = sp.getString("ADVERTS", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject JO = new JSONObject(json);
                JSONObject bannerJO = JO.optJSONObject(requestkey);
                if (bannerJO != null) {
                    JSONObject advertJO = bannerJO.optJSONObject(cityCode);
                    if (advertJO != null) {
                        return parserAdvert(advertJO);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public ArrayList<AdvertUnit> getAdverts(String cityCode, String requestkey) {
        // Null when the cache is empty or the placement key is absent; an empty list when the key
        // exists but holds no array for the city. Array elements that are not objects become null
        // entries, since parserAdvert returns null for them.
        ArrayList<AdvertUnit> adverts = null;
        String json = sp.getString("ADVERTS", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jo = jsonObject.optJSONObject(requestkey);
                if (jo != null) {
                    adverts = new ArrayList<AdvertUnit>();
                    JSONArray jsonArray = jo.optJSONArray(cityCode);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            adverts.add(parserAdvert(jsonArray.optJSONObject(i)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adverts;
    }

    @SuppressWarnings("unused")
    public int getIntegerFromAdvertJSON(String key, int defaultValue) {
        String json = sp.getString("ADVERTS", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject JO = new JSONObject(json);
                // optInt also converts numeric strings; a missing or non-numeric field yields
                // defaultValue.
                return JO.optInt(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for a null object; missing string fields come back as "" from optString.
     */
    private static AdvertUnit parserAdvert(JSONObject advertJO) {
        AdvertUnit advert;
        if (advertJO != null) {
            advert = new AdvertUnit();
            advert.id = advertJO.optString("id");
            advert.type = advertJO.optString("type");
            advert.image = advertJO.optString("image");
            advert.link = advertJO.optString("link");
            advert.city = advertJO.optString("city");

            JSONObject param = advertJO.optJSONObject("param");
            if (param != null) {
                // The param object supplies the 1080x1920 entry and the title; without param both
                // stay unset.
                advert.param = param.optString("1080x1920");
                advert.title = param.optString("title");
            }
        } else {
            advert = null;
        }
        return advert;
    }

}
