/*
 * Checks that fetching a solution from a local SharkServer makes DualSimManager return each slot's
 * IMSI and report dual SIM, and that the same three values are written to the host's
 * gourd_shared_sp preferences.
 */
package dualsim.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import jalmerex.nsd.PluginTestEnv;

import kingcardsdk.common.gourd.GourdEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quaranex.dualsim.DualSimFetchHelper;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class DualSimManagerTest {
    private SharkServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aFetchWithASolutionStoresBothSlotsImsis() throws Exception {
        server = PluginTestEnv.start(PluginTestEnv.SLOT_IDS, false, null);
        // Nothing is stored before the fetch, so the device is not yet seen as dual SIM.
        assertFalse(DualSimManager.getInstance().isDualSim());
        assertTrue(DualSimFetchHelper.fetchAndSaveSolution());
        // The SLOT_IDS config served above leads to "11" for slot 0 and "22" for slot 1.
        assertEquals("11", DualSimManager.getInstance().getImsi(0, null));
        assertEquals("22", DualSimManager.getInstance().getImsi(1, null));
        assertTrue(DualSimManager.getInstance().isDualSim());
        SharedPreferences host = GourdEnv.getInstance().getHostContext().getSharedPreferences("gourd_shared_sp", 0);
        assertEquals("11", host.getString("first_slot_imsi", null));
        assertEquals("22", host.getString("second_slot_imsi", null));
        assertTrue(host.getBoolean("is_dual_sim", false));
    }
}
