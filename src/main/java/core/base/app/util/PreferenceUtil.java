/*
 * Every read and write uses one private file named "preference" and picks the typed accessor from
 * the runtime type of the value given.
 */
package core.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型读写 SharedPreferences
 */
public class PreferenceUtil {

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    // 返回与默认值同类型的已存值
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = preferences(context);
        // Long keys must be read with a Long default such as 0L; a plain 0 boxes to Integer and
        // falls through to the String branch.
        if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default also lands here and returns the stored string or null.
        return preferences.getString(key, (String) defaultValue);
    }

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
