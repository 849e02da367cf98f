/*
 * Reads and writes single values in one private SharedPreferences file, picking the typed getter
 * or putter from the runtime class of the value passed in. Supported types are String, Integer,
 * Boolean, Float and Long; empty keys are ignored.
 */
package ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdPrefs {

    public static final String PREF_NAME = "ad_sdk_preference";


    /**
     * A null context or empty key gives false without touching storage.
     */
    public static boolean contains(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        return preferences.contains(key);
    }

    @Nullable
    public static Object get(@NonNull Context context, @NonNull String key, @NonNull Object defaultObject) {
        if (TextUtils.isEmpty(key)) {
            return defaultObject;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);

            // The default's type chooses the getter; if the stored value has another type,
            // SharedPreferences throws ClassCastException, which is caught so the default comes
            // back, e.g. put 5 then get with "x" returns "x".
            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            }
        } catch (Exception e) {

        }
        // Also reached for unsupported default types such as Double, which return the default
        // untouched.
        return defaultObject;
    }


    public static void put(@NonNull Context context, @NonNull String key, @NonNull Object object) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            }
        } catch (Exception ignored) {
            // On a failed put the key is removed instead, so no stale value stays under it.
            editor.remove(key);
        }
        // apply updates memory at once and writes to disk in the background; an unsupported type
        // commits nothing.
        editor.apply();
    }

}
