package com.jalnolio.c.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnolio.hive.util.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索通用后台处理类
 */
public class SearchManager {

    /**
     * History is kept per history type under the key "SEARCH_HISTORY_<historyType>" as a JSON array of
     * strings.
     */
    private static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    /**
     * Moves keyword to the front and keeps the newest 10. Saving "b" over [a, b, c] gives [b, a, c].
     * remove() drops only the first match.
     */
    public static void  saveHistory(int historyType,String keyword){
        ArrayList<String> history = getHistory(historyType);
        history.remove(keyword);
        history.add(0, keyword);
        JSONArray ja = new JSONArray();
        int length = history.size();
        if (length > 10) {
            length = 10;
        }
        for (int i = 0; i < length; i++) {
            ja.put(history.get(i));
        }
        sp.edit().putString("SEARCH_HISTORY_" + historyType, ja.toString()).apply();
    }

    /**
     * Removes item and keeps at most the 10 entries that saveHistory keeps.
     */
    public static void  cleanHistory(int historyType,String item){
        ArrayList<String> history = getHistory(historyType);
        history.remove(item);
        JSONArray ja = new JSONArray();
        int length = history.size();
        if (length > 10) {
            length = 10;
        }
        for (int i = 0; i < length; i++) {
            ja.put(history.get(i));
        }
        sp.edit().putString("SEARCH_HISTORY_" + historyType, ja.toString()).apply();
    }

    /**
     * Removes only item and keeps the rest of the list.
     */
    public static void  cleanItemHistory(int historyType,String item){
        ArrayList<String> history = getHistory(historyType);
        history.remove(item);
        JSONArray ja = new JSONArray();
        int length = history.size();
        for (int i = 0; i < length; i++) {
            ja.put(history.get(i));
        }
        sp.edit().putString("SEARCH_HISTORY_" + historyType, ja.toString()).apply();
    }

    public static void  cleanHistory(int historyType){
            // The empty text fails to parse as JSON in getHistory, which then returns an empty
            // list.
            sp.edit().putString("SEARCH_HISTORY_" + historyType, "").apply();

    }


    /**
     * 搜索行为
     */
    public static final int SEARCH_MAP = 0;//地图搜索
    public static final int SEARCH_LIST = 1;//搜索列表

    /**
     * 搜索功能展示项类型
     */
    public static final int TYPE_BUILDING = 0;//建筑

    public static final int TYPE_CHIEF= 1;//工长

    public static final int SEARCH_QA = 2;//搜索问答


    /**
     * 获取搜索历史
     */
    public static ArrayList<String> getHistory(int historyType) {
        ArrayList<String> history = new ArrayList<>();
        String text = sp.getString("SEARCH_HISTORY_" + historyType, "");
        try {
            JSONArray ja = new JSONArray(text);
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                history.add(ja.optString(i));
            }
        } catch (JSONException e) {
        }
        return history;
    }


}
