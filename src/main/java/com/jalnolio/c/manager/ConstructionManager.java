/*
 * Fetches the construction progress list of the given type for the signed-in account, and turns
 * each JSON entry into a ConstructionDetail holding a Worker and an optional list of picture URLs.
 * Every outcome reaches the listener through a handler on the main looper. A network error reports
 * a fixed message, a result other than 1 reports the server's "message", and success returns the
 * list along with the requested type, so one listener can serve several types.
 */
package com.jalnolio.c.manager;

import android.os.Handler;
import android.os.Looper;

import com.jalnolio.c.model.ConstructionDetail;
import com.jalnolio.c.model.Worker;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ConstructionManager {
  INSTANCE;
  
  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whatever thread TaskUtil
   * calls back on.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  public void getConstructionProgress(final int type , final SimpleListListenerV2<ConstructionDetail> listener) {
    String uCode = AccountManager.getInstance().getUcode();
    TaskUtil.newTask(Protocols.constructionProgress(uCode, type), new TaskUtil.Listener() {
      
      @Override
      public void onNetworkError(boolean timeout) {
        handler.post(new Runnable() {
          
          @Override
          public void run() {
            if (listener != null) {
              listener.onError("请检查网络连接");
            }
          }
        });
      }
      
      @Override
      public void onFinish(final JSONObject jsonObject) {
        // optInt returns 0 when "result" is missing, so a reply without it takes the error branch.
        int result = jsonObject.optInt("result");
        if (result == 1) {
          JSONArray arr = jsonObject.optJSONArray("data");
          // A success reply without a "data" array still reaches onFinish, with an empty list.
          if (arr == null) {
            arr = new JSONArray();
          }
          
          if (arr != null) {
            // The list is fully built before the post, so the listener never sees it partly
            // filled.
            final ArrayList<ConstructionDetail> list = new ArrayList<ConstructionDetail>();
            
            int len = arr.length();
            for (int i = 0; i < len; i++) {
              JSONObject dataObject = arr.optJSONObject(i);
              
              ConstructionDetail info = new ConstructionDetail();
              info.worker = new Worker();
              // optString returns an empty string for a missing key, so absent fields end up as ""
              // and a missing pic_count as 0.
              info.worker.name = dataObject.optString("worker_name");
              info.worker.id = dataObject.optString("worker_userid");
              info.worker.tel = dataObject.optString("tel");
              info.worker.iconURL = dataObject.optString("worker_avatar");
              info.houseAddress = dataObject.optString("house_addr");
              info.dateB = dataObject.optString("album_date_b");
              info.dateS = dataObject.optString("album_date_s");
              info.progress = dataObject.optString("work_status");
              info.description = dataObject.optString("work_des");
              info.audioLength = dataObject.optString("voice_msg_time");
              info.audioURL = dataObject.optString("voice_url");
              info.pictureCount = dataObject.optInt("pic_count");
              info.publishTime = dataObject.optString("publish_time");
              // Without a pic_list array, pictures is left as ConstructionDetail set it. With one,
              // the URLs are added in server order.
              JSONArray picArr = dataObject.optJSONArray("pic_list");
              if (picArr != null) {
                info.pictures = new ArrayList<String>();
                int picLen = picArr.length();
                for (int j = 0; j < picLen; j++) {
                  JSONObject picObject = picArr.optJSONObject(j);
                  info.pictures.add(picObject.optString("pic_url"));
                }
              }
              
              list.add(info);
            }
            
            handler.post(new Runnable() {
              
              @Override
              public void run() {
                if (listener != null) {
                  listener.onFinish(list ,type );
                }
              }
            });
          }
        } else {
          handler.post(new Runnable() {
            
            @Override
            public void run() {
              if (listener != null) {
                listener.onError(jsonObject.optString("message"));
              }
            }
          });
        }
      }
    });
  }
}
