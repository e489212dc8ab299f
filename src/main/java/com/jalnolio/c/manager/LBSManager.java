/*
 * Tracks the device location through the AMap location client and maps it onto a city list cached
 * as JSON in default shared preferences. init starts periodic location updates, seeds the cache
 * from DefaultValue when it is empty, requests a fresh list from the server and restores the saved
 * city into the session. The listener stores coordinates and codes on the singleton and, on a fix
 * carrying both codes, saves the matched or default city if none was saved yet. Static lookups
 * re-read the cache on every call, and selecting a city saves its code, updates a three-entry
 * recent list and sets the session city.
 */
package com.jalnolio.c.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalnolio.c.entity.CityData;
import com.jalnolio.c.model.City;
import com.jalnolio.c.DefaultValue;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBSManager {
    public String latitude = "";
    public String longitude = "";
    public String currentCityCode = "";
    public AMapLocationClient mLocationClient = null;
    /**
     * Created with the instance so init can register it with the location client.
     */
    public AMapLocationListener mLocationListener = new MyLocationListener();
    public String currentAdCode = "";
    /**
     * Read once when the class loads, so App.getContext must already return a context by then.
     */
    private static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    private static final String KEY_CITY_CODE = "SELECTED_CITY_CODE";

    /**
     * Reads the codes from the singleton, so getInstance must have run first; before any fix both
     * codes are empty and the lookup tries "_" and then "".
     */
    public static City findCurrentCity() {
        return findCity(self.currentCityCode ,self.currentAdCode);
    }

    public static boolean isSupportCity() {
        return findCity(self.currentCityCode ,self.currentAdCode) != null;
    }

    /**
     * Falls back to the default city when no code is saved or the saved code is no longer in the
     * cached list; only with autoSelect is that fallback persisted through selectCity.
     */
    public static City getSelectedCity(boolean autoSelect) {
        City city = null;
        String key = getSelectedCityCode();
        if (!TextUtils.isEmpty(key)) {
            city = findCity(key);
        }
        if (city == null) {
            city = getDefaultCity();
            if(autoSelect){
                selectCity(city);
            }
        }
        return city;
    }

    public static City getSelectedCity(){
        return getSelectedCity(false);
    }

    private static LBSManager self;
    /**
     * Created lazily on first call; findCurrentCity and isSupportCity read the current codes
     * through this instance.
     */
    public static LBSManager getInstance() {
        if (self == null) {
            self = new LBSManager();
        }
        return self;
    }

    /**
     * Acts only while no city code is saved, so a city already saved is never replaced by later
     * fixes.
     */
    private void firstSet(String cityCode,String adCode) {
        if (TextUtils.isEmpty(getSelectedCityCode())) {
            City city = findCity(cityCode, adCode);
            if (city == null) {
                city = getDefaultCity();
            }
            selectCity(city);
        }
    }

    class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // An error code of 0 marks a successful fix; on failure the previous coordinates are
            // kept.
            if (aMapLocation.getErrorCode() == 0) {
                latitude = String.valueOf(aMapLocation.getLatitude());
                longitude = String.valueOf(aMapLocation.getLongitude());
            }
            // Coordinates are refreshed on every successful fix, but the city and ad codes change
            // only when both are present.
            if(!TextUtils.isEmpty(aMapLocation.getCityCode()) && !TextUtils.isEmpty(aMapLocation.getAdCode())){
                currentCityCode = aMapLocation.getCityCode();
                currentAdCode = aMapLocation.getAdCode();
                // Runs on every fix with both codes, but once a code is saved it does nothing.
                firstSet(aMapLocation.getCityCode(), aMapLocation.getAdCode());
            }
        }
    }

    public void init() {
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setMockEnable(false);
        // A fix is requested every 10000 ms, that is every 10 seconds.
        option.setInterval(10000);
        option.setWifiActiveScan(false);
        // Address information is requested so fixes carry the city and ad codes used for matching.
        option.setNeedAddress(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        mLocationClient = new AMapLocationClient(App.getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
        // The server request is asynchronous, so the lookup below uses the cached list or the
        // seeded default, not the fresh one.
        initCityData();
        City city = findCity(getSelectedCityCode());
        if(city != null){
            App.setSessionCity(city.cityShortName,city.cityCode);
        }
    }

    /**
     * Parses the whole cached JSON on each call; a parse failure is logged and returns the cities
     * read so far, usually none.
     */
    public static ArrayList<City> getCities() {
        ArrayList<City> cities = new ArrayList<City>();
        String json = sp.getString("CITY_DATA", "");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ja = jsonObject.optJSONArray("citys");
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                JSONObject cityJO = ja.optJSONObject(i);
                City city = parserCity(cityJO);
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    public static ArrayList<City> getHotCities() {
        ArrayList<City> cities = new ArrayList<City>();
        String json = sp.getString("CITY_DATA", "");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ja = jsonObject.optJSONArray("hot_citys");
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                JSONObject cityJO = ja.optJSONObject(i);
                City city = parserCity(cityJO);
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * The recent list is a JSON array of city codes; an empty or malformed value silently yields
     * an empty list.
     */
    public static ArrayList<String> getLatestCities() {
        ArrayList<String> cities = new ArrayList<String>();
        String json = sp.getString("RECENT_CITY", "");
        try {
            JSONArray ja = new JSONArray(json);
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                String cityCode = ja.optString(i);
                cities.add(cityCode);
            }
        } catch (JSONException e) {
        }
        return cities;
    }

    /**
     * Moves the code to the front and keeps at most three. Example: ["020","021","010"] and code
     * "021" become ["021","020","010"]; code "0755" gives four entries, cut to
     * ["0755","020","021"].
     */
    private static void addRecentCity(City city) {
        ArrayList<String> cities = getLatestCities();
        String code = city.cityCode;
        cities.remove(code);
        cities.add(0,code);
        JSONArray ja = new JSONArray();
        int l = cities.size();
        if(l > 3){
            l = 3;
        }
        for(int i=0;i<l;i++){
            ja.put(cities.get(i));
        }
        sp.edit().putString("RECENT_CITY",ja.toString()).apply();
    }

    private static City findCity(String cityCode,String adCode) {
        ArrayList<City> cities = getCities();
        City city = null;
        // county-level entries are keyed as "cityCode_adCode"
        String magic = cityCode+"_"+adCode;
        city = findCity(cities,magic);
        if(city == null){
            city = findCity(cities,cityCode);
        }
        return city;
    }

    private static City findCity(String cityCode) {
        ArrayList<City> cities = getCities();
        return findCity(cities,cityCode);
    }

    /**
     * Matching ignores case and the loop does not stop early, so with duplicate codes the last
     * entry wins; null when nothing matches.
     */
    private static City findCity(ArrayList<City> cities,String cityCode){
        City city = null;
        for (City info : cities) {
            if (info.cityCode.equalsIgnoreCase(cityCode)) {
                city = info;
            }
        }
        return city;
    }

    /**
     * Saves the code before updating the recent list and the session city.
     */
    public static void selectCity(City info) {
        sp.edit().putString(KEY_CITY_CODE, info.cityCode).apply();
        addRecentCity(info);
        App.setSessionCity(info.cityShortName,info.cityCode);
    }

    /**
     * Returns the entry with city code "010", or null when the cached list has none.
     */
    private static City getDefaultCity() {
        ArrayList<City> cities = getCities();
        for (City info : cities) {
            if (info.cityCode.equalsIgnoreCase("010")) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same rule as above, but searches a list the caller already holds instead of reloading the
     * cache.
     */
    private static City getDefaultCity(ArrayList<City> cities) {
        for (City info : cities) {
            if (info.cityCode.equalsIgnoreCase("010")) {
                return info;
            }
        }
        return null;
    }

    private static String getSelectedCityCode() {
        return sp.getString(KEY_CITY_CODE,"");
    }

    /**
     * Replaces the cache only when the incoming update_time is non-empty and differs from the
     * cached one, ignoring case. If the cached value is not valid JSON the exception skips the
     * update.
     */
    private static void updateCity(JSONObject inJO) {
        String inVersion = inJO.optString("update_time");
        if (!TextUtils.isEmpty(inVersion)) {
            String exJSON = sp.getString("CITY_DATA", "");
            try {
                JSONObject exJO = new JSONObject(exJSON);
                String exVersion = exJO.optString("update_time");
                if (!exVersion.equalsIgnoreCase(inVersion)) {
                    sp.edit().putString("CITY_DATA", inJO.toString()).apply();
                    String code = getSelectedCityCode();
                    // After a replacement, a saved city missing from the new list is reset to the
                    // default; with no saved code nothing is selected here.
                    if(!TextUtils.isEmpty(code)){
                        City city = findCity(getSelectedCityCode());
                        if(city == null){
                            selectCity(getDefaultCity());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface LocationListener {
        void onLocation(City city, boolean isSupported);
        void onTimeout(City city);
    }

    /**
     * Seeds the cache only when it is empty, then asks the server for the current list.
     */
    public static void initCityData(){
        String data = sp.getString("CITY_DATA", "");
        if(TextUtils.isEmpty(data)){
            sp.edit().putString("CITY_DATA",new DefaultValue().cities).apply();
        }
        API.me().getCity().go(new Callback.PrepareCallback<CityData>() {
            @Override
            public void onFinish(CityData cityData) {
            }

            @Override
            public boolean prepare(String jsonString, CityData cityData) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    updateCity(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNetworkError(boolean timeout) {
            }
        });
    }

    /**
     * optString returns "" for missing keys, so cityCode is never null, which the equalsIgnoreCase
     * lookups rely on.
     */
    private static City parserCity(JSONObject jsonObject) {
        City info = new City();
        info.cityShortName = jsonObject.optString("en_short_name");
        info.cityName = jsonObject.optString("cn_name");
        info.cityCode = jsonObject.optString("city_code");
        info.cityPinyin = jsonObject.optString("en_name");
        return info;
    }

}
