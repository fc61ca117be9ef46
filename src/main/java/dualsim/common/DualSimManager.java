package dualsim.common;

import android.content.Context;
import android.text.TextUtils;

import jalmerex.nsd.AdapterCenter;
import jalmerex.nsd.Logger;
import jalmerex.nsd.SdkEnv;

/**
 * The dual-SIM state as the adapters give it: the IMSI of each slot (adapter 1007), and whether
 * both slots hold one.
 */
public class DualSimManager
{
  private static final DualSimManager sInstance = new DualSimManager();
  private volatile boolean mDualSim;
  
  public static DualSimManager getInstance()
  {
    return sInstance;
  }
  
  /**
   * The answer of the last isDualSim call.
   */
  public boolean isDualSimConfirmed()
  {
    return mDualSim;
  }
  
  /**
   * Evaluates the state again from both slots' IMSIs and keeps it.
   */
  public boolean isDualSim()
  {
    Context ctx = SdkEnv.getAppContext();
    mDualSim = !TextUtils.isEmpty(getImsi(0, ctx)) && !TextUtils.isEmpty(getImsi(1, ctx));
    return mDualSim;
  }
  
  public String getImsi(int slot, Context ctx)
  {
    return (String)AdapterCenter.getInstance().getAdapterResult(1007, slot);
  }
  
  public void onCloudQueryFinished()
  {
    Logger.info("DualSimManager", "onCloudQueryFinished:: isDualSim=" + mDualSim);
  }
}
