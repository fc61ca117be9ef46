/*
 * Singleton ISharkInterface that hands GUID, ident and send requests to a static SharkQueue, and
 * also keeps process-wide dual-SIM state as a flag and a per-slot IMSI list. initShark creates the
 * queue, so it must run before getGuid, getIdent or sendShark. hasSharkQueue reports whether it
 * has.
 */
package pelmelix.common;

import com.qq.taf.jce.JceStruct;

import dualsim.common.InitCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jalmerex.nsd.DeviceInfo;
import jalmerex.nsd.Logger;
import jalmerex.nsd.SdkEnv;
import jalmerex.nsd.SharkQueue;
import jalmerex.nsd.TcpServer;

import pelmelix.common.sharknetwork.ISharkCallBack;
import pelmelix.common.sharknetwork.ISharkCallBackPro;

public class SharkInternalManager
  implements ISharkInterface
{
  public static final int DEFAULT_SIM_SLOT = -1;
  public static final int FIRST_SIM_SLOT = 0;
  private static SharkInternalManager mInstance;
  private static SharkQueue mSharkQueue;
  private static final String TAG = "SharkInternalManager";
  private static boolean isDualSimCards = false;
  private static List<String> imsis = new ArrayList(2);
  public static final int SECOND_SIM_SLOT = 1;
  
  private SharkInternalManager() {}
  
  /**
   * Lazy creation with a second null check under the class lock, so concurrent first calls share
   * one instance. SharkContext reaches this method by reflection.
   */
  public static SharkInternalManager getInstance()
  {
    if (mInstance == null) {
      synchronized (SharkInternalManager.class)
      {
        if (mInstance == null) {
          mInstance = new SharkInternalManager();
        }
      }
    }
    Logger.debug("SharkInternalManager", "SharkInternalManager: " + mInstance);
    return mInstance;
  }
  
  public SharkQueue getSharkQueue()
  {
    return mSharkQueue;
  }
  
  @Override
  public boolean hasSharkQueue()
  {
    return mSharkQueue != null;
  }
  
  @Override
  public int initShark(InitCallback callback)
  {
    Logger.debug("SharkInternalManager", "initShark");
    // Each call replaces the queue and sets device info, the TCP address from settings and the
    // callback again on SharkQueue's statics. It always returns 0.
    mSharkQueue = new SharkQueue(1L);
    SharkQueue.setDeviceInfo(DeviceInfo.getDeviceInfo());
    TcpServer.setAddress(SdkEnv.getStringSetting(SdkEnv.getAppContext(), "tcp_server_address"));
    SharkQueue.setCallback(callback);
    return 0;
  }
  
  public boolean isDualSimCards()
  {
    return isDualSimCards;
  }
  
  public void setDual(boolean dual)
  {
    isDualSimCards = dual;
  }
  
  public void setIMSI(int slot, String imsi)
  {
    // Slots below the given one that hold nothing yet read "", and a slot set again is replaced.
    while (imsis.size() <= slot) {
      // For example, setIMSI(1, x) on an empty list adds "" twice and then sets index 1, giving
      // ["", x].
      imsis.add("");
    }
    imsis.set(slot, imsi);
  }
  
  /**
   * An empty list yields "" for any slot. Otherwise the slot must be below the list size, because
   * List.get throws on a larger index.
   */
  public String getSlotIMSI(int slot)
  {
    if (imsis.size() != 0) {
      return imsis.get(slot);
    }
    return "";
  }
  
  @Override
  public String getGuid()
  {
    return mSharkQueue.getGuid();
  }
  
  @Override
  public long getIdent()
  {
    return mSharkQueue.getIdent();
  }
  
  @Override
  public WeakReference sendShark(int pid, int paramInt2, int paramInt3, long paramLong1, long ident, int cmdId, JceStruct request, byte[] body, JceStruct response, int flag, ISharkCallBack callback, ISharkCallBackPro callbackPro, long timeout, long paramLong4)
  {
    Logger.debug("SharkInternalManager", "sendShark");
    // The ident given is passed through unchanged; SharkContext supplies this queue's own ident.
    return mSharkQueue.sendShark(pid, paramInt2, paramInt3, paramLong1, ident, cmdId, request, body, response, flag, callback, callbackPro, timeout, paramLong4);
  }
}
