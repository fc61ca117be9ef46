/*
 * Wraps one SharedPreferences object. Its typed getters fall back to a given default, and each
 * setter opens, changes and applies its own editor.
 */
package jalmerex.nsd;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file. Writes are applied at once in memory and
 * saved in the background.
 */
public class ConfigAccessor {
    private final SharedPreferences prefs;

    /**
     * Package-private: instances come from ConfigStoreFactory, which passes a private-mode
     * preferences file.
     */
    ConfigAccessor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Takes no default, so a missing key gives null.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Each put starts its own editor, so several puts are separate commits; apply returns before
     * the disk write finishes.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
