/*
 * Writes one boolean flag and reads two in a private SharedPreferences file, which is opened once
 * when the singleton is built.
 */
package jalmerex.nsd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the SharedPreferences file "sp_g_c_d".
 */
public class RoachPrefs {
    /**
     * volatile makes the fully constructed instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile RoachPrefs instance;
    private SharedPreferences prefs = null;
    public final String pvKey = "p_rv";

    private RoachPrefs() {
        this.prefs = SdkEnv.getAppContext().getSharedPreferences("sp_g_c_d", Context.MODE_PRIVATE);
    }

    public static RoachPrefs getInstance() {
        if (instance == null) {
            synchronized (RoachPrefs.class) {
                if (instance == null) {
                    instance = new RoachPrefs();
                }
            }
        }
        return instance;
    }

    public SharedPreferences.Editor getEditor() {
        return this.prefs.edit();
    }

    public void setRoachExist(Boolean value) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously. A
        // null argument throws NullPointerException when it is unboxed.
        getEditor().putBoolean("roach_exist", value).apply();
    }

    public Boolean getRoachExist() {
        return this.prefs.getBoolean("roach_exist", false);
    }

    public boolean isPvCo() {
        return this.prefs.getBoolean("p_v_c_o", false);
    }
}
