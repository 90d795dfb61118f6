/*
 * Sends the broadcast Parse's push receiver listens for, with the alert in the com.parse.Data
 * extra, and checks the text of the notification it posts. The notification's content intent
 * carries the OPEN action, which resolves to ParsePushBroadcastReceiver through the app's
 * registered receivers. Handing that intent to a new receiver instance must end with LoginActivity
 * as the last activity it starts.
 */
package com.belmevik.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;

import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push reaches Parse's receivers as Google's push service would hand it on, posts a
 * notification, and opening it brings LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    @Test
    public void openingAPushBringsLoginActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.parse.push.intent.RECEIVE");
        // setPackage delivers the broadcast only to this app's receivers.
        push.setPackage(app.getPackageName());
        push.putExtra("com.parse.Data", "{\"alert\":\"Novas propostas\"}");
        app.sendBroadcast(push);
        // Receivers run on the main looper, so the notification exists only after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Novas propostas", shadowOf(notification).getContentText().toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.parse.push.intent.OPEN", open.getAction());
        // Resolving the OPEN intent through the package manager checks the receiver's
        // registration, not only that the class exists.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(open, 0);
        assertEquals(ParsePushBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // Robolectric records no activity started through a TaskStackBuilder, as the receiver
        // starts it: the receiver gets a context that records them.
        final List<Intent> started = new ArrayList<Intent>();
        Context recording = new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                // Records the intents instead of starting them; with a task stack the last intent
                // is the activity shown on top.
                started.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        new ParsePushBroadcastReceiver().onReceive(recording, open);
        assertEquals(LoginActivity.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
    }
}
