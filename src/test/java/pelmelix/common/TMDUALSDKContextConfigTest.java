package pelmelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dualsim.common.TmsDualConfig;

import jalmerex.nsd.ConfigInfoStore;
import jalmerex.nsd.PrefsCache;
import jalmerex.nsd.RConfigStore;
import jalmerex.nsd.SdkEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMDUALSDKContextConfigTest {
    @Test
    public void setConfigStoresEachSetField() {
        SdkEnv.init(RuntimeEnvironment.getApplication(), "test", "id", "key");
        ConfigInfoStore store = ConfigInfoStore.getInstance();
        // under the default a manual login holds for a day
        store.setLastPn("13911112222");
        PrefsCache.getInstance().saveRetryTime("13911112222", System.currentTimeMillis() - 4000000L);
        assertTrue(TMDUALSDKContext.getJalmeRexManager().hasManualLogin());
        TmsDualConfig config = new TmsDualConfig();
        config.phoneNumberSucInterval = 11L;
        config.phoneNumberFailInterval = 12L;
        config.jalmeRexCheckInterval = 13L;
        config.jalmeRexCheckRetryTimes = 14;
        config.phoneNumberSucNotAdapterInterval = 15L;
        config.clearNetworkChangeInterval = 16L;
        config.closeAutoClearCache = true;
        config.manuallyLoginExpiredTime = 2L;
        TMDUALSDKContext.getInstance().setConfig(config);
        assertEquals(11L, store.getPnFetchSucInterval());
        assertEquals(12L, store.getPnFetchFailInterval());
        assertEquals(13L, store.getKcFetchInterval());
        assertEquals(14, store.getOcRetryTimes());
        assertEquals(0, store.getNprRetryTimes()); // -1 leaves it
        assertEquals(15L, store.getPnFetchSucNotAdapterInterval());
        assertEquals(16L, RConfigStore.getInstance().getClearCtrInterval());
        assertTrue(RConfigStore.getInstance().isKcCcMsSwitch());
        assertEquals(2000L, store.getMPeriod());

        // a manual login holds for that period
        PrefsCache.getInstance().saveRetryTime("13911112222", System.currentTimeMillis() - 1000L);
        assertTrue(TMDUALSDKContext.getJalmeRexManager().hasManualLogin());
        PrefsCache.getInstance().saveRetryTime("13911112222", System.currentTimeMillis() - 3000L);
        assertFalse(TMDUALSDKContext.getJalmeRexManager().hasManualLogin());
    }
}
