/*
 * Configures the Parse client once when the app process starts, reading the server address from
 * string resources, and holds the single Initializer that the other screens share.
 */
package com.belmevik.app;

import android.app.Application;

import com.parse.Parse;
import com.belmevik.app.utils.Initializer;

public class BelmeVik extends Application {

    public static Initializer initializer = new Initializer();

    static final String TAG = "BelmeVik";

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
