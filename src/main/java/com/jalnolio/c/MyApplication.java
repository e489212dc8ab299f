/*
 * Starts the app's shared services in one place and reports when the server's first init call has
 * come back. onCreate registers the Application with App first, picks the server hosts, and then
 * starts tracing, image loading, push, location, account, adverts and the universe data. It
 * finally sends app.system.init and sets SYSTEM_INIT_BACKED on every outcome. The cart-count
 * methods only delegate to CartManager.
 */
package com.jalnolio.c;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnolio.c.entity.AppInit;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.AdvertManager;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.common.Config;
import com.jalnolio.common.Constants;
import com.jalnolio.hive.util.App;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.consts.ConstFile;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;

/**
 * The application: sets up the managers once, then reports system init to the splash.
 */
public class MyApplication extends Application {

    /**
     * Set once app.system.init has answered or failed; LoadingActivity waits for it.
     */
    public static volatile boolean SYSTEM_INIT_BACKED = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before everything below, which may read the context through App.
        App.setApp(this);
        // Read before initServer, which may then override the hosts in Config.
        Config.test_server = AccountManager.getInstance().isTestServer();
        initServer();
        CYIO.startTracing(this, AppHelper.getAppMetaData(this).getString("com.cyio.android.CYConfig.AppId"));
        ImageLoader2.init(this);
        PushNotifyManager.INSTANCE.init();
        LBSManager.getInstance().init();
        AccountManager.init();
        AdvertManager.getInstance().initAdvert();
        UniverseManager.init();
        // The reply itself is not used here: only the fact that it came back matters.
        API.me().appSystemInit(AccountManager.getInstance().getUcode()).go(new Callback<AppInit>() {
            @Override
            public void onFinish(AppInit appInit) {
                SYSTEM_INIT_BACKED = true;
            }

            @Override
            public void onError(int code, String message) {
                // Set on error and on network failure too, so a waiting screen is never held up by
                // a failed init.
                SYSTEM_INIT_BACKED = true;
            }

            @Override
            public void onNetworkError(boolean timeout) {
                SYSTEM_INIT_BACKED = true;
            }
        });
    }

    /**
     * The server setting: pref "ServerUrl"/"serverIp", else the system property "jalnolio.server".
     */
    private void initServer() {
        // A saved server wins over the system property; when neither is set, the default hosts in
        // Config stay as they are.
        String base = getSharedPreferences(Constants.SERVER_PREF, Context.MODE_PRIVATE).getString(Constants.SERVER_IP, null);
        if (TextUtils.isEmpty(base)) {
            base = System.getProperty("jalnolio.server");
        }
        if (TextUtils.isEmpty(base)) {
            return;
        }
        Config.SERVER_IP = base;
        Config.OLD_SERVER_IP = base;
        Config.ASK_SERVER_IP = base;
        Config.CIRCLE_SERVER_IP = base;
        Config.WEB_SERVER_IP = base + "web/";
        Uri uri = Uri.parse(base);
        int port = uri.getPort();
        if (port == -1) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        Config.IM_SERVER = uri.getHost() + ":" + port;
        // BEGIN module hosts
        ConstFile.setHost(base + "cysdk/");
        // Each module's host is a fixed subpath under the same base.
        com.lorreno.demo.utils.Constant.setHost(base + "lorreno/");
        com.teltedor.measure.config.MeasureConfig.host = base + "measure/";
        // END module hosts
    }

    /**
     * Reads and writes go through CartManager, so the count is kept in one place.
     */
    public int getOrderSize() {
        return CartManager.getInstance().getCartNum();
    }

    public void setOrderSize(int size) {
        CartManager.getInstance().setCartNum(size);
    }

    public void addOrder() {
        CartManager.getInstance().addCartNum();
    }

    public void subOrder() {
        CartManager.getInstance().delCartNum();
    }
}
