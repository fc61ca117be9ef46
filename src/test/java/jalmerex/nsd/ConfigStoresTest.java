/*
 * Checks that three config stores write to their own preferences files under fixed keys and read
 * back, and how PrefsCache behaves once it holds more than thirty entries.
 */
package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Read from the ConfigInfo file directly to show the value reached the file.
        assertEquals(7, app.getSharedPreferences("ConfigInfo", 0).getInt("ae", -1));
        assertEquals(7, ConfigInfoStore.getInstance().getAe());
        RConfigStore.getInstance().setLastKey("k1");
        assertEquals("k1", app.getSharedPreferences("G_R_CONFIG", 0).getString("r_lkr", null));
        assertEquals("k1", RConfigStore.getInstance().getLastKey());
        RoachPrefs.getInstance().setRoachExist(true);
        assertTrue(RoachPrefs.getInstance().getRoachExist());
    }

    @Test
    public void prefsCacheDropsEverythingPastThirtyEntries() {
        PrefsCache cache = PrefsCache.getInstance();
        // Cleared so entries from earlier tests do not count toward the limit.
        cache.edit().clear().commit();
        cache.saveEsValue("13800000000", "es");
        assertEquals("es", cache.getEsValue("13800000000"));
        // Thirty percent entries plus the es entry make thirty-one; n29 holds 30.
        for (int i = 0; i < 30; i++) {
            cache.savePercent("n" + i, i + 1);
        }
        // The first read still returns 30; after it the es entry and n29 both read as absent.
        assertEquals(30L, cache.getPercent("n29"));
        assertNull(cache.getEsValue("13800000000"));
        assertEquals(0L, cache.getPercent("n29"));
    }
}
