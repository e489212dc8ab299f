/*
 * Singleton entry point: the host picks the online or test endpoints, then calls initUser or
 * initForeman, which share initSDK with user type 1 or 2. resetSDK drops the instance so the next
 * getInstance creates a fresh one.
 */
package com.lorreno.demo.main;

import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.SharePrefUtil;

public class ForemanSDK {
    public static int USER = 1;
    public static int FOREMAN = 2;
    private boolean hasInitialized;
    private static ForemanSDK foremanSDK;

    private ForemanSDK() {
    }

    public static ForemanSDK getInstance() {
        if (null == foremanSDK) {
            foremanSDK = new ForemanSDK();
        }
        return foremanSDK;
    }

    //配置接口地址
    public void setOnlinePlatform() {
        Constant.initOnLine();
    }

    public void setTestPlatform() {
        Constant.initTest();
    }

    public void initUser(Context context, String mauth, String token) {
        initSDK(USER, context, mauth, token);
    }

    public void initForeman(Context context, String mauth, String token) {
        initSDK(FOREMAN, context, mauth, token);
    }

    /**
     * Fresco, preferences and the mauth/token pair are set on every call, so repeating init
     * updates credentials. Only the first call since construction or reset stores the user type
     * and initializes Business.
     */
    private void initSDK(int userType, Context context, String mauth, String token) {
        Fresco.initialize(context);
        SharePrefUtil.initShareP(context);
        ForemanAgent.setMAUTH(mauth, context);
        ForemanAgent.setTOKEN(token, context);

        if (hasInitialized) {
            Log.e("ForemanSDK", "错误：重复初始化！");
        } else {
            hasInitialized = true;
            ForemanAgent.setUserType(userType, context);

            Business.getInstance().init(context);
        }
    }

    public void resetSDK() {
        hasInitialized = false;
        foremanSDK = null;
        // Shut down here because every initSDK call initializes it.
        Fresco.shutDown();
    }

    /**
     * Reads the persisted type, so it reflects the first init call's role: initForeman followed by
     * initUser still reports true.
     */
    public boolean isForeman(Context context) {
        return ForemanAgent.getUserType(context) == FOREMAN;
    }

    public void setFlowCallback(ForemanCallback.FlowCallback chargeFlowClick) {
        ForemanCallback.getInstance().setFlowCallback(chargeFlowClick);
    }

}
