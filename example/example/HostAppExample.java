package example;

import android.content.Context;

import dualsim.common.InitCallback;

import jalmerex.nsd.NativeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.TMDUALSDKContext;

/**
 * Plays the host app: starts the SDK as an app would, on Robolectric's application, and prints
 * what comes back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample
{
  @Test
  public void startSdk()
  {
    Context app = RuntimeEnvironment.getApplication();
    TMDUALSDKContext.setErrorCallback(new NativeLoader.ErrorCallback()
    {
      public void onError(int code, String message, Throwable cause)
      {
        System.out.println("SDK error " + code + ": " + message + (cause == null ? "" : " (" + cause + ")"));
      }
    });
    boolean started = TMDUALSDKContext.init(app, "example-code", "example-key", new InitCallback()
    {
      public void onInitFinished()
      {
        System.out.println("SDK init finished");
      }

      public void onAdapterFetchFinished(boolean fetched)
      {
        System.out.println("adapter fetch finished: " + fetched);
      }
    });
    System.out.println("init returned " + started + ", SDK ready: " + TMDUALSDKContext.mHasInit);
  }
}
