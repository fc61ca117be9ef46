package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import dualsim.common.TmsDualConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.TMDUALSDKContext;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoresTest {
    private Application app;

    @Before
    public void startBehindTheLicence() {
        app = RuntimeEnvironment.getApplication();
        SdkEnv.init(app, "123", "id", "key");
    }

    @Test
    public void storesReadBackFromTheirFiles() {
        ConfigInfoStore.getInstance().setAe(7);
        assertEquals(7, app.getSharedPreferences("ConfigInfo", 0).getInt("ae", -1));
        assertEquals(7, ConfigInfoStore.getInstance().getAe());
        RConfigStore.getInstance().setLastKey("k1");
        assertEquals("k1", app.getSharedPreferences("G_R_CONFIG", 0).getString("r_lkr", null));
        assertEquals("k1", RConfigStore.getInstance().getLastKey());
        RoachPrefs.getInstance().setRoachExist(true);
        assertTrue(RoachPrefs.getInstance().getRoachExist());
    }

    @Test
    public void setConfigStoresOnlyTheFieldsSet() {
        TmsDualConfig config = new TmsDualConfig();
        config.phoneNumberSucInterval = 5L;
        config.manuallyLoginExpiredTime = 3600L;
        TMDUALSDKContext.getInstance().setConfig(config);
        SharedPreferences prefs = app.getSharedPreferences("ConfigInfo", 0);
        assertEquals(5L, ConfigInfoStore.getInstance().getPnFetchSucInterval());
        assertEquals(3600000L, prefs.getLong("m_e_p", 0L));
        assertFalse(prefs.contains("KC_CTR_FETCH_INTERVAL"));
        assertFalse(prefs.contains("oc_rt"));
        assertEquals(3, ConfigInfoStore.getInstance().getOcRetryTimes());
    }

    @Test
    public void prefsCacheDropsEverythingPastThirtyEntries() {
        PrefsCache cache = PrefsCache.getInstance();
        cache.edit().clear().commit();
        cache.saveEsValue("13800000000", "es");
        assertEquals("es", cache.getEsValue("13800000000"));
        for (int i = 0; i < 30; i++) {
            cache.savePercent("n" + i, i + 1);
        }
        assertEquals(30L, cache.getPercent("n29"));
        assertNull(cache.getEsValue("13800000000"));
        assertEquals(0L, cache.getPercent("n29"));
    }
}
