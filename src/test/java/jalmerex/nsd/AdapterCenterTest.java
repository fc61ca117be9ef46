/*
 * Runs DualSimFetchHelper.fetchAdapterInfo against a local SharkServer and checks AdapterCenter's
 * per-slot results and the report sent when a model parameter fails to fill.
 */
package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quaranex.dualsim.DualSimDataManager;
import quaranex.dualsim.DualSimFetchHelper;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class AdapterCenterTest {
    private SharkServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void eachSlotGetsTheValueOfItsModelCase() throws Exception {
        server = PluginTestEnv.start(PluginTestEnv.SLOT_IDS, false, null);
        DualSimFetchHelper.fetchAdapterInfo();
        // One case id, 1007, gives a separate value per slot; 1003 gives null for slot 0.
        assertEquals("11", AdapterCenter.getInstance().getAdapterResult(1007, 0));
        assertEquals("22", AdapterCenter.getInstance().getAdapterResult(1007, 1));
        assertNull(AdapterCenter.getInstance().getAdapterResult(1003, 0));
    }

    @Test
    public void aParameterThatFailsToFillIsReportedOnceADay() throws Exception {
        // This config gives case 1022 a data_value of "seven", which fails to fill: the result is
        // null and the report carries 1022 and -4 as its fourth and fifth values.
        server = PluginTestEnv.start("adapter.robolectric.robolectric.1=1022,3001,7,0;data_value=1,0,seven\n", false, null);
        DualSimFetchHelper.fetchAdapterInfo();
        assertNull(AdapterCenter.getInstance().getAdapterResult(1022, 0));
        assertEquals(1, PluginTestEnv.reports(server, 99, 1));
        SharkReport report = server.getReports().get(server.getReports().size() - 1);
        assertEquals("1022", report.items.get(0).values.get(3));
        assertEquals("-4", report.items.get(0).values.get(4));

        // Clearing the cache forces a second failing lookup, yet the count stays 1 within the day.
        DualSimDataManager.getInstance().clearCache();
        assertNull(AdapterCenter.getInstance().getAdapterResult(1022, 1));
        assertEquals(1, PluginTestEnv.reports(server, 99, 2));
    }
}
