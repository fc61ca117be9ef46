package jalmerex.nsd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import pelmelix.common.SharkContext;
import pelmelix.common.TMDUALSDKContext;
import sharkserver.SharkServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {
    private static final String GAME = "com.example.game";
    private final List<String> loaded = new CopyOnWriteArrayList<String>();
    private Application app;
    private WebViewJsBridge bridge;
    private int ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().metaData = new Bundle();
        SdkEnv.init(app, null, "id", "key");
        bridge = newBridge(app);
    }

    private WebViewJsBridge newBridge(Context context) {
        return new WebViewJsBridge(context, new WebViewHost(app) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        });
    }

    private static <T> T await(Supplier<T> probe) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    // the JSON messages the page got, under the given name ('onCallback' or 'event:broadcast')
    private List<JSONObject> messages(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String url : loaded) {
            String head = "javascript:handleMessageFromTcs('" + name + "', '";
            if (url.startsWith(head)) {
                try {
                    out.add(new JSONObject(url.substring(head.length(), url.length() - 2).replace("\\'", "'")));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return out;
    }

    private List<JSONObject> replies(int id) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : messages("onCallback")) {
            if (o.optString("callbackId").equals("" + id)) {
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject call(WebViewJsBridge target, String fn, String params) throws Exception {
        final int id = ++ids;
        target.dispatchApiCall("s1", id, fn, params);
        return await(() -> replies(id).isEmpty() ? null : replies(id).get(0));
    }

    private String ret(String fn, String params) throws Exception {
        JSONObject o = call(bridge, fn, params);
        assertEquals("ok", o.getString("err_msg"));
        return o.getString("ret");
    }

    private String err(String fn, String params) throws Exception {
        JSONObject o = call(bridge, fn, params);
        assertEquals("-1", o.getString("ret"));
        return o.getString("err_msg");
    }

    private static String md5(byte[] data) throws Exception {
        return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 42;
        info.versionName = "4.2";
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void basicCalls() throws Exception {
        final String[] seen = new String[1];
        bridge.registerHandler("platform", (session, id, fn, params) -> seen[0] = session + id + fn + params);
        assertEquals("true", ret("isTcsWebview", null));
        assertEquals(app.getPackageName(), ret("appKey", null));
        assertEquals("android", ret("platform", "{}"));
        assertEquals("100", ret("apiVersion", null));
        assertEquals("s13platform{}", seen[0]);
        assertEquals("system:function_not_exist", err("noSuchApi", "{}"));
        assertEquals("check_arg:funcName is null", err(null, "{}"));
    }

    @Test
    public void packageCalls() throws Exception {
        install(GAME);
        String cert = md5(new byte[] {1, 2, 3});
        assertEquals("true", ret("isPkgInstalled", "{\"pkgName\":\"" + GAME + "\"}"));
        assertEquals("false", ret("isPkgInstalled", "{\"pkgName\":\"com.example.none\"}"));
        assertEquals("42", ret("getPkgVersionCode", "{\"pkgName\":\"" + GAME + "\"}"));
        assertEquals("4.2", ret("getPkgVersionName", "{\"pkgName\":\"" + GAME + "\"}"));
        assertEquals("true", ret("isPkgOfficial", "{\"pkgName\":\"" + GAME + "\",\"certMd5\":\"" + cert + "\"}"));
        assertEquals("false", ret("isPkgOfficial", "{\"pkgName\":\"" + GAME + "\",\"certMd5\":\"00ff\"}"));
        assertTrue(err("isPkgOfficial", "{\"pkgName\":\"" + GAME + "\"}").startsWith("invoke isPkgOfficial, parse arguments exception"));
        assertTrue(ret("getInstalledPackages", null).contains(GAME));

        assertEquals("0", ret("launch3rdApp", "{\"action\":\"com.example.OPEN\",\"url\":\"https://a.example/x\",\"param\":\"p\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.OPEN", started.getAction());
        assertEquals("https://a.example/x", started.getDataString());
        assertEquals("p", started.getStringExtra("param"));
        assertEquals("app not installed!", err("launch3rdApp", "{\"pkgName\":\"com.example.none\"}"));
        assertEquals("signature not match!", err("launch3rdApp", "{\"pkgName\":\"" + GAME + "\",\"signature\":\"00ff\"}"));
        assertEquals("0", ret("launch3rdApp", "{\"pkgName\":\"" + GAME + "\",\"signature\":\"" + cert + "\",\"param\":\"q\"}"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME + ".Main", started.getComponent().getClassName());
        assertEquals("q", started.getStringExtra("param"));
    }

    @Test
    public void deviceInfo() throws Exception {
        File data = File.createTempFile("shark", ".properties");
        SharkServer server = new SharkServer(0, data.getPath());
        server.start();
        Bundle meta = app.getApplicationInfo().metaData;
        meta.putString("tcp_server_address", "127.0.0.1:" + server.getPort());
        meta.putString("lc", " LC01 ");
        TMDUALSDKContext.getInstance();
        SharkContext.initShark(null);
        String guid = await(() -> SharkContext.getGuid());
        server.stop();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setLine1Number("13800000000");
        assertEquals(guid, ret("getInfo", "{\"key\":\"guid\"}"));
        assertEquals("860000000000001", ret("getInfo", "{\"key\":\"imei\"}"));
        assertEquals("13800000000", ret("getInfo", "{\"key\":\"phone_number\"}"));
        assertEquals("LC01", ret("getInfo", "{\"key\":\"lc\"}"));
        assertEquals(Build.MODEL, ret("getInfo", "{\"key\":\"android_os_build_model\"}"));
        assertEquals(Build.BRAND, ret("getInfo", "{\"key\":\"android_os_build_brand\"}"));
        assertEquals(Build.VERSION.RELEASE, ret("getInfo", "{\"key\":\"android_os_build_version_release\"}"));
        assertEquals("", ret("getInfo", "{\"key\":\"imsi\",\"simplot\":\"1\"}"));
        assertEquals("unsupported key: foo", err("getInfo", "{\"key\":\"foo\"}"));
        assertEquals("invoke getInfo, argument key must be set", err("getInfo", "{}"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, call(bridge, "getNetworkType", null).getInt("networkType"));
    }

    @Test
    public void deviceActions() throws Exception {
        assertEquals("1", ret("copy2Clipboard", "{\"info_value\":\"hello\"}"));
        assertEquals("hello", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals("no location permminsion", err("getLocation", null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("22.5,114.0", ret("getLocation", null));

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://a.example", "k=v");

        assertEquals("0", ret("kcManuallyLogin", "{\"phoneNumber\":\"13900000000\",\"timestamp\":\"1700000000\",\"sign\":\"sg\"}"));
        assertTrue(UrlBuilder.buildActivityUrl(null, true).contains("&tel=13900000000&sign=sg&timeStamp=1700000000"));
        assertTrue(err("kcManuallyLogin", "{\"phoneNumber\":\"1\"}").startsWith("invoke kcManuallyLogin"));

        assertEquals("0", ret("stringEmid", "{\"emid\":5,\"values\":[\"a\"]}"));
        // the emid reply is queued on the work thread behind the cookie clearing
        bridge.dispatchApiCall("s1", 99, "clearAllCookie", null);
        assertEquals("0", ret("actionEmid", "{\"emid\":5}"));
        assertNull(cookies.getCookie("https://a.example"));
        assertTrue(err("actionEmid", "{}").startsWith("invoke actionEmid"));

        assertEquals("err_msg_err_params", err("installApp", "{}"));
        assertEquals("0", ret("installApp", "{\"filePath\":\"/data/x.apk\"}"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/data/x.apk", install.getData().getPath());
    }

    private static String download(String url, String name) {
        return "{\"categoryId\":\"1\",\"url\":\"" + url + "\",\"pkgName\":\"" + GAME + "\",\"extStr\":\"e\",\"showname\":\"" + name + "\"}";
    }

    @Test
    public void kcDownload() throws Exception {
        final byte[] body = new byte[100000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        try {
            assertEquals("0", ret("kcDownload", download(url, "game.apk")));
            // a failed attempt under the same name leaves the earlier file
            assertEquals("Download Failed:-4", err("kcDownload", download(url.replace("app.apk", "none.apk"), "game.apk")));
            // without extStr the file is named after the package
            assertEquals("0", ret("kcDownload", "{\"categoryId\":\"1\",\"url\":\"" + url + "\",\"pkgName\":\"p.q\"}"));
        } finally {
            server.stop(0);
        }
        assertArrayEquals(body, Files.readAllBytes(new File(WebViewJsBridge.downloadDir, "game.apk").toPath()));
        List<JSONObject> events = messages("event:broadcast");
        assertEquals("1", events.get(0).getString("state"));
        assertEquals("2", events.get(1).getString("state"));
        JSONObject last = events.get(events.size() - 1);
        assertEquals("3", last.getString("state"));
        assertEquals("100000", last.getString("totalSize"));
        assertEquals(GAME, events.get(0).getString("packagename"));
        assertEquals("p.q", last.getString("packagename"));
        assertEquals(body.length, new File(last.getString("filePath")).length());

        assertEquals("err_msg_err_params", err("kcDownload", download(url, "../evil.apk")));
        assertEquals("err_msg_err_params", err("kcDownload", "{\"categoryId\":\"1\",\"extStr\":\"e\",\"showname\":\"a.apk\"}"));
        assertTrue(err("kcDownload", download(url, "late.apk")).startsWith("Download Failed:"));
        assertFalse(new File(WebViewJsBridge.downloadDir, "late.apk").exists());
    }

    @Test
    public void webDownloadClient() throws Exception {
        WebDownloadClient client = new WebDownloadClient(app);
        String type = "application/vnd.android.package-archive";
        client.onDownloadStart("https://a.example/get", "ua", "attachment; filename=web.apk", type, 10);
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        await(() -> dm.getRequestCount() == 1);
        assertTrue(shadowOf(dm.getRequest(0)).getDestination().getPath().endsWith("kcdownload/web.apk"));
        client.onDownloadStart("https://a.example/get", "ua", "attachment; filename=web.apk", type, 10);
        await(() -> "文件已经在下载中...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dm.getRequestCount());

        // the platform sets this for apps targeting Android 7 and newer: a file URI handed out throws
        StrictMode.enableDeathOnFileUriExposure();
        try {
            shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            Intent install = await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(type, install.getType());
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // the finished download is found again under its name and installed at once
            File saved = new File(shadowOf(dm.getRequest(0)).getDestination().getPath());
            saved.getParentFile().mkdirs();
            assertTrue(saved.createNewFile());
            client.onDownloadStart("https://a.example/get", "ua", "attachment; filename=web.apk", type, 10);
            assertEquals(install.getData(), await(() -> shadowOf(app).getNextStartedActivity()).getData());
            assertTrue(saved.exists());
            // a file of the name that this app did not download is not offered but downloaded anew
            assertTrue(new File(saved.getParentFile(), "other.apk").createNewFile());
            client.onDownloadStart("https://a.example/get", "ua", "attachment; filename=other.apk", type, 10);
            await(() -> dm.getRequestCount() == 2);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void securityAppJump() throws Exception {
        // the security app's package, as the bridge names it
        Matcher named = Pattern.compile("getLaunchIntentForPackage\\(\"([^\"]+)\"\\)").matcher(
            new String(Files.readAllBytes(Paths.get("src/main/java/jalmerex/nsd/WebViewJsBridge.java")), "UTF-8"));
        assertTrue(named.find());
        final String pkg = named.group(1);
        assertEquals("not installed", err("gotoQQSecure", "{\"viewId\":7}"));
        install(pkg);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject reply = call(newBridge(activity), "gotoQQSecure", "{\"viewId\":7,\"str1\":\"a\",\"int1\":3,\"finishSelf\":true}");
        assertEquals("0", reply.getString("ret"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
        assertEquals(7, started.getIntExtra("dest_view", 0));
        assertEquals("a", started.getStringExtra("arg_str1"));
        assertEquals(3, started.getIntExtra("arg_int1", 0));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
    }
}
