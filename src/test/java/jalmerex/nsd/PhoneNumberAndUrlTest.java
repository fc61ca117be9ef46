package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Bundle;

import dualsim.common.PhoneGetResult;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pelmelix.common.SharkContext;
import pelmelix.common.TMDUALSDKContext;
import pelmelix.common.TMDUALSDKContextStub;

import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberAndUrlTest {
    private static final String NUMBER = "13800138000";
    /**
     * Every URL that carries query parts must start with BASE; the builder appends them with '&'
     * after the "#/?logintype=1" fragment.
     */
    private static final String BASE = "https://activity.example/activity/ltwk/index.html#/?logintype=1";
    private SharkServer server;
    /**
     * This is kept as a field because the Bundle object itself becomes the app metadata, so
     * activityUrlBranches can add and remove kc_channel after setUp and the builder sees the
     * change.
     */
    private Bundle meta = new Bundle();
    private ConfigInfoStore store;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("shark", ".properties");
        data.deleteOnExit();
        // The server data has one sign key, one phone entry per address ("phone.<ip>=<number>",
        // where an empty value means no number) and one order entry keyed by number.
        Files.write(data.toPath(), ("sign.key=k\nphone.192.0.2.5=" + NUMBER + "\nphone.192.0.2.6=\norder." + NUMBER + "=90001\n").getBytes());
        // Port 0 lets the server choose a free port, which getPort reads back for the
        // tcp_server_address metadata.
        server = new SharkServer(0, data.getPath());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        meta.putString("tcp_server_address", "127.0.0.1:" + server.getPort());
        app.getApplicationInfo().metaData = meta;
        SdkEnv.init(app, "test", "id", "key");
        TMDUALSDKContext.getInstance();
        TMDUALSDKContextStub.init(app, null, null, null);
        // The cleared preferences are shared by every test in the process, so without this, values
        // from an earlier test would change the URLs expected below.
        PrefsCache.getInstance().edit().clear().commit();
        store = ConfigInfoStore.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The obtainer reads the address from the active network's link properties, which are set here
     * through Robolectric's ConnectivityManager shadow; the /24 prefix only makes the LinkAddress
     * valid.
     */
    private static void setAddress(String ip) throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName(ip), 24));
        shadowOf(manager).setLinkProperties(manager.getActiveNetwork(), properties);
    }

    @Test
    public void obtainsTheNumberBehindTheAddress() throws Exception {
        setAddress("192.0.2.5");
        PhoneGetResult result = new NetPhoneObtainer().obtain(null);
        assertEquals(0, result.errorCode);
        assertEquals(NUMBER, result.getCurrentPhoneNumber());
        assertEquals("192.0.2.5", result.detail.ipAddr);
    }

    @Test
    public void obtainErrors() throws Exception {
        setAddress("192.0.2.7");
        assertEquals(-20015, new NetPhoneObtainer().obtain(null).errorCode);
        setAddress("192.0.2.6");
        assertEquals(-20010, new NetPhoneObtainer().obtain(null).errorCode);
        // The field is static and shared by later tests, so the finally block always restores the
        // saved value, even when the assertion fails.
        Object queue = ReflectionHelpers.getStaticField(SharkContext.class, "mIIntSharkInterface");
        ReflectionHelpers.setStaticField(SharkContext.class, "mIIntSharkInterface", null);
        try {
            assertEquals(-20006, new NetPhoneObtainer().obtain(null).errorCode);
        } finally {
            ReflectionHelpers.setStaticField(SharkContext.class, "mIIntSharkInterface", queue);
        }
    }

    @Test
    public void missingAddressIsReportedOnce() throws Exception {
        assertEquals(-20008, new NetPhoneObtainer().obtain(null).errorCode);
        assertEquals(-20008, new NetPhoneObtainer().obtain(null).errorCode);
        setAddress("192.0.2.5");
        new NetPhoneObtainer().obtain(null); // its answer comes after the reports sent before it
        int reported = 0;
        // A report counts when its first item's third value is the error code as text, here
        // "-20008".
        for (SharkReport report : server.getReports()) {
            if (report.type == 2860 && "-20008".equals(report.items.get(0).values.get(2))) {
                reported++;
            }
        }
        assertEquals(1, reported);
    }

    @Test
    public void fetcherKeepsTheNumberForItsInterval() throws Exception {
        setAddress("192.0.2.5");
        assertEquals(NUMBER, new PhoneNumberFetcher().fetch(true).getCurrentPhoneNumber());
        assertEquals(0, store.getPnLastFetchResult());
        server.stop();
        assertEquals(NUMBER, new PhoneNumberFetcher().fetch(true).getCurrentPhoneNumber());
        assertEquals(-20006, new PhoneNumberFetcher().fetch(false).errorCode);
    }

    @Test
    public void activityUrlBranches() {
        long now = System.currentTimeMillis();
        meta.putString("kc_channel", "ch1");
        store.setLastPn("13911112222");
        PrefsCache.getInstance().saveEsValue("13911112222", "S1");
        PrefsCache.getInstance().savePercent("13911112222", 77L);
        PrefsCache.getInstance().saveRetryTime("13911112222", now);
        assertEquals(BASE + "&src=76&tel=13911112222&sign=S1&timeStamp=77&sdi_from=ch1", UrlBuilder.buildActivityUrl("http://d", true));
        // no manual login; a fresh number without the order
        store.setLastPn(null);
        store.setPnLastFetchResult(0);
        store.setPnLastFetchTime(now);
        store.setNumberCache("13911112222");
        store.setKcResultCache(0);
        store.setKcLastPhoneNumber("13911112222");
        store.setKcLastFetchTime(now);
        assertEquals("http://d", UrlBuilder.buildActivityUrl("http://d", false));
        assertEquals("https://carrier.example/queen/partner/omg-tab.html?channel=ch1&sdk_c=1", UrlBuilder.buildActivityUrl(null, false));
        meta.remove("kc_channel");
        assertEquals(BASE, UrlBuilder.buildActivityUrl("", false));
    }

    @Test
    public void orderCheckGivesTheDecryptedNumber() throws Exception {
        setAddress("192.0.2.5");
        store.setPnLastFetchResult(-20015); // a recent failure: the fetch gives no number
        store.setPnLastFetchTime(System.currentTimeMillis());
        String url = UrlBuilder.buildActivityUrl(null, false);
        // The builder picks the timestamp itself and stores it as the number's percent, so the
        // expected sign can only be computed from the stored value.
        long timeStamp = PrefsCache.getInstance().getPercent(NUMBER);
        assertEquals(BASE + "&src=76_u&tel=" + NUMBER + "&sign=" + server.sign(NUMBER, timeStamp) + "&timeStamp=" + timeStamp, url);
        assertEquals(1, store.getKcResultCache());
    }

    @Test
    public void syncPhoneInfoRefreshesOncePerInterval() throws Exception {
        UrlBuilder.syncPhoneInfo(NUMBER);
        assertTrue(PrefsCache.getInstance().getEsValue(NUMBER).length() > 0);
        PrefsCache.getInstance().saveEsValue(NUMBER, "old");
        UrlBuilder.syncPhoneInfo(NUMBER);
        assertEquals("old", PrefsCache.getInstance().getEsValue(NUMBER));
        PrefsCache.getInstance().saveRetryTime(NUMBER, System.currentTimeMillis() - 3601000L);
        UrlBuilder.syncPhoneInfo(NUMBER);
        assertEquals(server.sign(NUMBER, PrefsCache.getInstance().getPercent(NUMBER)), PrefsCache.getInstance().getEsValue(NUMBER));
    }
}
