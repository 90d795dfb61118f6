/*
 * Everything here runs on Parse's static state, which lasts from one test to the next. before()
 * fixes up the eventually queue, serverDown() can be called in the middle of a test to start Parse
 * again, and after() returns Parse, the automatic user and the retry delay to their defaults.
 */
package com.parse;

import android.Manifest;
import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new BelmeVik, which initializes Parse, for every test while Parse's static
 * state stays: undo it after each test. Android grants the manifest's ACCESS_NETWORK_STATE at
 * install, Robolectric only when asked, so Parse's queue for saveEventually is made again once it
 * is granted. serverDown() points Parse at a port where no backend listens, for the error paths.
 */
public class ParseTestRule extends ExternalResource {

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseEventuallyQueue queue = Parse.getEventuallyQueue();
        // Only a ParseCommandCache with a null notifier is replaced. Clearing the field makes
        // getEventuallyQueue build a new one now that the permission is granted.
        if (queue instanceof ParseCommandCache && ((ParseCommandCache) queue).notifier == null) {
            Parse.eventuallyQueue = null;
            Parse.getEventuallyQueue();
        }
    }

    public void serverDown() {
        // Parse is already set up by the application, so it must be destroyed before initialize
        // can run again.
        Parse.destroy();
        // With a 1 ms initial retry delay, requests to the dead port fail soon instead of waiting
        // on the default delay.
        ParseRequest.setDefaultInitialRetryDelay(1);
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server("http://127.0.0.1:9/parse/")
                .build());
    }

    @Override
    protected void after() {
        Parse.destroy();
        ParseUser.disableAutomaticUser();
        // Undoes the change made by serverDown, even in tests that never called it.
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
    }
}
