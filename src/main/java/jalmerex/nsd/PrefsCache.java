/*
 * Stores per-phone values in the private preferences file ucdao. Each key is a fixed prefix plus
 * the MD5 of the phone string, so one phone can hold an es value, a percent and a retry time. The
 * holder class creates the single instance lazily on the first getInstance call.
 */
package jalmerex.nsd;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCache
{
  private SharedPreferences prefs = null;
  
  private PrefsCache()
  {
    prefs = SdkEnv.getAppContext().getSharedPreferences("ucdao", Context.MODE_PRIVATE);
  }
  
  public static PrefsCache getInstance()
  {
    return PrefsCache.SingletonHolder.INSTANCE;
  }
  
  public SharedPreferences.Editor edit()
  {
    return prefs.edit();
  }
  
  public void savePercent(String key, long value)
  {
    key = Md5Utils.md5(key);
    
    edit().putLong("l_pct" + key, value).apply();
  }
  
  public void saveRetryTime(String key, long value)
  {
    key = Md5Utils.md5(key);
    
    edit().putLong("l_es_r_t" + key, value).apply();
  }
  
  public void saveEsValue(String key, String value)
  {
    key = Md5Utils.md5(key);
    
    edit().putString("l_es" + key, value).apply();
  }
  
  public String getEsValue(String key)
  {
    // Drop everything once more than 30 entries have piled up
    if ((prefs.getAll() != null) && (prefs.getAll().keySet().size() > 30)) {
      // This clears the whole file, including every phone's percent and retry-time entries. The
      // read below then returns null, and the next syncPhoneInfo for any phone is no longer
      // throttled.
      prefs.edit().clear().apply();
    }
    key = Md5Utils.md5(key);
    
    return prefs.getString("l_es" + key, null);
  }
  
  public long getRetryTime(String key)
  {
    key = Md5Utils.md5(key);
    
    // Returns 0 when nothing was saved, so the first sync for a phone passes any interval check.
    return prefs.getLong("l_es_r_t" + key, 0L);
  }
  
  public long getPercent(String key)
  {
    key = Md5Utils.md5(key);
    
    return prefs.getLong("l_pct" + key, 0L);
  }
  
  private static class SingletonHolder
  {
    private static final PrefsCache INSTANCE = new PrefsCache();
  }
}
