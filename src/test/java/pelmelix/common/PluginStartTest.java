/*
 * Starts the SDK behind the licence through PluginTestEnv on the stub path, and reads the result
 * of onAdapterFetchFinished from a queue. With the default model the server's slot data holds, the
 * result is true and the plug-in's start shows up in the server's reports. With model "unheld",
 * the result is false.
 */
package pelmelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dualsim.common.InitCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jalmerex.nsd.PluginTestEnv;
import jalmerex.nsd.ReportItem;
import jalmerex.nsd.SharkReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {
    private SharkServer server;
    /**
     * The callback may run on another thread, so it hands its result over through this queue. The
     * queue holds at most four results, and add throws once it is full.
     */
    private final BlockingQueue<Boolean> fetched = new ArrayBlockingQueue<Boolean>(4);
    private final InitCallback callback = new InitCallback() {
        public void onInitFinished() {
        }

        public void onAdapterFetchFinished(boolean result) {
            fetched.add(result);
        }
    };

    /**
     * Each test assigns server through PluginTestEnv.start before anything can fail, so it is
     * never null here.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void startBehindLicenceFetchesTheSolutionOfAHeldModel() throws Exception {
        server = PluginTestEnv.start(PluginTestEnv.SLOT_IDS, true, callback);
        assertEquals(Boolean.TRUE, fetched.poll(30, TimeUnit.SECONDS));
        // the plug-in's start reached the SDK's statistics through IActionReportService
        boolean started = false;
        // The server is polled for up to about 5 s for any report item whose second value is
        // "399344".
        for (int i = 0; i < 50 && !started; i++) {
            Thread.sleep(100);
            for (SharkReport report : server.getReports().toArray(new SharkReport[0])) {
                for (ReportItem item : report.items) {
                    started |= "399344".equals(item.values.get(1));
                }
            }
        }
        assertTrue(started);
    }

    @Test
    public void aModelTheServerDoesNotHoldGetsFalse() throws Exception {
        // The model is changed before start, so the adapter fetch asks for a model the server's
        // data has no entry for.
        ShadowBuild.setModel("unheld");
        server = PluginTestEnv.start(PluginTestEnv.SLOT_IDS, true, callback);
        assertEquals(Boolean.FALSE, fetched.poll(30, TimeUnit.SECONDS));
    }
}
