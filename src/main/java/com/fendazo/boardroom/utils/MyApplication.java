package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * The app's Application. Where the program starts, it installs the crash handler (ErrorCaught),
 * registers the connectivity receiver (NetWorkStateReceiver) and applies the language the admin
 * console chose; everything else reaches the app's context and its "Setting" preferences through
 * the static application.
 */
public class MyApplication extends Application {

    public static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        applyLanguage(getResources());
        // The admin console stores the language and restarts into RouterActivity without ending
        // the process, so it is applied again to every activity as it is created.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                applyLanguage(activity.getResources());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        new ErrorCaught(this);
        registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The "local" preference ("中文" or "English") becomes the default locale, which TimeUtil
     * formats by, and the locale of resources. Without the preference the system's stays.
     */
    private void applyLanguage(Resources resources) {
        String local = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("local", "");
        Locale locale;
        if ("English".equals(local)) {
            locale = Locale.ENGLISH;
        } else if ("中文".equals(local)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            return;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(resources.getConfiguration());
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
