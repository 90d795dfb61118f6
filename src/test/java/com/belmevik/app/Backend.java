/*
 * Test helpers that reach the local Parse Server directly over its REST interface and that turn
 * Robolectric's main looper. request is the single HTTP path: create, get, find and clear each
 * build a path and an optional body, call it, and read the JSON reply. The await methods poll a
 * condition while idling the main looper, because Parse delivers its callbacks there and they
 * never run unless the test lets the looper turn.
 */
package com.belmevik.app;

import android.app.Dialog;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the backend in stubs/parse-server: rows made and read with the master key
 * over REST, and waiting for Parse's callbacks on the main looper.
 */
public class Backend {
    private static final String URL = "http://127.0.0.1:1337/parse/";
    /**
     * Every class the tests write to; clear empties each of these, so a class a new test writes
     * must be added here too.
     */
    private static final String[] CLASSES = {"Politicos", "Propostas", "PropostasEstaduais", "Rank", "_User"};

    public static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        // With the master-key header these calls read and write any row, outside the signed-in app
        // user's session.
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "localMasterKey");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        // The server answers failures with a status of 400 or more and its error JSON on the error
        // stream; getInputStream would throw for those statuses, so the body is read from
        // whichever stream holds it.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8");
        // A failed call throws with method, path, status and body, so the test stops with the
        // server's own message.
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + text);
        }
        return new JSONObject(text);
    }

    /** Makes a row from alternating field names and values; returns its objectId. */
    public static String create(String className, Object... fields) throws Exception {
        JSONObject body = new JSONObject();
        // Fields come as name, value, name, value; for example create("Rank", "points", 5) posts
        // {"points":5}, and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        return request("POST", "classes/" + className, body).getString("objectId");
    }

    public static JSONObject get(String className, String objectId) throws Exception {
        return request("GET", "classes/" + className + "/" + objectId, null);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        // The where object is URL-encoded into the query string; results holds the matching rows
        // and may be empty.
        return request("GET", "classes/" + className + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    /** Leaves no rows that another test reads. */
    public static void clear() throws Exception {
        for (String className : CLASSES) {
            // Purging removes every row of each class, including the _User rows made by anonymous
            // sign-in.
            request("DELETE", "purge/" + className, null);
        }
    }

    /** Runs the main looper, where Parse's callbacks come, until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // A zero step runs only tasks already due, so callbacks posted with a delay stay queued;
        // use the three-argument form for those.
        await(what, Duration.ZERO, condition);
    }

    /** Waits until the progress dialog that a background call opened is closed. */
    public static void awaitDismissed(String what, final Dialog dialog) throws Exception {
        await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /** The same, moving the looper's clock on by clockStep each turn, for delayed callbacks. */
    public static void await(String what, Duration clockStep, Callable<Boolean> condition) throws Exception {
        // The 20-second limit is wall-clock time, because replies come from real network threads
        // rather than the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused looper clock on by clockStep and runs every task due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.call()) {
                return;
            }
            // A short real sleep gives background threads time to finish their request and post
            // the callback.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
