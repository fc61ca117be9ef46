/*
 * Second stage of SDK start-up. It stores the host's SIM and shark interfaces, starts SharkContext
 * with its own callback, registers an adapter-load listener, and starts the network refresh away
 * from the main thread. The shark callback notifies the outer callback, schedules delayed cloud
 * pulls and the solution start, and wakes threads blocked in makeSureInitDone. Two flags, one set
 * by the shark callback and one by the adapter listener, both under the class lock, gate the
 * solution fetch that reports through onAdapterFetchFinished.
 */
package pelmelix.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dualsim.common.ISimInterface;
import dualsim.common.InitCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import jalmerex.nsd.ActionStats;
import jalmerex.nsd.AdapterCenter;
import jalmerex.nsd.CloudPuller;
import jalmerex.nsd.ConchManager2;
import jalmerex.nsd.CoreLooperProvider;
import jalmerex.nsd.Logger;
import jalmerex.nsd.SolutionManager;
import jalmerex.nsd.TaskExecutor;

public final class TMDUALSDKContextStub
{
  private static final String TAG = "TMSDUAL-INIT-TMDUALSDKContextStub";
  public static final AtomicBoolean hasCallbackDone = new AtomicBoolean(false);
  private static ISimInterface mISimInterface;
  private static ISharkInterface mISharkInterface;
  private static boolean sIsAdapterReady;
  private static boolean sIsSharkReady;
  
  public static boolean init(Context context, ISimInterface simInterface, ISharkInterface sharkInterface, final InitCallback callback)
  {
    try
    {
      // Stored before SharkContext.initShark runs, because it reads the shark interface back
      // through getExternalISharkInterface.
      mISimInterface = simInterface;
      mISharkInterface = sharkInterface;
      SharkContext.initShark(new InitCallback()
      {
        public void onInitFinished()
        {
          try
          {
            Logger.info("TMSDUAL-INIT-TMDUALSDKContextStub", "initShark onInitFinished called");
            // Checking and setting the flag under this monitor makes a repeated onInitFinished
            // return early, so the outer callback and lazyWork run at most once.
            synchronized (TMDUALSDKContextStub.hasCallbackDone)
            {
              if (TMDUALSDKContextStub.hasCallbackDone.get()) {
                return;
              }
              if (callback != null)
              {
                Logger.warn("TMSDUAL-INIT-TMDUALSDKContextStub", "outer callback notify");
                callback.onInitFinished();
              }
              TMDUALSDKContextStub.lazyWork();
              TMDUALSDKContextStub.hasCallbackDone.set(true);
              // Wakes threads blocked in makeSureInitDone; notifyAll requires holding the monitor,
              // which this block does.
              TMDUALSDKContextStub.hasCallbackDone.notifyAll();
            }
            synchronized (TMDUALSDKContextStub.class)
            {
              TMDUALSDKContextStub.sIsSharkReady = true;
              TMDUALSDKContextStub.checkNeedFetchSolution(callback);
            }
            Logger.info("TMSDUAL-INIT-TMDUALSDKContextStub", "initShark onInitFinished done, guid:" + SharkContext.getGuid());
            return;
          }
          catch (Throwable e) {}
        }
        
        // Does nothing; the outer callback's onAdapterFetchFinished is driven by
        // checkNeedFetchSolution.
        public void onAdapterFetchFinished(boolean hasAdapterData) {}
      });
      AdapterCenter.setOnLoadFinishListener(new AdapterCenter.OnLoadFinishListener()
      {
        public void onLoadFinish()
        {
          Logger.info("TMSDUAL-INIT-TMDUALSDKContextStub", " registLoadCallback");
          synchronized (TMDUALSDKContextStub.class)
          {
            TMDUALSDKContextStub.sIsAdapterReady = true;
            TMDUALSDKContextStub.checkNeedFetchSolution(callback);
          }
          // The listener removes itself after its first load.
          AdapterCenter.clearOnLoadFinishListener();
        }
      });
      startAsyn();
      Logger.info("TMSDUAL-INIT-TMDUALSDKContextStub", " initInner done");
      // True means the setup was dispatched; the network refresh may still be pending on the core
      // looper.
      return true;
    }
    catch (Throwable e)
    {
      Logger.error("TMSDUAL-INIT-TMDUALSDKContextStub", "initInner UKNOWN Error!!");
    }
    return false;
  }
  
  // runs only once both the shark channel and the adapter data are ready
  private static void checkNeedFetchSolution(final InitCallback callback)
  {
    // Called from both the shark and the adapter callbacks, each setting its flag and checking
    // under the class lock, so whichever arrives second starts the fetch, once. The outer callback
    // receives true if the fetch succeeded or the device is already a dual-SIM adapter.
    if ((sIsSharkReady) && (sIsAdapterReady)) {
      TaskExecutor.getInstance().execute(new Runnable()
      {
        public void run()
        {
          boolean fetched = DualSimManagerCore.getSingleInstance().fetchSoluAndSave();
          Logger.info("TMSDUAL-INIT-TMDUALSDKContextStub", "checkNeedFetchSolution:" + fetched);
          if (callback != null) {
            callback.onAdapterFetchFinished(fetched || DualSimManagerCore.getSingleInstance().isDualSimAdapter());
          }
          ActionStats.getInstance().report(399343, 0);
        }
      }, "lazyWork");
    }
  }
  
  /**
   * Blocks until onInitFinished has finished its first pass. The loop guards against spurious
   * wakeups, and an interrupt is swallowed so the wait resumes.
   */
  public static void makeSureInitDone()
  {
    synchronized (hasCallbackDone)
    {
      while (!hasCallbackDone.get()) {
        try
        {
          hasCallbackDone.wait();
        }
        catch (InterruptedException e) {}
      }
    }
  }
  
  private static void lazyWork()
  {
    // Both tasks go to the core looper: the cloud pull after 2000 ms, and the solution start after
    // 4000 ms, which is handed on to the executor.
    Handler handler = new Handler(CoreLooperProvider.getLooper());
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        Logger.info("ConchService", "== lazyWork cloud Pull ==");
        ConchManager2.getInstance().refresh(false);
        CloudPuller.pull();
      }
    }, 2000L);
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        TaskExecutor.getInstance().execute(new Runnable()
        {
          public void run()
          {
            SolutionManager.getInstance().start();
          }
        }, null);
      }
    }, 4000L);
  }
  
  public static ISharkInterface getExternalISharkInterface()
  {
    return mISharkInterface;
  }
  
  public static ISimInterface getExternalISimInterface()
  {
    return mISimInterface;
  }
  
  private static void startAsyn()
  {
    try
    {
      // Comparing thread ids detects the main thread. There the setup is posted to the core
      // looper; on any other thread it runs inline. Errors are swallowed.
      if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
      {
        new Handler(CoreLooperProvider.getLooper()).post(new Runnable()
        {
          public void run()
          {
            TMDUALSDKContextStub.doAsyn();
          }
        });
        return;
      }
      doAsyn();
      return;
    }
    catch (Throwable e) {}
  }
  
  private static void doAsyn()
  {
    try
    {
      // initNetwork runs before refresh, and a failure in either is swallowed so start-up
      // continues.
      ConchManager2.getInstance().initNetwork();
      ConchManager2.getInstance().refresh(false);
      return;
    }
    catch (Throwable e) {}
  }
}
