// Stand-in for com.zoho.salesiqembed.ZohoSalesIQ of the Zoho SalesIQ mobile SDK (the support
// chat), which the registry does not serve. Only the member the app calls: init, which keeps the
// application and its keys so the chat is ready for that app.
package com.zoho.salesiqembed;

import android.app.Application;

public final class ZohoSalesIQ {
    private static Application application;
    private static String appKey;
    private static String accessKey;

    private ZohoSalesIQ() {
    }

    public static synchronized void init(Application app, String key, String access) {
        application = app;
        appKey = key;
        accessKey = access;
    }

    public static synchronized boolean isInitialized() {
        return application != null && appKey != null && accessKey != null;
    }
}
