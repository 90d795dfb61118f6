/*
 * Wraps the default SharedPreferences of the application context, with false and the empty string
 * as defaults for unset keys. A string list is stored as a single JSON-array string under its key
 * and parsed back element by element.
 */
package com.belmevik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's small key-value store over its default SharedPreferences. Lists are kept as JSON
 * arrays of strings.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    /**
     * Taking the application context means a TinyDB held for long never keeps an activity alive.
     */
    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk later, so a get right
        // after a put already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key never written gives an empty list.
     */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // The default "[]" parses to an empty array; a key that holds a plain string from
            // putString fails to parse and ends in the IllegalStateException below.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("TinyDB list " + key + " is not a JSON array", e);
        }
        return list;
    }

    public void putList(String key, ArrayList<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
