/*
 * Looks up the device's phone number through a network request keyed by the local IP address, and
 * turns each outcome into a PhoneGetResult code. obtain records the IP and stops early when it is
 * empty. Otherwise it calls queryShark, which sends command 2860 and blocks on a latch until the
 * callback answers. The reply's JSON payload gives a result, a response type and code, an optional
 * mobile number and an imsi value that is stored in ConfigInfoStore. Each reply whose three
 * integer fields parse is reported through ReportUploader before success is decided. The static
 * emptyAddrReported flag is shared by all instances.
 */
package jalmerex.nsd;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;

import dualsim.common.PhoneGetResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelix.common.SharkContext;
import pelmelix.common.sharknetwork.ISharkCallBack;

public class NetPhoneObtainer
{
  // The missing local address is reported only once per process.
  private static boolean emptyAddrReported = false;
  
  /**
   * Returns 0 with the number only when the callback answer, the server retCode and the JSON
   * result all show success. Each earlier failure maps to its own code, and detail carries the IP
   * address into most failure results. A JSONException gives -20007 and any other exception gives
   * -20001.
   */
  public PhoneGetResult obtain(String phone)
  {
    String localAddress = NetUtils.getLocalIpAddress();
    Logger.debug("NetPhoneObtainerTwoShark", "localAddress:" + localAddress);
    try
    {
      // The IP is stored even when it is empty, because this happens before the check below.
      ConfigInfoStore.getInstance().setLastIp(localAddress);
      PhoneGetResult.PhoneGetDetail detail = new PhoneGetResult.PhoneGetDetail();
      detail.ipAddr = localAddress;
      if (TextUtils.isEmpty(localAddress))
      {
        if (!emptyAddrReported)
        {
          // When the network info list is available, it goes into the report's simInfo as text.
          List infoList = NetworkMonitor.getInfoList(SdkEnv.getAppContext());
          PhoneReport emptyAddrReport = new PhoneReport();
          emptyAddrReport.resultCode = -20008;
          if (infoList != null) {
            emptyAddrReport.simInfo = infoList.toString();
          }
          ReportUploader.report(emptyAddrReport);
          emptyAddrReported = true;
        }
        // This result carries no detail, unlike the later failures.
        return new PhoneGetResult(-20008);
      }
      NetPhoneObtainer.QueryResult queryResult = queryShark(localAddress, phone);
      if (queryResult == null) {
        return new PhoneGetResult(-20006);
      }
      if (queryResult.errCode != 0)
      {
        // networkCode keeps the raw callback retCode. After a timeout it stays 0, because
        // queryShark's fresh result never has netCode set.
        detail.networkCode = queryResult.netCode;
        return new PhoneGetResult(queryResult.errCode, detail);
      }
      if (queryResult.phoneInfo == null) {
        return new PhoneGetResult(-20010, detail);
      }
      // A server retCode of -2 is singled out. Every other nonzero retCode, like an empty payload,
      // collapses to -20010.
      if (queryResult.phoneInfo.retCode == -2) {
        return new PhoneGetResult(-20014, detail);
      }
      if (queryResult.phoneInfo.retCode != 0) {
        return new PhoneGetResult(-20010, detail);
      }
      if (TextUtils.isEmpty(queryResult.phoneInfo.jsonData)) {
        return new PhoneGetResult(-20010, detail);
      }
      String jsonData = queryResult.phoneInfo.jsonData;
      String sign = queryResult.phoneInfo.sign;
      long timestamp = queryResult.phoneInfo.timeStamp;
      JSONObject jsonObject = new JSONObject(jsonData);
      // getInt throws JSONException when a field is missing or not numeric, and the catch below
      // turns that into -20007.
      int errCode = jsonObject.getInt("result");
      int respType = jsonObject.getInt("resp_type");
      int respCode = jsonObject.getInt("resp_code");
      String phoneNum = null;
      // A missing or JSON-null mobile leaves phoneNum null, which then flows into the report and,
      // on success, into the result.
      if (!jsonObject.isNull("mobile")) {
        phoneNum = jsonObject.getString("mobile");
      }
      // Every parsed reply overwrites the stored pg file URL, and an absent value clears it, so a
      // stale value never outlives a newer reply.
      if (!jsonObject.isNull("imsi"))
      {
        String pgFileUrl = jsonObject.getString("imsi");
        ConfigInfoStore.getInstance().setPgFileUrl(pgFileUrl);
      }
      else
      {
        ConfigInfoStore.getInstance().setPgFileUrl(null);
      }
      // Strip the country code prefix
      if ((!TextUtils.isEmpty(phoneNum)) && (phoneNum.length() > 2) && (phoneNum.startsWith("86"))) {
        // For example, 8612345 becomes 12345. A bare 86 is kept because the length must exceed 2.
        phoneNum = phoneNum.substring(2);
      }
      PhoneReport phoneReport = new PhoneReport();
      phoneReport.phoneNumber = phoneNum;
      phoneReport.resultCode = errCode;
      phoneReport.respType = respType;
      phoneReport.respCode = respCode;
      phoneReport.source = 2;
      // The report goes out before errCode is checked, so failed lookups with a parseable payload
      // are reported too, with source 2.
      ReportUploader.report(phoneReport);
      // A nonzero result inside the JSON maps to -20015 even though the transport succeeded.
      if (errCode != 0) {
        return new PhoneGetResult(-20015, detail);
      }
      return new PhoneGetResult(0, phoneNum, detail);
    }
    catch (JSONException jsonException)
    {
      return new PhoneGetResult(-20007);
    }
    catch (Exception exception)
    {
      return new PhoneGetResult(-20001);
    }
  }
  
  // Sends the request and waits up to 20 seconds for the answer.
  private NetPhoneObtainer.QueryResult queryShark(final String localaddr, final String phone)
  {
    // result is shared with the callback. countDown follows the callback's writes, so those writes
    // are visible here once await returns true.
    final NetPhoneObtainer.QueryResult result = new NetPhoneObtainer.QueryResult();
    // Preset so that an early return, with no queue or with a send that throws, reports -20006.
    result.errCode = -20006;
    if (!SharkContext.hasSharkQueue()) {
      return result;
    }
    NetPhoneRequest netPhoneRequest = new NetPhoneRequest();
    netPhoneRequest.setIpAddr(localaddr);
    netPhoneRequest.setPhone(phone);
    final CountDownLatch latch = new CountDownLatch(1);
    try
    {
      SharkContext.sendShark(2860, netPhoneRequest, new NetPhoneResponse(), 0, new ISharkCallBack()
      {
        @Override
        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
        {
          if ((retCode == 0) && (resp != null) && ((resp instanceof NetPhoneResponse)))
          {
            NetPhoneResponse netPhoneResponse = (NetPhoneResponse)resp;
            result.errCode = 0;
            result.phoneInfo = netPhoneResponse;
          }
          else if ((retCode <= -1) && (retCode >= -20))
          {
            result.errCode = -20006;
          }
          else
          {
            result.errCode = -20013;
          }
          // netCode records the raw callback code in every branch, for obtain to copy into
          // networkCode.
          result.netCode = retCode;
          latch.countDown();
        }
      });
    }
    catch (Exception exception)
    {
      // No await follows a failed send, so result keeps -20006 unless the callback has already
      // written it.
      latch.countDown();
      return result;
    }
    try
    {
      if (latch.await(20L, TimeUnit.SECONDS)) {
        return result;
      }
    }
    catch (InterruptedException interruptedException)
    {
      // Restores the interrupt flag so callers can still see it, then falls through to the
      // no-answer result.
      Thread.currentThread().interrupt();
    }
    // No answer yet: a late one may still write result, so the caller gets a result of its own.
    NetPhoneObtainer.QueryResult noAnswer = new NetPhoneObtainer.QueryResult();
    noAnswer.errCode = -20006;
    return noAnswer;
  }
  
  /**
   * Mutable holder filled by the callback. errCode is 0 exactly when phoneInfo was set from a
   * valid response.
   */
  private class QueryResult
  {
    int errCode;
    NetPhoneResponse phoneInfo;
    int netCode;
    
    @Override
    public String toString()
    {
      return "err:" + errCode + ", phoneNumber:" + phoneInfo;
    }
  }
}
