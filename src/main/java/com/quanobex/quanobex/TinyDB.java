/*
 * Every write is applied asynchronously to disk but takes effect in memory at once, so a read
 * right after a put sees the new value. Objects become JSON strings through putObject and
 * putString, and reads parse the string back. Each TinyDB, made from any context, uses the same
 * default preferences file.
 */
package com.quanobex.quanobex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's local store: the default SharedPreferences, with objects kept as Gson JSON. Absent
 * keys read as 0, "", a null profile and an empty list.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putObject(String key, Object object) {
        putString(key, gson.toJson(object));
    }

    public void putProfile(String key, Profile profile) {
        putObject(key, profile);
    }

    public Profile getProfile(String key) {
        return gson.fromJson(getString(key), Profile.class);
    }

    public void putListProfile(String key, ArrayList<Profile> profiles) {
        putObject(key, profiles);
    }

    public ArrayList<Profile> getListProfile(String key, Class<Profile> profileClass) {
        // The parameterised type keeps the element class across erasure; without it Gson would
        // fill the list with maps instead of Profile objects.
        ArrayList<Profile> profiles = gson.fromJson(getString(key),
                TypeToken.getParameterized(ArrayList.class, profileClass).getType());
        // Parsing the absent key's empty string gives null, turned here into an empty list so
        // callers can loop without a check.
        return profiles == null ? new ArrayList<Profile>() : profiles;
    }
}
