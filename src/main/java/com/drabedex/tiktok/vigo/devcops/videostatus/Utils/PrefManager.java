/*
 * Saves a list of Item objects as one JSON string per key in a private preferences file, and reads
 * it back. Items are rebuilt with Gson, so app-side flags such as favourite round-trip along with
 * the API fields.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores lists of items as JSON in shared preferences.
 */
public class PrefManager {

    private SharedPreferences preferences;

    public PrefManager(Context context) {
        // Every instance uses the same "PREF_MANAGER" file, so lists written through one instance
        // can be read through any other.
        preferences = context.getSharedPreferences("PREF_MANAGER", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public List<Item> getList(String key) {
        // With no stored string, Gson.fromJson returns null rather than an empty list.
        String json = preferences.getString(key, null);
        return new Gson().fromJson(json, new TypeToken<ArrayList<Item>>() {
        }.getType());
    }

    public void setList(String key, List<Item> list) {
        // commit writes synchronously, so a getList call made right after this one sees the new
        // list; LibraryTest relies on this when it counts "FAVList".
        preferences.edit().putString(key, new Gson().toJson(list)).commit();
    }
}
