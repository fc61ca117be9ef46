package example;

import android.app.Application;
import android.os.Bundle;

import dualsim.common.InitCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jalmerex.nsd.AdapterCenter;
import jalmerex.nsd.RoachManager;
import jalmerex.nsd.SdkEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.SharkContext;
import pelmelix.common.TMDUALSDKContext;
import pelmelix.common.TMDUALSDKContextStub;

/**
 * A try behind the licence: the stand-in licence refuses every app, so this does what the SDK's
 * start does once the check has passed, against the stand-in server at -Dshark.address (started
 * with the README's command), and prints the GUID and both slots' adapter results (Robolectric's device has no SIM, so its IMSI
 * reads null).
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
    for (int slot = 0; slot < 2; slot++) {
      System.out.println("slot " + slot + ": IMSI (adapter 1007) " + AdapterCenter.getInstance().getAdapterResult(1007, slot)
          + ", dual-SIM flag (adapter 1001) " + AdapterCenter.getInstance().getAdapterResult(1001, slot));
    }
  }
}
