/*
 * Pairs a key with a map of names to integers, built from a JSONObject's entries and turned back
 * into a JSON object string by toString; the key itself is not part of that output.
 */
package com.prilania.cysdk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Json2MapUtil {
    public String key;
    public HashMap<String,Integer> map;

    public Json2MapUtil(String key)
    {
        this.key = key;
        map = new HashMap<String, Integer>();
    }

    /**
     * Copies every entry using obj.getInt. If obj is null, both key and map stay null. A value
     * getInt cannot convert stops the copy and leaves only the entries read before it.
     */
    public Json2MapUtil(String key,JSONObject obj)
    {
        if(obj!=null){
            try{
                this.key = key;
                map = new HashMap<String, Integer>();
                Iterator<String> it = obj.keys();
                String type;
                while (it.hasNext())
                {
                    type = it.next();
                    map.put(type,obj.getInt(type));
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try
        {
            if(map!=null)
            {
                Set<String> keys = map.keySet();
                for(String key : keys)
                {
                    obj.put(key,map.get(key));
                }
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
