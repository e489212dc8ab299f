/*
 * Turns a Umeng push message into a MessageAction by parsing its custom string as JSON and copying
 * the known keys.
 */
package com.jalnolio.c.parser;

import android.text.TextUtils;

import com.jalnolio.c.model.MessageAction;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：推送配置信息
 */
public class PushParser {
    public static MessageAction parserMessageAction(UMessage uMessage) {

        JSONObject json = null;
        // A custom string that is not valid JSON is logged and replaced by an empty object. Every
        // field then falls back to its opt default: empty string, false or 0.
        try {
            json = new JSONObject(uMessage.custom);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }

        MessageAction action = new MessageAction();
        action.after_open_type = json.optString("after_open_type");
        action.activity_type = json.optString("activity_type");
        action.is_login = json.optBoolean("is_login");
        action.now_status_val = json.optString("now_status_val");
        action.operate_id = json.optString("operate_id");
        action.target_url = json.optString("target_url");
        action.activity_title = json.optString("activity_title");
        action.activity_content = json.optString("activity_content");
        action.msg_title = json.optString("msg_title");
        action.msg_text = json.optString("msg_text");
        action.contract_id = json.optString("contract_id");
        // An empty or absent contract_copy_id reuses contract_id; for example, contract_id "12"
        // with no copy id gives contract_copy_id "12".
        String contractCopyId = json.optString("contract_copy_id");
        if (TextUtils.isEmpty(contractCopyId)) {
            action.contract_copy_id = action.contract_id;
        } else {
            action.contract_copy_id = contractCopyId;
        }
        action.question_id = json.optInt("question_id");
        // Keeps the whole raw push payload as text alongside the parsed fields.
        action.uMessage = uMessage.getRaw().toString();
        return action;
    }

}
