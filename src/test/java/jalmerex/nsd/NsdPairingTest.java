package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;

import pelmelix.common.nsd.JalmeRexNsdClientCallback;
import pelmelix.common.nsd.JalmeRexNsdServerCallback;

@RunWith(RobolectricTestRunner.class)
public class NsdPairingTest {
    private static final int PORT = 21758;
    private final Map<Integer, String> stats = new ConcurrentHashMap<Integer, String>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkEnv.init(app, "123", "id", "key");
        // Keeps what the NSD classes report, by stat id.
        statsInstance().set(null, new ActionStats() {
            @Override
            public void report(int actionId, String value) {
                stats.put(actionId, value);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        statsInstance().set(null, null);
    }

    private static Field statsInstance() throws Exception {
        Field field = ActionStats.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        return field;
    }

    private static void idleWorker() {
        shadowOf(WorkerLooper.getLooper()).idle();
    }

    // the socket closes on the worker thread
    private static boolean portClosed() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", PORT).close();
            } catch (java.io.IOException refused) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private String awaitStat(int id) throws InterruptedException {
        for (int i = 0; i < 100 && !stats.containsKey(id); i++) {
            Thread.sleep(50);
        }
        return stats.get(id);
    }

    @Test
    public void serverRegistersAnEncryptedNameAndReportsClientLines() throws Exception {
        final Object[] results = new Object[3];
        NsdServer server = new NsdServer(app);
        server.init();
        server.register(new JalmeRexNsdServerCallback() {
            public void registerFinished(NsdServiceInfo info, int errorCode) {
                results[0] = info;
                results[1] = errorCode;
            }

            public void unregisterFinished(NsdServiceInfo info, int errorCode) {
                results[2] = errorCode;
            }
        });
        idleWorker();
        assertEquals(0, results[1]);
        NsdServiceInfo info = (NsdServiceInfo) results[0];
        assertEquals(PORT, info.getPort());
        String name = new String(TccCodec.decrypt(info.getServiceName()));
        assertTrue(name, name.startsWith("123A"));
        assertTrue(Math.abs(Long.parseLong(name.substring(4)) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("0", stats.get(399326));

        Socket client = new Socket("127.0.0.1", PORT);
        Writer writer = new OutputStreamWriter(client.getOutputStream());
        writer.write("robolectric|app|1.2.3.4\n");
        writer.flush();
        client.shutdownOutput();
        assertEquals("robolectric;app;1.2.3.4", awaitStat(399327));
        // the server closes a finished client's socket
        client.setSoTimeout(5000);
        assertEquals(-1, client.getInputStream().read());
        client.close();

        server.unregister();
        idleWorker();
        assertEquals(0, results[2]);
        assertTrue("the server socket is still open", portClosed());
    }

    @Test
    public void clientSendsHostInfoOnlyToAVerifiedGateway() throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(WifiManager.class);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007F;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);

        // The gateway runs the server, in this process on loopback.
        NsdServer server = new NsdServer(app);
        server.init();
        server.register(null);
        try {
            final boolean[] notified = new boolean[1];
            NsdClient client = new NsdClient(app);
            client.init();
            client.discoverServices(new JalmeRexNsdClientCallback() {
                public void notifyGatewayJalmeRex() {
                    notified[0] = true;
                }
            });
            idleWorker();
            ShadowNsdManager nsd = Shadow.extract(app.getSystemService(NsdManager.class));
            NsdServiceInfo found = service("found", "192.0.2.9");
            NsdServiceInfo other = service("other", "192.0.2.8");
            nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(found);
            // a second service found while the first still resolves is resolved as well
            nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(other);
            assertNotNull(nsd.getResolveListeners(other));
            NsdManager.ResolveListener resolver = nsd.getResolveListeners(found).get(0);

            String valid = TccCodec.encrypt("123A1700000000".getBytes());
            resolver.onServiceResolved(service("zz", "127.0.0.1"));
            resolver.onServiceResolved(service(TccCodec.encrypt("xyz".getBytes()), "127.0.0.1"));
            resolver.onServiceResolved(service(valid, "192.0.2.9"));
            idleWorker();
            assertFalse(notified[0]);
            assertEquals("2", stats.get(399353));

            resolver.onServiceResolved(service(valid, "127.0.0.1"));
            idleWorker();
            assertTrue(notified[0]);
            assertNull(nsd.getDiscoveryListeners("_http._tcp."));
            String hostInfo = awaitStat(399327);
            assertTrue(hostInfo, hostInfo.startsWith(Build.MODEL + ";"));
            assertTrue(hostInfo, hostInfo.endsWith(";127.0.0.1;home;123;A"));
        } finally {
            server.unregister();
            idleWorker();
            portClosed();
        }
    }

    private static NsdServiceInfo service(String name, String host) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_http._tcp.");
        info.setHost(InetAddress.getByName(host));
        return info;
    }
}
