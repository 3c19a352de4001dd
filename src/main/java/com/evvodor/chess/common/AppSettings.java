/*
 * Reads and writes app settings in the private SharedPreferences file named "setting", and falls
 * back to static per-type default maps when a key has never been stored. Each getter checks
 * contains first, so a stored value wins and the defaults are read only for absent keys. The
 * putters commit synchronously, so the next read sees the value just written. Int settings can
 * hold bit sets that getFlag tests against a mask.
 */
package com.evvodor.chess.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class AppSettings {

    /**
     * Bit masks for getFlag; the "chat" default of 3 has both of them set.
     */
    public static int BIT_ONE = 1;
    public static int BIT_TWO = 2;
    // Default
    private static final Map<String, Boolean> boolDefaults = new HashMap<>();
    private static final Map<String, String> stringDefaults = new HashMap<>();
    private static final Map<String, Integer> intDefaults = new HashMap<>();


    static {
        boolDefaults.put("notification", true);
        boolDefaults.put("sound", true);
        boolDefaults.put("random", true);
        boolDefaults.put("chatstate", false);
        boolDefaults.put("vibre", true);
        boolDefaults.put("theme", true);
        boolDefaults.put("themeborder", true);
        boolDefaults.put("batry", false);

        stringDefaults.put("grade", "0");
        stringDefaults.put("robottime", "5000");


        // 3 is BIT_ONE | BIT_TWO, so with nothing stored getFlag(context, "chat", BIT_TWO)
        // computes 3 & 2 = 2 and returns true.
        intDefaults.put("chat", 3);

        boolDefaults.put("notification_first", false);

        // Null defaults make getString return null until a value is stored; SslUtils reads a null
        // extraCA as no custom certificate.
        stringDefaults.put("extraUrl", null);
        stringDefaults.put("extraApi", null);
        stringDefaults.put("extraCA", null);
    }

    public static Boolean getBoolean(Context context, String key) {
        // A null context yields false without looking at the defaults.
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            return preferences.getBoolean(key, false);
        }
        // Key never stored: the default is returned, or null when the key has no entry in
        // boolDefaults.
        return boolDefaults.get(key);
    }

    public static Boolean getFlag(Context context, String key, int flags) {
        if (context == null) return false;
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            // True when any bit of flags is set in the stored int, e.g. stored 1 with flags 2
            // gives 1 & 2 = 0, so false.
            return 0 != (preferences.getInt(key, 0) & flags);
        }
        return 0 != (intDefaults.get(key) & flags);
    }

    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            return preferences.getString(key, "0");
        }
        return stringDefaults.get(key);
    }

    public static int getInt(Context context, String key) {
        // A null context yields 3, the same number as the "chat" default.
        if (context == null) return 3;
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            return preferences.getInt(key, 3);
        }
        return intDefaults.get(key);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes to storage before returning; its boolean result is not checked.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String string) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, string);
        editor.commit();
    }
}
