/*
 * Process-wide entry point of the SDK. init stores the credentials, context, SIM interface and
 * callback in statics and runs doInit. doInit checks the licence, sets up SdkEnv and the cryptor,
 * starts TMDUALSDKContextStub (and through it SharkContext), then schedules patching in the
 * background. The singleton constructor sets the class loader that SharkContext needs, and the
 * static init reaches it through getInstance before any of this runs. Static getters return the
 * stored state under the class lock, and registerNatives loads the native library once before
 * registering natives for a class.
 */
package pelmelix.common;

import android.content.Context;
import android.os.MemoryFile;
import android.text.TextUtils;

import com.tencent.tmsdual.l.Tlm;

import dualsim.common.IKingCardInterface;
import dualsim.common.ISimInterface;
import dualsim.common.InitCallback;
import dualsim.common.TmsDualConfig;

import jalmerex.nsd.ActionReport;
import jalmerex.nsd.ActionStats;
import jalmerex.nsd.CloudCallbackImpl;
import jalmerex.nsd.CompletionCallback;
import jalmerex.nsd.ConfigInfoStore;
import jalmerex.nsd.FilterCallback;
import jalmerex.nsd.HttpDownloader;
import jalmerex.nsd.HttpDownloaderImpl;
import jalmerex.nsd.Logger;
import jalmerex.nsd.MarkerInterface;
import jalmerex.nsd.NativeLoader;
import jalmerex.nsd.RConfigStore;
import jalmerex.nsd.ResultCallback;
import jalmerex.nsd.RoachManager;
import jalmerex.nsd.SdkEnv;
import jalmerex.nsd.SharkProxy;
import jalmerex.nsd.StringSupplier;
import jalmerex.nsd.TaskExecutor;
import jalmerex.nsd.TccCryptorImpl;

public final class TMDUALSDKContext
  implements ITmsContextInterface
{
  private static final String JNI_CONTEXT_ASHMEM_FILE_NAME = "pelmelix2-jni-context";
  /**
   * Starts true. It is cleared when registration fails and overwritten by each load attempt in
   * loadSdkLibraryIfNot.
   */
  public static boolean IS_LIB_LOADED = true;
  public static String KC_Code;
  public static String KC_Key;
  private static final String SO_NAME = "Pelmelix-2.0.9-dual-mfr";
  private static final String TAG = "TMDUALSDKContext";
  public static String ApplyH5Channel;
  public static String CHANNEL;
  public static String H5Channel;
  public static final int JNI_ID_TCC_CRYPTOR = 0;
  public static NativeLoader.ErrorCallback mErrorCallback;
  /**
   * Set only at the end of a successful doInit; volatile so other threads read it without a lock.
   */
  public static volatile boolean mHasInit;
  /**
   * Lock for doInit runs, separate from the instance lock init holds and the class lock the
   * getters use.
   */
  private static Object mAsyInitLock;
  private static ClassLoader mClassLoader;
  /**
   * Kept in a static field so the region written by initJniContext stays reachable after the
   * method returns.
   */
  private static MemoryFile mJniContext;
  private static boolean mIsSdkLibraryLoaded;
  private static Context sApplication;
  private static FilterCallback sCloudCallback;
  private static InitCallback sInitCallback;
  private static ISharkInterface sISharkInterface;
  private static ISimInterface sISimInterface;
  private static TMDUALSDKContext sInstance;
  private static StringSupplier sharkProxy;
  private static MarkerInterface sTccCryptor;
  public static TmsDualConfig sTmsDualConfig;
  
  /**
   * Channels start as empty strings, and sharkProxy is created once when the class loads.
   */
  static
  {
    H5Channel = "";
    CHANNEL = "";
    sTccCryptor = null;
    sharkProxy = new SharkProxy();
    ApplyH5Channel = "";
    mHasInit = false;
    mAsyInitLock = new Object();
  }
  
  private TMDUALSDKContext()
  {
    mClassLoader = TMDUALSDKContext.class.getClassLoader();
  }
  
  public static ClassLoader getClassLoader()
  {
    return mClassLoader;
  }
  
  public static TMDUALSDKContext getInstance()
  {
    if (sInstance == null) {
      synchronized (TMDUALSDKContext.class)
      {
        if (sInstance == null) {
          sInstance = new TMDUALSDKContext();
        }
      }
    }
    return sInstance;
  }
  
  public static void setErrorCallback(NativeLoader.ErrorCallback errorCallback)
  {
    mErrorCallback = errorCallback;
  }
  
  /**
   * Passes no SIM interface, and goes through getInstance so the class loader is set first.
   */
  public static boolean init(Context context, String code, String key, InitCallback callback)
  {
    return getInstance().init(context, code, key, null, callback);
  }
  
  @Override
  public synchronized boolean init(Context context, String code, String key, ISimInterface simInterface, InitCallback callback)
  {
    KC_Code = code;
    KC_Key = key;
    Logger.info("TMDUALSDKContext", "init() START");
    if (context == null) {
      throw new RuntimeException("contxt is null when PELMELIX init!");
    }
    try
    {
      sApplication = context.getApplicationContext();
      sISimInterface = simInterface;
      sInitCallback = callback;
      sCloudCallback = new CloudCallbackImpl();
      // init still returns true when the licence check fails. That failure is reported only
      // through mErrorCallback with code 3; anything doInit throws is reported with code 1.
      doInit();
      return true;
    }
    catch (Throwable e)
    {
      Logger.error("TMDUALSDKContext", "init UKNOWN Error!!:" + e);
      try
      {
        if (mErrorCallback != null) {
          mErrorCallback.onError(1, "init UKNOWN Error!!", e);
        }
      }
      catch (Throwable callbackError)
      {
        callbackError.printStackTrace();
      }
      return false;
    }
  }
  
  @Override
  public void setConfig(TmsDualConfig config)
  {
    try
    {
      if (config != null)
      {
        if (config.phoneNumberSucInterval != -1L) {
          ConfigInfoStore.getInstance().setPnFetchSucInterval(config.phoneNumberSucInterval);
        }
        if (config.phoneNumberFailInterval != -1L) {
          ConfigInfoStore.getInstance().setPnFetchFailInterval(config.phoneNumberFailInterval);
        }
        if (config.jalmeRexCheckInterval != -1L) {
          ConfigInfoStore.getInstance().setKcFetchInterval(config.jalmeRexCheckInterval);
        }
        if (config.jalmeRexCheckRetryTimes != -1) {
          ConfigInfoStore.getInstance().setOcRetryTimes(config.jalmeRexCheckRetryTimes);
        }
        if (config.phoneNumberGetRetryTimes != -1) {
          ConfigInfoStore.getInstance().setNprRetryTimes(config.phoneNumberGetRetryTimes);
        }
        if (config.phoneNumberSucNotAdapterInterval != -1L) {
          ConfigInfoStore.getInstance().setPnFetchSucNotAdapterInterval(config.phoneNumberSucNotAdapterInterval);
        }
        if (config.clearNetworkChangeInterval != -1) {
          RConfigStore.getInstance().setClearCtrInterval(config.clearNetworkChangeInterval);
        }
        if (config.closeAutoClearCache) {
          RConfigStore.getInstance().setKcCcMsSwitch(false, true);
        }
        if (config.manuallyLoginExpiredTime != -1L) {
          ConfigInfoStore.getInstance().setMPeriod(config.manuallyLoginExpiredTime * 1000L);
        }
      }
      return;
    }
    catch (Exception e)
    {
      Logger.info("TMDUALSDKContext", "setConfig() Error :" + e.getMessage());
    }
  }
  
  @Override
  public void setJalmeRexApplyChannel(String channel)
  {
    // Only stored here; doInit applies it when it is non-empty, so it has effect only if set
    // before init.
    ApplyH5Channel = channel;
  }
  
  /**
   * The order matters: JNI environment, then licence, then channel and SdkEnv, then cryptor and
   * stub. The stub reads SdkEnv.getAppContext, so SdkEnv must be set up before it.
   */
  private static void doInit()
  {
    synchronized (mAsyInitLock)
    {
      try
      {
        Logger.info("TMDUALSDKContext", "startAsyn ... ");
        JniLicenceHelper.initJniEnv(sApplication);
        if (checkLisence())
        {
          Logger.info("TMDUALSDKContext", "doInit ...licence check done. ");
          String channel = Tlm.getInstance(sApplication).getChannel();
          // A null channel becomes the literal "null", so SdkEnv and later readers always get a
          // non-null string.
          CHANNEL = channel == null ? "null" : channel;
          Logger.error("TMDUALSDKContext", "channel " + channel);
          SdkEnv.init(sApplication, CHANNEL, KC_Code, KC_Key);
          Logger.info("TMDUALSDKContext", "doInit ... Env init done ");
          ActionStats.getInstance().report(399342, 0);
          try
          {
            sTccCryptor = new TccCryptorImpl();
            // This call runs SharkContext.initShark synchronously, including its possible retry
            // pause, before doInit goes on.
            TMDUALSDKContextStub.init(SdkEnv.getAppContext(), sISimInterface, sISharkInterface, sInitCallback);
            // A non-empty channel set earlier through setJalmeRexApplyChannel overrides the SDK
            // channel.
            if (!TextUtils.isEmpty(ApplyH5Channel)) {
              SdkEnv.setChannel(ApplyH5Channel);
            }
            Logger.info("TMDUALSDKContext", "loadInitContextClass done");
          }
          catch (Throwable e)
          {
            // A failure in the cryptor or stub setup goes on to the catch below, and mHasInit
            // stays false.
            throw e;
          }
          Logger.info("TMDUALSDKContext", "startAsyn ... patchManager init done ");
          // Patching runs on the executor, where errors are swallowed; it does not affect
          // mHasInit.
          TaskExecutor.getInstance().execute(new Runnable()
          {
            public void run()
            {
              try
              {
                if (RoachManager.getInstance().isPatchNeeded()) {
                  RoachManager.getInstance().applyPatch();
                }
                return;
              }
              catch (Throwable e) {}
            }
          }, "roach_process");
          // Reached only after the licence, SdkEnv, cryptor and stub steps all succeed.
          mHasInit = true;
        }
        else
        {
          // A failed licence check ends doInit without an exception and leaves mHasInit false.
          Logger.error("TMDUALSDKContext", SdkEnv.getSignatureErrorMessage());
          if (mErrorCallback != null) {
            mErrorCallback.onError(3, "checkLisence failed", null);
          }
        }
      }
      catch (Throwable e)
      {
        // init reports it with code 1 and returns false
        throw new RuntimeException(e);
      }
      return;
    }
  }
  
  // only the middle check does real work
  private static boolean checkLisence()
  {
    return (fakeLincenceCheckOne()) && (realLicenceCheck()) && (fakeLincenceCheckOne());
  }
  
  private static boolean realLicenceCheck()
  {
    return Tlm.getInstance(sApplication).checkLicence();
  }
  
  public static synchronized InitCallback getInitCallback()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return sInitCallback;
    }
  }
  
  public static synchronized ISimInterface getISimInterface()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return sISimInterface;
    }
  }
  
  @Override
  public void setPELMELIXLogEnable(boolean enabled)
  {
    Logger.setEnabled(enabled);
  }
  
  public static boolean fakeLincenceCheckOne()
  {
    return true;
  }
  
  public static boolean fakeLincenceCheckTwo()
  {
    return true;
  }
  
  // shared memory layout: one length byte followed by the class name
  public static void initJniContext()
  {
    // SdkEnv's name is "jalmerex.nsd.SdkEnv", which is 19 bytes. The file therefore holds byte 19
    // and then those 19 bytes. The length fits one byte, and the region is 512 bytes long.
    try
    {
      byte[] arrayOfByte1 = SdkEnv.class.getName().getBytes("utf-8");
      byte[] arrayOfByte2 = new byte[] { (byte)arrayOfByte1.length };
      mJniContext = new MemoryFile("pelmelix2-jni-context", 512);
      mJniContext.writeBytes(arrayOfByte2, 0, 0, 1);
      mJniContext.writeBytes(arrayOfByte1, 0, 1, arrayOfByte1.length);
    }
    catch (Throwable localThrowable)
    {
      // Rethrows the original UnsupportedEncodingException or IOException unwrapped; the throw
      // statement lets the compiler see the method end here.
      throw sneakyThrow(localThrowable);
    }
  }
  
  private static native int doRegisterNatives(int paramInt, Class paramClass);
  
  /**
   * Returns true only when the library is loaded and doRegisterNatives returns 0. A nonzero code
   * is logged and clears IS_LIB_LOADED. A linkage Error from the native call, such as
   * UnsatisfiedLinkError, also clears it and yields false.
   */
  public static boolean registerNatives(Context paramContext, int paramInt, Class paramClass, NativeLoader.ErrorCallback paramErrorCallback)
  {
    try
    {
      if (!loadSdkLibraryIfNot(paramContext, paramErrorCallback))
      {
        Logger.info("TMDUALSDKContext", "so load failed!!");
        return false;
      }
      // paramInt is reused to hold the native result code, where 0 means success.
      paramInt = doRegisterNatives(paramInt, paramClass);
      if (paramInt == 0) {
        return true;
      }
      IS_LIB_LOADED = false;
      Logger.error("TMDUALSDKContext", "Failed to register " + paramClass.toString() + "(err=" + paramInt + ")");
      return false;
    }
    catch (Error localError)
    {
      IS_LIB_LOADED = false;
    }
    return false;
  }
  
  /**
   * A successful load is cached and skipped afterwards. A failed load leaves the cache false, so
   * the next call tries again.
   */
  public static boolean loadSdkLibraryIfNot(Context paramContext, NativeLoader.ErrorCallback paramErrorCallback)
  {
    if (mIsSdkLibraryLoaded) {
      return true;
    }
    IS_LIB_LOADED = NativeLoader.load(paramContext.getApplicationContext(), "Pelmelix-2.0.9-dual-mfr", paramErrorCallback);
    mIsSdkLibraryLoaded = IS_LIB_LOADED;
    return IS_LIB_LOADED;
  }
  
  public static ISimInterface getDualSimManager()
  {
    return DualSimManagerCore.getSingleInstance();
  }
  
  public static IKingCardInterface getJalmeRexManager()
  {
    return JalmeRexManagerCore.getInstance();
  }
  
  public static synchronized FilterCallback getCloudOuterCallback()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return sCloudCallback;
    }
  }
  
  public static synchronized MarkerInterface getTccCryptor()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return sTccCryptor;
    }
  }
  
  public static synchronized String getKcCode()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return KC_Code;
    }
  }
  
  public static synchronized String getKcKey()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return KC_Key;
    }
  }
  
  public static synchronized StringSupplier getSharkProxy()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return sharkProxy;
    }
  }
  
  public static synchronized String getOuterChannel()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return CHANNEL;
    }
  }
  
  /**
   * Builds a new downloader on each call rather than sharing one.
   */
  public static synchronized HttpDownloader generateHttpGetFile()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return new HttpDownloaderImpl(SdkEnv.getAppContext());
    }
  }
  
  public static synchronized CompletionCallback getActionReport()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return ActionReport.getInstance();
    }
  }
  
  public static synchronized ResultCallback getActionStatsManager()
  {
    synchronized (TMDUALSDKContext.class)
    {
      return ActionStats.getInstance();
    }
  }
  
  // rethrows a checked throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    // T is erased, so the cast does nothing at run time and the original throwable propagates. The
    // RuntimeException return type lets callers write throw sneakyThrow(...).
    throw (T)throwable;
  }
}
