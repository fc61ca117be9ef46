/*
 * Static facade that forwards shark calls to two ISharkInterface implementations. One is an
 * external interface that the host hands to TMDUALSDKContextStub. The other is
 * SharkInternalManager, loaded by name through the SDK class loader. initShark must run first,
 * because every other method reads the two static fields it fills, and until then those methods
 * fall back to null or false. Calls go to the external interface first and then to the internal
 * one, and any value returned comes from the internal interface.
 */
package pelmelix.common;

import android.os.Process;

import com.qq.taf.jce.JceStruct;

import dualsim.common.InitCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import jalmerex.nsd.ActionStats;
import jalmerex.nsd.Logger;

import pelmelix.common.sharknetwork.ISharkCallBack;
import pelmelix.common.sharknetwork.ISharkCallBackPro;

public class SharkContext
{
  private static final String TAG = "SharkContext";
  /**
   * Comes from TMDUALSDKContextStub.getExternalISharkInterface and may stay null, in which case
   * every forwarding step skips it.
   */
  private static ISharkInterface mIExtSharkInterface;
  private static ISharkInterface mIIntSharkInterface;
  /**
   * Kept after initShark so the short sendShark overload can look up the 14-argument method
   * reflectively.
   */
  private static Class mSharkInternalManagerClazz;
  
  /**
   * The same callback goes to both interfaces. Returns the internal manager's initShark result, or
   * 0 when the internal manager cannot be loaded or any earlier step throws.
   */
  public static int initShark(InitCallback callback)
  {
    try
    {
      mIExtSharkInterface = TMDUALSDKContextStub.getExternalISharkInterface();
      if (mIExtSharkInterface != null) {
        mIExtSharkInterface.initShark(callback);
      }
      // Uses the loader that TMDUALSDKContext's constructor stores, so
      // TMDUALSDKContext.getInstance must have run; with no loader set, this throws and the outer
      // catch returns 0.
      mSharkInternalManagerClazz = TMDUALSDKContext.getClassLoader().loadClass("pelmelix.common.SharkInternalManager");
      // getInstance is invoked reflectively with no arguments and cast; a wrong type throws
      // ClassCastException, which the outer catch handles.
      mIIntSharkInterface = (ISharkInterface)mSharkInternalManagerClazz.getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
      Logger.debug("SharkContext", "mIIntSharkInterface: " + mIIntSharkInterface);
      if (mIIntSharkInterface == null) {
        return 0;
      }
      int result = 0;
      // Marks the attempt; 399340 later records "0" when an attempt succeeded or "-1" when both
      // threw.
      ActionStats.getInstance().report(399339, 0);
      try
      {
        // If the second attempt also throws, result keeps its starting value of 0.
        result = mIIntSharkInterface.initShark(callback);
      }
      catch (Throwable e)
      {
        // one retry after a short pause
        Thread.sleep(2000L);
        try
        {
          result = mIIntSharkInterface.initShark(callback);
        }
        catch (Throwable retryError)
        {
          ActionStats.getInstance().onResult(399340, "-1");
          return result;
        }
      }
      ActionStats.getInstance().onResult(399340, "0");
      return result;
    }
    catch (Throwable e)
    {
      // Loading, reflection and an interrupted retry sleep all end here, logged and turned into 0.
      Logger.debug("SharkContext", "e: " + e);
      return 0;
    }
  }
  
  /**
   * The external interface is called but its value is not used; the GUID comes from the internal
   * manager, or is null before initShark has loaded it.
   */
  public static String getGuid()
  {
    if (mIExtSharkInterface != null) {
      mIExtSharkInterface.getGuid();
    }
    if (mIIntSharkInterface != null) {
      return mIIntSharkInterface.getGuid();
    }
    return null;
  }
  
  /**
   * True only when the internal manager exists and reports a queue.
   */
  public static boolean hasSharkQueue()
  {
    if (mIExtSharkInterface != null) {
      mIExtSharkInterface.hasSharkQueue();
    }
    if (mIIntSharkInterface != null) {
      return mIIntSharkInterface.hasSharkQueue();
    }
    return false;
  }
  
  /**
   * Passes every parameter unchanged to each interface present, external first, and returns
   * nothing.
   */
  public static void sendShark(int pid, int paramInt2, int paramInt3, long paramLong1, long ident, int cmdId, JceStruct request, byte[] body, JceStruct response, int flag, ISharkCallBack callback, ISharkCallBackPro callbackPro, long timeout, long paramLong4)
  {
    if (mIExtSharkInterface != null) {
      mIExtSharkInterface.sendShark(pid, paramInt2, paramInt3, paramLong1, ident, cmdId, request, body, response, flag, callback, callbackPro, timeout, paramLong4);
    }
    if (mIIntSharkInterface != null) {
      mIIntSharkInterface.sendShark(pid, paramInt2, paramInt3, paramLong1, ident, cmdId, request, body, response, flag, callback, callbackPro, timeout, paramLong4);
    }
  }
  
  /**
   * Timeout defaults to 0; the call chains on to the seven-argument overload.
   */
  public static WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callback)
  {
    return sendShark(cmdId, request, response, flag, callback, 0L);
  }
  
  public static WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callback, long timeout)
  {
    return sendShark(cmdId, request, response, flag, callback, timeout, 0L);
  }
  
  /**
   * Fills in what the short forms leave out: this process id, zeros for the two ints and the first
   * long, the internal ident, and null body and pro-callback. Returns the internal manager's
   * WeakReference, or null.
   */
  public static WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callback, long timeout, long paramLong2)
  {
    Logger.error("SharkContext", "sendShark 3...");
    if (mIExtSharkInterface != null) {
      // The internal manager's ident goes with it, or the external interface's own when the
      // internal manager failed to load.
      mIExtSharkInterface.sendShark(Process.myPid(), 0, 0, 0L, (mIIntSharkInterface != null ? mIIntSharkInterface : mIExtSharkInterface).getIdent(), cmdId, request, null, response, flag, callback, null, timeout, paramLong2);
    }
    if (mIIntSharkInterface != null)
    {
      Logger.error("SharkContext", "sendShark mIIntSharkInterface:" + mIIntSharkInterface);
      try
      {
        // The parameter types must match SharkInternalManager's declaration exactly; otherwise
        // getDeclaredMethod throws and the catch returns null.
        Method sendSharkMethod = mSharkInternalManagerClazz.getDeclaredMethod("sendShark", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Long.TYPE, Long.TYPE, Integer.TYPE, JceStruct.class, byte[].class, JceStruct.class, Integer.TYPE, ISharkCallBack.class, ISharkCallBackPro.class, Long.TYPE, Long.TYPE });
        Logger.error("SharkContext", "sendShark sendSharkMethod:" + sendSharkMethod);
        return (WeakReference)sendSharkMethod.invoke(mIIntSharkInterface, new Object[] { Integer.valueOf(Process.myPid()), Integer.valueOf(0), Integer.valueOf(0), Long.valueOf(0L), Long.valueOf(mIIntSharkInterface.getIdent()), Integer.valueOf(cmdId), request, null, response, Integer.valueOf(flag), callback, null, Long.valueOf(timeout), Long.valueOf(paramLong2) });
      }
      catch (Throwable e)
      {
        return null;
      }
    }
    return null;
  }
}
