package quaranex.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dualsim.common.DualSimManager;

import jalmerex.nsd.PluginTestEnv;
import jalmerex.nsd.QueryAdaptInfoResponse;
import jalmerex.nsd.RConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class DualSimFetchHelperTest {
    private SharkServer server;

    private void start(String data) throws Exception {
        server = PluginTestEnv.start(data, false, null);
        DualSimCloudStore.saveLastCheck(0L);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void fetchSavesTheSolutionsOfTheDeviceModelOncePerInterval() throws Exception {
        start(PluginTestEnv.SLOT_IDS + "adapter.timestamp=77\n");
        assertNull(DualSimDataManager.getInstance().getDualSimData(1007, true));
        QueryAdaptInfoResponse response = DualSimFetchHelper.fetchAdapterInfo();
        assertEquals(1, response.adapters.size());
        assertEquals(77, response.timeStamp);
        assertEquals(3003, DualSimCloudStore.getCloudData(1007).modelCaseId);
        // the cache held no entry for 1007; cleared, it reads the stored solution
        assertEquals(3003, DualSimDataManager.getInstance().getDualSimData(1007, true).getInt("model_case_id"));
        long checked = DualSimCloudStore.getLastCheck();
        assertTrue(checked > 0L);

        assertNull(DualSimFetchHelper.fetchAdapterInfo());
        assertEquals(checked, DualSimCloudStore.getLastCheck());
    }

    @Test
    public void intervalMinusOneNeverFetches() throws Exception {
        start(PluginTestEnv.SLOT_IDS);
        RConfigStore.getInstance().setAFInterval(-1L);
        assertNull(DualSimFetchHelper.fetchAdapterInfo());
        assertEquals(0L, DualSimCloudStore.getLastCheck());
    }

    @Test
    public void safeFetchRunsAtMostOnceIn10Seconds() throws Exception {
        start("adapter.robolectric.robolectric.1=1022,3001,1,0;data_value=2,0,x\n");
        RConfigStore.getInstance().setAFInterval(0L);
        RConfigStore.getInstance().setAFSInterval(-1L);
        assertTrue(PhoneAdapterFetcher.fetchAdapterSafely());
        long checked = DualSimCloudStore.getLastCheck();
        Thread.sleep(5);
        // only the guard stops this one: the device is not dual-SIM here and both intervals allow it
        assertFalse(DualSimManager.getInstance().isDualSimConfirmed());
        assertFalse(PhoneAdapterFetcher.fetchAdapterSafely());
        assertEquals(checked, DualSimCloudStore.getLastCheck());
        // a forced refetch runs however recent the last check
        RConfigStore.getInstance().setAFRInterval(Long.MAX_VALUE);
        assertTrue(PhoneAdapterFetcher.refetchAdapterIfNeeded(true));
        assertTrue(DualSimCloudStore.getLastCheck() > checked);
    }
}
