package jalmerex.nsd;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

import pelmelix.common.SharkContext;
import pelmelix.common.sharknetwork.ISharkCallBack;

/**
 * Sends a PhoneReport to the server as a SharkReport (command 4060) of its own type.
 */
public class ReportUploader
{
  private static final int REPORT_TYPE_PHONE = 2860;
  
  public static void report(PhoneReport phoneReport)
  {
    HashMap<Integer, String> values = new HashMap<Integer, String>();
    values.put(1, phoneReport.phoneNumber == null ? "" : phoneReport.phoneNumber);
    values.put(2, phoneReport.resultCode + "");
    values.put(3, phoneReport.respType + "");
    values.put(4, phoneReport.respCode + "");
    values.put(5, phoneReport.source + "");
    values.put(6, phoneReport.simInfo == null ? "" : phoneReport.simInfo);
    ReportItem item = new ReportItem();
    item.values = values;
    ArrayList<ReportItem> items = new ArrayList<ReportItem>();
    items.add(item);
    SharkReport sharkReport = new SharkReport();
    sharkReport.type = REPORT_TYPE_PHONE;
    sharkReport.items = items;
    SharkContext.sendShark(4060, sharkReport, null, 0, new ISharkCallBack()
    {
      @Override
      public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
      {
        Logger.debug("ReportUploader", "phone report retCode:" + retCode);
      }
    });
  }
}
