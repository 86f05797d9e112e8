package com.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the application context for static helpers. It is set in attachBaseContext, so classes
 * that read it in static initialisers work before onCreate runs.
 */
public class BaseApplication extends Application {

    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The app's default preferences.
     */
    public static SharedPreferences getSpUtils() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }
}
