package example;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import dualsim.common.InitCallback;
import dualsim.common.PhoneGetResult;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jalmerex.nsd.AdapterCenter;
import jalmerex.nsd.NetPhoneObtainer;
import jalmerex.nsd.RoachManager;
import jalmerex.nsd.SdkEnv;
import jalmerex.nsd.UrlBuilder;
import jalmerex.nsd.WebViewHost;
import jalmerex.nsd.WebViewJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pelmelix.common.SharkContext;
import pelmelix.common.TMDUALSDKContext;
import pelmelix.common.TMDUALSDKContextStub;

/**
 * A try behind the licence: the stand-in licence refuses every app, so this does what the SDK's
 * start does once the check has passed, against the stand-in server at -Dshark.address (started
 * with the README's command), and prints the GUID, the phone number behind the device's
 * address, the activity URL before and after a page's manual login, and both slots' adapter results.
 */
@RunWith(RobolectricTestRunner.class)
public class BehindLicenceTry
{
  @Test
  public void startBehindLicence() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    app.getApplicationInfo().metaData = new Bundle();
    app.getApplicationInfo().metaData.putString("tcp_server_address", System.getProperty("shark.address", "127.0.0.1:7801"));
    // Robolectric plays the device: a SIM whose IMSI the app may read
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
    TMDUALSDKContext.getInstance();
    final CountDownLatch fetched = new CountDownLatch(1);
    SdkEnv.init(app, "null", "example-code", "example-key");
    TMDUALSDKContextStub.init(SdkEnv.getAppContext(), null, null, new InitCallback()
    {
      public void onInitFinished()
      {
        System.out.println("SDK init finished, GUID " + SharkContext.getGuid());
      }

      public void onAdapterFetchFinished(boolean found)
      {
        System.out.println("adapter solutions for this model: " + found);
        fetched.countDown();
      }
    });
    if (RoachManager.getInstance().isPatchNeeded()) {
      RoachManager.getInstance().applyPatch();
    }
    if (!fetched.await(20, TimeUnit.SECONDS)) {
      System.out.println("no answer from the server at " + System.getProperty("shark.address", "127.0.0.1:7801"));
      return;
    }
    // the device's own address, that the server's table knows the number of (documentation range)
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    LinkProperties link = new LinkProperties();
    link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.10"), 24));
    Shadows.shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
    PhoneGetResult number = new NetPhoneObtainer().obtain(null);
    System.out.println("phone number behind 192.0.2.10: " + number.getCurrentPhoneNumber() + " (code " + number.errorCode + ")");
    System.out.println("activity URL (the number holds the order): " + UrlBuilder.buildActivityUrl(null, false));
    // a web page logs a number in by hand through the JavaScript bridge
    final List<String> loaded = new CopyOnWriteArrayList<String>();
    WebViewJsBridge bridge = new WebViewJsBridge(app, new WebViewHost(app)
    {
      @Override
      public void loadUrl(String url)
      {
        loaded.add(url);
      }
    });
    bridge.dispatchApiCall("page", 1, "kcManuallyLogin", "{\"phoneNumber\":\"13900139000\",\"timestamp\":\"1700000000\",\"sign\":\"page-sign\"}");
    for (int i = 0; (i < 100) && loaded.isEmpty(); i++)
    {
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50L);
    }
    System.out.println("the page gets: " + loaded);
    System.out.println("activity URL (manual login): " + UrlBuilder.buildActivityUrl(null, false));
    for (int slot = 0; slot < 2; slot++) {
      System.out.println("slot " + slot + ": IMSI (adapter 1007) " + AdapterCenter.getInstance().getAdapterResult(1007, slot)
          + ", dual-SIM flag (adapter 1001) " + AdapterCenter.getInstance().getAdapterResult(1001, slot));
    }
  }
}
