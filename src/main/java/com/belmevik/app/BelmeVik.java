package com.belmevik.app;

import android.app.Application;

import com.parse.Parse;
import com.parse.PushService;
import com.belmevik.app.utils.Initializer;

/**
 * Parse must be initialized here, before any activity makes a Parse call.
 */
public class BelmeVik extends Application {

    /**
     * Shared by all screens, for example Utils.getNewsFromParse.
     */
    public static Initializer initializer = new Initializer();

    static final String TAG = "BelmeVik";

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        PushService.setDefaultPushCallback(this, LoginActivity.class);
    }
}
