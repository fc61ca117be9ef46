// Stand-in for the host's plug-in framework: the settings a plug-in shares with its host, kept in
// the host's SharedPreferences.
package kingcardsdk.common.gourd.config;

import android.content.SharedPreferences;

import kingcardsdk.common.gourd.GourdEnv;

public class SharedSpConfig
{
  private static final SharedSpConfig sInstance = new SharedSpConfig();

  public static SharedSpConfig getInstance()
  {
    return sInstance;
  }

  public void setFirstSlotImsi(String imsi)
  {
    prefs().edit().putString("first_slot_imsi", imsi).apply();
  }

  public void setSecondSlotImsi(String imsi)
  {
    prefs().edit().putString("second_slot_imsi", imsi).apply();
  }

  public void setIsDualSimi(boolean isDualSim)
  {
    prefs().edit().putBoolean("is_dual_sim", isDualSim).apply();
  }

  private SharedPreferences prefs()
  {
    return GourdEnv.getInstance().getHostContext().getSharedPreferences("gourd_shared_sp", 0);
  }
}
