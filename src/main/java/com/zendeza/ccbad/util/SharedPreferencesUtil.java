/*
 * Reads and writes boolean and string values in a named SharedPreferences file opened in private
 * mode. Every call looks the file up again by name, so no state is held here. Writes use commit,
 * so they finish before returning and report success.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{

    public static boolean getBoolean(Context context, String spname, String key)
    {
        // A missing key reads as true here, not false.
        return getBoolean(context, spname, key, true);
    }

    public static boolean getBoolean(Context context, String spname, String key, boolean defValue)
    {
        SharedPreferences prefData = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        boolean result = prefData.getBoolean(key, defValue);
        return result;
    }

    public static boolean putBoolean(Context context, String spname, String key, boolean value)
    {
        SharedPreferences prefData = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefData.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    public static String getString(Context context, String spname, String key)
    {
        // A missing key yields an empty string, so callers can call equals on the result without a
        // null check.
        return getString(context, spname, key, "");
    }

    public static String getString(Context context, String spname, String key, String defValue)
    {
        SharedPreferences prefData = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        String result = prefData.getString(key, defValue);
        return result;
    }

    public static boolean putString(Context context, String spname, String key, String value)
    {
        SharedPreferences prefData = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefData.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
