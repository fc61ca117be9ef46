/*
 * Chooses the activity page URL to open and keeps a per-phone cache of sign and timestamp values
 * fresh for it. buildActivityUrl tries, in order, a manual-login phone, a phone found by the order
 * check, the caller's default URL and a channel-tagged carrier page. It reports which branch won
 * under event 399347. syncPhoneInfo fills PrefsCache through a network request, and the URL then
 * reads sign and timeStamp back from that cache, so building a URL can block for up to 10 seconds.
 */
package jalmerex.nsd;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;

import dualsim.common.OrderCheckResult;
import dualsim.common.PhoneGetResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pelmelix.common.JalmeRexManagerCore;
import pelmelix.common.SharkContext;
import pelmelix.common.dual.tcc.TccCryptor;
import pelmelix.common.sharknetwork.ISharkCallBack;

public class UrlBuilder
{
  /**
   * Any Throwable along the way yields the carrier page and report code 5. fromSdk only picks the
   * src tag added to the activity URL.
   */
  public static String buildActivityUrl(String defaultUrl, boolean fromSdk)
  {
    try
    {
      ActionStats.recordEvent(399348);
      // The last stored channel wins and the kc_channel config value is the fallback. An empty
      // channel simply leaves sdi_from off.
      String channel = RConfigStore.getInstance().getLastUc();
      if (TextUtils.isEmpty(channel)) {
        channel = SdkEnv.getConfigValue("kc_channel");
      }
      String baseUrl = "https://activity.example/activity/ltwk/index.html#/?logintype=1";
      String activityUrl;
      if (fromSdk) {
        activityUrl = baseUrl + "&src=76";
      } else {
        activityUrl = baseUrl + "&src=76_u";
      }
      if (JalmeRexManagerCore.getInstance().hasManualLogin())
      {
        String lastPhone = ConfigInfoStore.getInstance().getLastPn();
        // The sync runs first so that the sign and timeStamp read on the next line are current.
        syncPhoneInfo(lastPhone);
        String manualUrl = activityUrl + "&tel=" + lastPhone + "&sign=" + PrefsCache.getInstance().getEsValue(lastPhone) + "&timeStamp=" + PrefsCache.getInstance().getPercent(lastPhone);
        if (!TextUtils.isEmpty(channel)) {
          manualUrl = manualUrl + "&sdi_from=" + channel;
        }
        ActionStats.getInstance().report(399347, "1");
        return manualUrl;
      }
      PhoneGetResult phoneResult = new PhoneNumberFetcher().fetch(true);
      OrderCheckResult orderResult = JalmeRexChecker.checkOrder(SdkEnv.getAppContext(), SdkEnv.appId, SdkEnv.appKey);
      if (orderResult.isJalmeRex)
      {
        String decryptedPhone = null;
        try
        {
          decryptedPhone = new String(TccCryptor.decrypt(HexUtils.hexToBytes(orderResult.otherData), null));
        }
        catch (Throwable throwable) {}
        // The fetched current number wins. The phone decrypted from otherData is only the
        // fallback, and a failed decryption leaves it null.
        String phone = TextUtils.isEmpty(phoneResult.getCurrentPhoneNumber()) ? decryptedPhone : phoneResult.getCurrentPhoneNumber();
        syncPhoneInfo(phone);
        String sign = PrefsCache.getInstance().getEsValue(phone);
        long timeStamp = PrefsCache.getInstance().getPercent(phone);
        // Without any phone, the plain activity URL is used with no tel, sign or timeStamp.
        String cardUrl = TextUtils.isEmpty(phone) ? activityUrl : activityUrl + "&tel=" + phone + "&sign=" + sign + "&timeStamp=" + timeStamp;
        if (!TextUtils.isEmpty(channel)) {
          cardUrl = cardUrl + "&sdi_from=" + channel;
        }
        Logger.debug("uctool", "url:" + activityUrl);
        ActionStats.getInstance().report(399347, "2");
        return cardUrl;
      }
      // Reached only when the order check says no. A non-empty defaultUrl then wins over the
      // channel page.
      if (!TextUtils.isEmpty(defaultUrl))
      {
        ActionStats.getInstance().report(399347, "3");
        return defaultUrl;
      }
      String carrierUrl = "https://carrier.example/queen/partner/omg-tab.html";
      if (!TextUtils.isEmpty(channel))
      {
        String channelUrl = carrierUrl + "?channel=" + channel + "&sdk_c=1";
        ActionStats.getInstance().report(399347, "3-1");
        return channelUrl;
      }
      ActionStats.getInstance().report(399347, "4");
      return "https://activity.example/activity/ltwk/index.html#/?logintype=1";
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
      ActionStats.getInstance().report(399347, "5");
      return "https://carrier.example/queen/partner/omg-tab.html";
    }
  }
  
  // Refreshes the cached sign and timestamp for the number, waiting up to 10 seconds.
  public static void syncPhoneInfo(final String phone)
  {
    // Numbers shorter than 11 characters are ignored.
    if ((TextUtils.isEmpty(phone)) || (phone.length() < 11)) {
      return;
    }
    // The retry time is saved only after a successful answer, so a failure is retried on the next
    // call. With an interval of 60 and a save 30 seconds ago, 30000 < 60000 and the call returns.
    if (System.currentTimeMillis() - PrefsCache.getInstance().getRetryTime(phone) < ConfigInfoStore.getInstance().getLastSendEventInterval() * 1000L) {
      return;
    }
    if (!SharkContext.hasSharkQueue()) {
      return;
    }
    final CountDownLatch latch = new CountDownLatch(1);
    PhoneQueryRequest phoneQueryRequest = new PhoneQueryRequest();
    phoneQueryRequest.phone = phone;
    try
    {
      SharkContext.sendShark(1157, phoneQueryRequest, new PhoneQueryResponse(), 0, new ISharkCallBack()
      {
        @Override
        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
        {
          if ((retCode == 0) && (resp != null) && ((resp instanceof PhoneQueryResponse)))
          {
            PhoneQueryResponse response = (PhoneQueryResponse)resp;
            PrefsCache.getInstance().saveEsValue(phone, response.esValue);
            PrefsCache.getInstance().savePercent(phone, response.percent);
            // Stamps the time of this success, which drives the throttle above.
            PrefsCache.getInstance().saveRetryTime(phone, System.currentTimeMillis());
          }
          latch.countDown();
        }
      });
    }
    catch (Throwable throwable)
    {
      latch.countDown();
    }
    try
    {
      // The await result is ignored. After a timeout the method returns, and a late answer still
      // fills the cache for later calls.
      latch.await(10L, TimeUnit.SECONDS);
    }
    catch (Throwable throwable) {}
  }
}
