package jalmerex.nsd;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;

import dualsim.common.OrderCheckResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pelmelix.common.SharkContext;
import pelmelix.common.sharknetwork.ISharkCallBack;

/**
 * Asks the server (command 2861) whether the current number holds the order. The answer is kept
 * in ConfigInfoStore's KC_* keys for the number it was given for, and given back while it is
 * younger than the check interval (seconds; the cloud value wins when set). A failed check is not
 * kept; it is tried again as many times as the retry setting says.
 */
public class JalmeRexChecker
{
  private static final int CMD_ORDER_CHECK = 2861;
  
  public static OrderCheckResult checkOrder(Context context, String appId, String appKey)
  {
    ConfigInfoStore store = ConfigInfoStore.getInstance();
    String phone = store.getNumberCache();
    long interval = store.getKcFetchIntervalCloud() > 0L ? store.getKcFetchIntervalCloud() : store.getKcFetchInterval();
    OrderCheckResult result = new OrderCheckResult();
    if ((store.getKcResultCache() != -1) && (TextUtils.equals(phone, store.getKcLastPhoneNumber())) && (Math.abs(System.currentTimeMillis() - store.getKcLastFetchTime()) < interval * 1000L))
    {
      result.isJalmeRex = store.getKcResultCache() == 1;
      result.otherData = store.getKcOutData();
      return result;
    }
    OrderCheckRequest request = new OrderCheckRequest();
    request.appId = appId;
    request.appKey = appKey;
    request.phone = phone;
    request.ipAddr = NetUtils.getLocalIpAddress();
    OrderCheckResponse response = null;
    for (int i = 0; (response == null) && (i <= store.getOcRetryTimes()); i++) {
      response = query(request);
    }
    if (response == null) {
      return result;
    }
    store.setKcResultCache(response.result);
    store.setKcCodeCache(response.code);
    store.setKcOutData(response.otherData);
    store.setKcLastPhoneNumber(phone);
    store.setKcLastFetchTime(System.currentTimeMillis());
    result.isJalmeRex = response.result == 1;
    result.otherData = response.otherData;
    return result;
  }
  
  // Sends the request and waits up to 20 seconds; null when there is no answer.
  private static OrderCheckResponse query(OrderCheckRequest request)
  {
    if (!SharkContext.hasSharkQueue()) {
      return null;
    }
    final OrderCheckResponse[] answer = new OrderCheckResponse[1];
    final CountDownLatch latch = new CountDownLatch(1);
    try
    {
      SharkContext.sendShark(CMD_ORDER_CHECK, request, new OrderCheckResponse(), 0, new ISharkCallBack()
      {
        @Override
        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
        {
          if ((retCode == 0) && ((resp instanceof OrderCheckResponse))) {
            answer[0] = (OrderCheckResponse)resp;
          }
          Logger.debug("JalmeRexChecker", "order check retCode:" + retCode);
          latch.countDown();
        }
      });
      latch.await(20L, TimeUnit.SECONDS);
    }
    catch (Throwable throwable) {}
    return answer[0];
  }
}
