/*
 * Turns star levels, ratings and selected labels into display text or JSON, and looks up cached
 * evaluation labels. The selection helpers pair a label list with a map from list position to a
 * checked flag and collect the chosen entries into a Gson JSON array. getEvaluateTag reads a JSON
 * label catalogue kept in SharedPreferences and searches it by step key.
 */
package com.jalnolio.c.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnolio.c.entity.EvaluateConfig;
import com.jalnolio.c.entity.EvaluateLabelAll;
import com.jalnolio.c.entity.EvaluateLabelAllData;
import com.jalnolio.c.entity.EvaluateLabelAllDataLabel;
import com.jalnolio.c.entity.EvaluateLabelAllList;
import com.jalnolio.c.entity.NodeAdapterEntry;
import com.jalnolio.hive.util.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeConvertTextUtil {

    // 星级工长
    public static String getTextOfStarForeman(int level) {
        // Levels below 1 read as no-star, and anything above 4 is capped at the five-star text,
        // e.g. level 7 gives five stars.
        String textOfStar = "";
        if (level < 1) {
            textOfStar = "无星工长";
        } else if (level == 1) {
            textOfStar = "一星工长";
        } else if (level == 2) {
            textOfStar = "二星工长";
        } else if (level == 3) {
            textOfStar = "三星工长";
        } else if (level == 4) {
            textOfStar = "四星工长";
        } else {
            textOfStar = "五星工长";
        }
        return textOfStar;
    }

    public static String createEvaluateTagId(List<NodeAdapterEntry> mLabeList, HashMap<Integer, Boolean> mHashMap) {
        List<String> mlist = new ArrayList<String>();
        String LabelId = "";
        // A null or empty map gives "" rather than "[]", while a map with no true flags gives
        // "[]".
        if (mHashMap != null && mHashMap.size() > 0) {
            // Positions 0 to size-1 are checked in order, so the map keys must be exactly those
            // positions and must index the same slots of the label list. For example, {0:true,
            // 1:false, 2:true} collects the tag_key of entries 0 and 2.
            for (int i = 0; i < mHashMap.size(); i++) {
                if (mHashMap.get(i)) {
                    mlist.add(mLabeList.get(i).tag_key);
                }
            }
            Gson mGson = new Gson();
            LabelId = mGson.toJson(mlist);
        }
        return LabelId;
    }


    public static String createHouseLabelId(List<EvaluateConfig> mLabeList, HashMap<Integer, Boolean> mHashMap) {
        List<String> mList = new ArrayList<String>();
        String LabelId = "";
        if (mHashMap != null && mHashMap.size() > 0) {
            for (int i = 0; i < mHashMap.size(); i++) {
                if (mHashMap.get(i)) {
                    // Ids are converted to strings, so the JSON array holds quoted values, e.g.
                    // ["3","8"].
                    mList.add("" + mLabeList.get(i).id);
                }
            }
            Gson mGson = new Gson();
            LabelId = mGson.toJson(mList);
        }
        return LabelId;
    }


    public static void changeBar(int v, TextView mTextView) {
        // Ratings are sorted into bands by upper bound: anything up to 1 gets the worst text, 3
        // gets the middle text, and anything above 4 gets the best.
        if (v <= 1) {
            mTextView.setText("非常差");
        } else if (v <= 2) {
            mTextView.setText("很差");
        } else if (v <= 3) {
            mTextView.setText("一般");
        } else if (v <= 4) {
            mTextView.setText("很好");
        } else {
            mTextView.setText("非常好");
        }
    }

    public static EvaluateLabelAllDataLabel getEvaluateTag(String step_key) {

        // The catalogue is stored under one name used both for the preferences file and for the
        // key. An empty or missing value skips parsing and returns null.
        SharedPreferences mSpf = App.getContext().getSharedPreferences("EvaluateLabelAll", App.getContext().MODE_PRIVATE);
        String mString = mSpf.getString("EvaluateLabelAll", "");
        if (!TextUtils.isEmpty(mString)) {
            EvaluateLabelAllList mEvaluateLabelAllList = new Gson().fromJson(mString, EvaluateLabelAllList.class);
            if (mEvaluateLabelAllList != null) {
                List<EvaluateLabelAll> mEvaluateLabelAll = mEvaluateLabelAllList.label_list;
                // Returns the label of the first entry whose step_key equals the argument,
                // scanning the groups in stored order. TextUtils.equals treats two nulls as equal.
                for (int i = 0; i < mEvaluateLabelAll.size(); i++) {
                    List<EvaluateLabelAllData> mData = mEvaluateLabelAll.get(i).data;
                    for (int j = 0; j < mData.size(); j++) {
                        if (TextUtils.equals(step_key, mData.get(j).step_key)) {
                            return mData.get(j).label;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String changeImageListToString(List<String> urls) {
        String string = "";
        // A null or empty list gives "" instead of "[]".
        if (urls != null && urls.size() > 0) {
            string = new Gson().toJson(urls);
        }
        return string;
    }

    /**
     * 判断是否含有空格和换行以外的字符
     */
    public static boolean hasContent( String mString){
        boolean hasContent = false;
        // An empty string never enters the loop and returns false. Tabs and carriage returns count
        // as content, since only spaces and newlines are skipped.
        for(int i = 0; i < mString.length(); i++){
            if(mString.charAt(i) != ' '&&mString.charAt(i)  !='\n'){
                hasContent = true;
                break;
            }else {
                hasContent = false;
            }
        }
        return hasContent;
    }
}
