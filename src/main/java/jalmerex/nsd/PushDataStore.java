package jalmerex.nsd;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Singleton over the "PushData" accessor. save keeps a pushed value list whole, as a JSON array
 * under one key; each save replaces the last.
 */
public class PushDataStore {
    private static PushDataStore instance = null;

    private PushDataStore() {
    }

    public static PushDataStore getInstance() {
        if (instance == null) {
            synchronized (PushDataStore.class) {
                if (instance == null) {
                    instance = new PushDataStore();
                }
            }
        }
        return instance;
    }

    public void save(ArrayList<String> values) {
        ConfigStoreFactory.getAccessor(SdkEnv.getAppContext(), "PushData")
                .putString("p_d_v", new JSONArray(values).toString());
    }
}
