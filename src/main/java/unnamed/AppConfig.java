/*
 * Reads string settings from one private SharedPreferences file; tests write to the same file name
 * to set values up before an activity starts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (ad type and ids, login state, user ids, consent).
 */
public class AppConfig {
    public static final String PREFERENCES = "app_config";
    private final SharedPreferences preferences;

    public AppConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored value, or an empty string when there is none. */
    public String get(String key) {
        return preferences.getString(key, "");
    }
}
