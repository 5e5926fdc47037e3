/*
 * Static wrapper around one private SharedPreferences file named system, shared across the app
 * through a single cached instance and editor.
 */
package com.example.datatransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;

    public static void init(Context context) {
        // Only the first call's context is used. init must run before any other method, since all
        // of them rely on these static fields.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("system", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

    public static void addSting(String key, String value) {
        editor.putString(key, value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public static void addInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void addBool(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getSting(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public static boolean getBool(String key) {
        // Keys that are absent read as false.
        return sharedPreferences.getBoolean(key, false);
    }

}
