// Stand-in for the AppsFlyer SDK (com.appsflyer): tracking calls are only logged.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs here; the AppsFlyer SDK starts sending install and session data.
     */
    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking devKey=" + devKey);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " user=" + customerUserId + " " + eventValues);
    }
}
