package jalmerex.nsd;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The FilterCallback for the conch ids ConchManager2 does not handle itself. It keeps each
 * scene's items, as a JSON array, and its period in the "CloudCallback" accessor and accepts them.
 */
public class CloudCallbackImpl implements FilterCallback {

    @Override
    public boolean shouldAccept(int scene, long period, ArrayList items) {
        ConfigAccessor config = ConfigStoreFactory.getAccessor(SdkEnv.getAppContext(), "CloudCallback");
        config.putString("c_cb_v_" + scene, new JSONArray(items).toString());
        config.putLong("c_cb_p_" + scene, period);
        return true;
    }
}
