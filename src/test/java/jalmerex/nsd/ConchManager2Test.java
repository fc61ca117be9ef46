package jalmerex.nsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.tmsdualcore.service.conch.ConchPushInfo;
import com.tencent.tmsdualcore.service.conch.b;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.TMDUALSDKContext;

@RunWith(RobolectricTestRunner.class)
public class ConchManager2Test {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // init hands in the outer cloud callback, then the licence stand-in refuses; the test
        // goes on behind the check as doInit would.
        TMDUALSDKContext.init(app, "code", "key", null);
        SdkEnv.init(app, "test", "code", "key");
        b.a().reports.clear();
    }

    private static ConchPushInfo push(int id, String... values) {
        ConchConfig config = new ConchConfig();
        config.values = new ArrayList<String>(Arrays.asList(values));
        ConchPushInfo info = new ConchPushInfo();
        info.mTaskId = id * 10L;
        info.mTaskSeqno = id * 100L;
        info.mConch = new ConchPushInfo.Conch();
        info.mConch.a = id;
        info.mConch.b = JceDecoder.encode(config);
        info.mConch.c = 2;
        b.a().queue(info);
        return info;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private long[] report(int id) {
        for (long[] r : b.a().reports) {
            if (r[2] == id) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void refreshAppliesQueuedPushesAndReportsResultOne() {
        SharedPreferences settings = prefs("AppSettings");
        settings.edit().putLong("s_l_1", 9L).putInt("s_i_2", 4).putString("s_t_4", "old").commit();
        push(962, "7");
        push(6032, "srv", "127.0.0.1", "8080");
        push(6039, "1", "2", "three", "4", "5", "6", "7", "1;0");
        push(6041, "1", "1");
        push(6169, "x", "y");
        push(6200, "8", "9");
        ConchPushInfo other = push(7001, "a", "b");
        other.mConch.d = new ConchPushInfo.Params();
        other.mConch.d.a = 42L;

        ConchManager2.getInstance().refresh(false);

        assertEquals(7, settings.getInt("c_962_0", 0));
        assertEquals("srv", settings.getString("c_6032_0", null));
        SharedPreferences r = prefs("G_R_CONFIG");
        assertEquals("127.0.0.1", r.getString("r_c6032_1", null));
        assertEquals("8080", r.getString("r_c6032_2", null));
        assertEquals(9L, settings.getLong("c_6200_1", 0));
        assertEquals(1L, settings.getLong("c_6039_0", 0));
        assertEquals("three", settings.getString("c_6039_2", null));
        assertEquals(5L, settings.getLong("c_6039_4", 0));
        assertEquals(6L, r.getLong("r_c6039_5", 0));
        assertEquals(7, r.getInt("r_c6039_6", 0));
        assertTrue(r.getBoolean("r_c6039_7_0", false));
        assertFalse(r.getBoolean("r_c6039_7_1", true));
        // "1" clears the stored values
        assertEquals(0L, settings.getLong("s_l_1", 9L));
        assertEquals(-1, settings.getInt("s_i_2", 4));
        assertFalse(settings.contains("s_t_4"));
        assertTrue(settings.getBoolean("c_6041_1", false));
        SharedPreferences outer = prefs("CloudCallback");
        assertEquals("[\"a\",\"b\"]", outer.getString("c_cb_v_7001", null));
        assertEquals(42L, outer.getLong("c_cb_p_7001", 0));
        assertEquals("[\"x\",\"y\"]", prefs("PushData").getString("p_d_v", null));

        assertEquals(7, b.a().reports.size());
        for (int id : new int[] {962, 6032, 6039, 6041, 6169, 6200, 7001}) {
            assertArrayEquals(new long[] {id * 10L, id * 100L, id, 2, 3, 1}, report(id));
        }
    }

    @Test
    public void badPushesReportTwoAreDroppedOrStopAtTheFailedParse() {
        SharedPreferences settings = prefs("AppSettings");
        SharedPreferences r = prefs("G_R_CONFIG");
        push(6034, "host");
        push(6169);
        push(6028, "revoked").mRevokeInfo = new Object();
        // the unguarded parse of the third value throws: the first two stay stored
        push(6048, "11", "pc", "bad", "last");
        // 6039 parses each slot in its own try: a bad one is skipped
        push(6039, "x", "2", "", "4", "5");

        ConchManager2.getInstance().refresh(false);

        assertEquals(2L, report(6034)[5]);
        assertFalse(r.contains("r_c6034_0"));
        assertEquals(2L, report(6169)[5]);
        assertEquals(null, report(6028));
        assertFalse(settings.contains("c_6028_0"));
        assertEquals(11L, r.getLong("r_c6048_0", 0));
        assertEquals("pc", r.getString("r_c6048_1", null));
        assertFalse(r.contains("r_c6048_3"));
        assertEquals(null, report(6048));
        assertFalse(settings.contains("c_6039_0"));
        assertEquals(2L, settings.getLong("c_6039_1", 0));
        assertFalse(settings.contains("c_6039_2"));
        assertEquals(1L, report(6039)[5]);
    }

    @Test
    public void cloudPullReachesTheConchServiceThroughTheProxy() {
        ConchManager2.getInstance().initNetwork();
        push(6028, "pulled");

        CloudPuller.pull();

        assertEquals("pulled", prefs("AppSettings").getString("c_6028_0", null));
        assertEquals(1L, report(6028)[5]);
    }
}
