// Stand-in for the AppsFlyer SDK, which is not served; its attribution server is not rebuilt here.
// Not the real library; see README "Stand-ins". It keeps the events it is given once started.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private final List<String> events = new ArrayList<>();
    private String devKey;
    private boolean started;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        if (started) {
            events.add(eventName);
        }
    }

    /**
     * Exists only in this stub, which records event names and drops their values; the real library
     * sends events to its servers.
     */
    public List<String> getEvents() {
        return events;
    }
}
