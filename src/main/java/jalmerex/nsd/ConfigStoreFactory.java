package jalmerex.nsd;

import android.content.Context;

/**
 * Hands out the accessor of a private SharedPreferences file by its name.
 */
public final class ConfigStoreFactory {
    public static ConfigAccessor getAccessor(Context context, String name) {
        return new ConfigAccessor(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
