/*
 * Asks a remote service for adapter solutions for this device and stores them. fetchAdapterInfo
 * skips the request when configuration disables it or the last successful check is too recent,
 * builds a request describing the device, sends it through the ISharkQueue service and blocks up
 * to 20 seconds for the callback. The callback saves the solution, clears DualSimDataManager's
 * cache, records the check time and notifies DualSimManager. fetchAndSaveSolution wraps this, sets
 * the two static flags and, when adapters came back, stores both slots' IMSI and the dual-SIM
 * state.
 */
package quaranex.dualsim;

import android.content.Context;

import com.qq.taf.jce.JceStruct;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dualsim.common.DualSimManager;

import jalmerex.nsd.AddressChecker;
import jalmerex.nsd.CSQueryAdaptInfo;
import jalmerex.nsd.Logger;
import jalmerex.nsd.QueryAdaptInfoResponse;
import jalmerex.nsd.RConfigStore;
import jalmerex.nsd.SystemCheck;

import kingcardsdk.common.gourd.GourdEnv;
import kingcardsdk.common.gourd.config.SharedSpConfig;
import kingcardsdk.common.gourd.vine.ISharkQueue;
import kingcardsdk.common.gourd.vine.cirrus.ISharkCallBack;

public class DualSimFetchHelper {

  /**
   * Set once a fetch returned adapters or DualSimManager confirmed dual SIM; nothing in this class
   * sets it back to false.
   */
  public static volatile boolean dualSimDetected = false;
  /**
   * Set whenever fetchAdapterInfo returns normally inside fetchAndSaveSolution, with or without
   * adapters.
   */
  public static volatile boolean fetchDone = false;

  /**
   * 获取适配方案数据
   *
   * @return 适配方案
   */
  public static QueryAdaptInfoResponse fetchAdapterInfo() {
    // A one-element array lets the anonymous callback hand its result to the thread waiting below.
    final QueryAdaptInfoResponse[] solutionResponse = new QueryAdaptInfoResponse[1];

    // 获取配置的拉取频次
    final long interval = RConfigStore.getInstance().getAFInterval();

    // interval==-1 时不拉取
    if (interval == -1) {
      // Nothing has been assigned yet, so this returns null.
      return solutionResponse[0];
    }

    // 跟上次拉取时间比较，如果在频次内，不再去拉取
    if (System.currentTimeMillis() - DualSimCloudStore.getLastCheck() < interval) {
      // Example: with an interval of 3600000 ms and a last check 600000 ms ago, the difference is
      // below the interval and the request is skipped.
      Logger.warn("DualSimFetchHelper", "fetchAdapterInfo:: too frequently, ignore:" + interval);
      return solutionResponse[0];
    }

    final CSQueryAdaptInfo rqInfo = buildQueryInfo();
    if (rqInfo == null) {
      return solutionResponse[0];
    }

    final ISharkQueue queue = (ISharkQueue) GourdEnv.getInstance().getService(ISharkQueue.class);
    if (queue == null) {
      // Without the queue service there is nothing to send through, so null is returned at once.
      return null;
    }
    // Counted down by the callback so the calling thread waits for the reply.
    final CountDownLatch latch = new CountDownLatch(1);
    final QueryAdaptInfoResponse response = new QueryAdaptInfoResponse();

    // The empty response object is passed along with the request; the callback reads the reply
    // from its rsp argument.
    queue.sendShark(3010, rqInfo, response, 0, new ISharkCallBack() {

      @Override
      public void onFinish(final int seqNo, final int cmdId, final int retCode, final int dataRetCode, final JceStruct rsp) {
        try {
          Logger.debug("DualSimFetchHelper", "shark onFinish, retCode:[" + retCode + "],dataRetcode:[" + dataRetCode + "]");
          // Only a zero retCode with a response of the expected type updates the result; otherwise
          // it stays null.
          if (retCode == 0 && rsp != null && rsp instanceof QueryAdaptInfoResponse) {
            final QueryAdaptInfoResponse cuInfo = (QueryAdaptInfoResponse) rsp;
            Logger.debug(
                "DualSimFetchHelper",
                "onFinish() size="
                    + ((cuInfo.adapters == null) ? "null" : Integer.valueOf(cuInfo.adapters.size())) + " solutionTimestamp="
                    + cuInfo.timeStamp);
            solutionResponse[0] = cuInfo;

            DualSimCloudStore.saveCloudSolution(cuInfo);
            // Cached bundles were built before this save, so clearing makes later lookups query
            // again.
            DualSimDataManager.getInstance().clearCache();
            // The check time is recorded only on success, so failed requests do not start the
            // waiting interval.
            DualSimCloudStore.saveLastCheck(System.currentTimeMillis());
          }
          // These two calls run on every callback, successful or not.
          DualSimManager.getInstance().isDualSim();
          DualSimManager.getInstance().onCloudQueryFinished();

          // If anything earlier in this try throws, the catch below skips the countdown and the
          // caller waits the full 20 seconds.
          if (latch != null) {
            latch.countDown();
          }
        } catch (final Throwable t) {
        }
      }

    });

    try {
      // The result of await is not checked: on timeout the method returns whatever the callback
      // has set by then, usually null.
      latch.await(20, TimeUnit.SECONDS);
    } catch (final InterruptedException e) {
      // Restores the interrupt flag that catching the exception cleared.
      Thread.currentThread().interrupt();
    }

    return solutionResponse[0];
  }

  /**
   * 获取适配方案.
   *
   * @return true- 有适配方案. false- 没有适配方案
   */
  public static final boolean fetchAndSaveSolution() {
    try {
      final QueryAdaptInfoResponse cloudResponse = fetchAdapterInfo();
      boolean hasSolution = false;
      // A solution means a non-null, non-empty adapters list.
      if (cloudResponse != null && cloudResponse.adapters != null && cloudResponse.adapters.size() > 0) {
        hasSolution = true;
      }

      if (hasSolution || DualSimManager.getInstance().isDualSimConfirmed()) {
        dualSimDetected = true;
      }
      fetchDone = true;

      if (hasSolution) {
        final Context hostCtx = GourdEnv.getInstance().getHostContext();
        // Slots 0 and 1 are read with the host context.
        SharedSpConfig.getInstance().setFirstSlotImsi(DualSimManager.getInstance().getImsi(0, hostCtx));
        SharedSpConfig.getInstance().setSecondSlotImsi(DualSimManager.getInstance().getImsi(1, hostCtx));
        SharedSpConfig.getInstance().setIsDualSimi(DualSimManager.getInstance().isDualSim());
      }
      return hasSolution;
    } catch (final Exception e) {
      // An exception returns false and leaves fetchDone untouched.
      return false;
    }
  }


  private static CSQueryAdaptInfo buildQueryInfo() {
    final CSQueryAdaptInfo rq = new CSQueryAdaptInfo();
    rq.manufacturer = DeviceInfo.getManufacturer();
    rq.phoneModel = DeviceInfo.getModel();
    rq.sdkVersion = SystemCheck.getSdkVersion();
    rq.hardware = PlatformInfo.getHardwarePlatform();
    // The ROM is identified by the build fingerprint system property.
    rq.rom = AddressChecker.getSystemProperty("ro.build.fingerprint");
    rq.modelVer = 42003;
    // Carries the timestamp of the stored solution.
    rq.solutionTimestamp = DualSimCloudStore.getTimeStamp();
    Logger.debug("DualSimFetchHelper", "rqInfo: time=" + describeQueryInfo(rq));
    return rq;
  }

  private static String describeQueryInfo(final CSQueryAdaptInfo rqInfo) {
    final StringBuilder sb = new StringBuilder();
    return sb.append("CSQueryAdaptInfo [manufacturer=").append(rqInfo.manufacturer)
        .append(", phoneModel=").append(rqInfo.phoneModel)
        .append(", sdkVersion=").append(rqInfo.sdkVersion)
        .append(", hardware=").append(rqInfo.hardware)
        .append(", rom=").append(rqInfo.rom)
        .append(", modelVer=").append(rqInfo.modelVer)
        .append(", solutionTimestamp=").append(rqInfo.solutionTimestamp)
        .append("]")
        .toString();
  }

}
