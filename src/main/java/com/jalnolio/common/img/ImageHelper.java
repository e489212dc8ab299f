/*
 * Serializes the url of each ImageInfo, in list order, into a JSON array string with Gson, and
 * returns an empty string for a null or empty list.
 */
package com.jalnolio.common.img;

import com.google.gson.Gson;
import com.jalnolio.common.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageHelper {
    public static String obtainUrlsJson(List<ImageInfo> paths){
       String imgs = "";
        if(paths!=null && paths.size()!=0){
            List<String> urls = new ArrayList<>();
           for(int i=0 ; i < paths.size(); i++){
               urls.add(paths.get(i).url);
           }
            imgs = new Gson().toJson(urls);
        }
        return imgs;
    }


}
