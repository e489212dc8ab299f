/*
 * Returns the cached session id. A new one is created when the current id is empty by
 * StringUitl.isEmpty or ConstFile.needChangeSessionid is set; the old id then moves to
 * last_session_id and the flag is cleared.
 */
package com.prilania.cysdk.utils;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;

import java.util.UUID;

/**
 * 会话id：没有会话或需要切档时生成新的，旧的留在 last_session_id
 */
public class SessionHelper {

    public static synchronized String getSessionId() {
        if (StringUitl.isEmpty(CYConfig.sessionId) || ConstFile.needChangeSessionid) {
            CYConfig.last_session_id = CYConfig.sessionId;
            String device = DeviceHelper.getInstance() == null ? "" : DeviceHelper.getInstance().getDeviceUuid();
            // The new id is the MD5 of the device uuid, a random UUID and the current time, so it
            // has 32 hex characters.
            CYConfig.sessionId = DataDigest.msgDigestMD5(device + UUID.randomUUID() + System.currentTimeMillis());
            ConstFile.needChangeSessionid = false;
        }
        return CYConfig.sessionId;
    }
}
