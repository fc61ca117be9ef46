/*
 * Caches Bundles built from dual-SIM data, keyed by id. getDualSimData reads bundleCache when
 * useCloudData is set, otherwise entryCache; on a miss it queries DualSimDataQuery, converts the
 * result with ParamBundleFiller, reports parse errors and records an entry even when no bundle
 * came out. Construction starts a background task that fills the cache for a fixed set of ids, and
 * clearCache empties entryCache so the next lookup queries again.
 */
package quaranex.dualsim;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.concurrent.ConcurrentHashMap;

import jalmerex.nsd.Logger;
import jalmerex.nsd.TaskExecutor;

public class DualSimDataManager {

  private final String logTag = "DualSimDataManager";
  private boolean useCloudData = false;
  /**
   * Consulted instead of entryCache only while useCloudData is true.
   */
  private SparseArray<Bundle> bundleCache;
  /**
   * Written both by the background prefetch task and by caller threads.
   */
  private ConcurrentHashMap<Integer, CacheEntry> entryCache;
  private static DualSimDataManager instance = null;
  /**
   * Volatile because the prefetch thread sets it and callers read it.
   */
  private volatile boolean asyncInitDone = true;

  private static class CacheEntry {
    public boolean stale;
    public Bundle data;

    public CacheEntry() {
      data = null;
      stale = false;
    }
  }

  /**
   * @param aId
   *            需要取的id
   * @return 返回的Bundle
   */
  public Bundle getDualSimData(final int aId, boolean needBlock) {
    Bundle bdata = null;
    boolean isCache = false;
    if (useCloudData && bundleCache != null) {
      bdata = bundleCache.get(aId);
      isCache = true;
    } else {
      CacheEntry ent = entryCache.get(aId);
      // A hit needs both non-null data and a non-stale entry.
      if ((ent != null) && (ent.data != null) && (ent.stale == false)) {
        bdata = ent.data;
        isCache = true;
      } else if ((needBlock || asyncInitDone) && ent == null) {
        ent = new CacheEntry();
        DualSimData dualSimData = DualSimDataQuery.queryData(aId);
        if (dualSimData != null) {
          final Bundle bundle = new Bundle();
          // A negative code means the conversion failed; the bundle is then dropped and the
          // failure reported with the adapter, solution and rule ids.
          final int error = ParamBundleFiller.fillBundle(dualSimData, bundle);
          if (error < 0) {
            Logger.error(logTag, String.format("cloud data parser failed aId=%d errorcode=%d", aId, error));
            DualSimReporter.report(dualSimData.adapterId, dualSimData.solutionId, dualSimData.ruleId, error, "");
          } else {
            ent.data = bundle;
            bdata = bundle;
          }
        }
        // Stored even when data is null, so the same id is not queried again.
        entryCache.put(aId, ent);
      }
    }
    Logger.verbose(logTag,
        "getDualSimDataById::aId=" + aId + " isCache=" + isCache + " mIsAsynInited=" + asyncInitDone + " mIsUseCloudData=" + useCloudData + " bundle=" + DeviceInfo.formatSimInfo(bdata));
    return bdata;
  }

  /**
   *
   * 清理缓存
   *
   * @return 清理前的缓存条目数，缓存不存在时为 -1
   */
  public int clearCache() {
    // -1 tells a missing cache apart from an empty one, which returns 0.
    int costSize = -1;
    if (entryCache != null) {
      costSize = entryCache.size();
      entryCache.clear();
    }
    return costSize;
  }

  private DualSimDataManager() {
    bundleCache = new SparseArray<Bundle>();
    entryCache = new ConcurrentHashMap<Integer, CacheEntry>();
    // The first getInstance call therefore starts background queries.
    initCacheAsync();
  }

  public void initCacheAsync() {
    // When InitFlags.asyncInitDisabled is set, no prefetch runs.
    if (!InitFlags.asyncInitDisabled) {

      TaskExecutor.getInstance().execute(new Runnable() {

        @Override
        public void run() {
          long costTime = System.currentTimeMillis();
          Logger.verbose(logTag, "begin to inti cache data" + costTime);
          // needBlock is true so each id is queried whatever asyncInitDone holds.
          getDualSimData(1001, true);
          getDualSimData(1033, true);
          getDualSimData(1006, true);
          getDualSimData(1007, true);
          getDualSimData(1003, true);
          getDualSimData(1004, true);
          getDualSimData(1022, true);
          // Set only after all seven lookups finish.
          asyncInitDone = true;
          costTime = System.currentTimeMillis() - costTime;
          Logger.verbose(logTag, "finish to inti cache data cost=" + costTime);
        }
      }, "DualSim_asynchronize_init");

    }

  }

  public static synchronized DualSimDataManager getInstance() {
    if (instance == null) {
      instance = new DualSimDataManager();
    }
    return instance;
  }

}
