package jalmerex.nsd;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

import pelmelix.common.SharkContext;
import pelmelix.common.sharknetwork.ISharkCallBack;

/**
 * The statistics collector. Each event is kept as a record of its id, value and time; while the
 * shark channel has a queue, every report sends all kept records to the server as one SharkReport
 * (command 4060). Before that they wait in the list.
 */
public class ActionStats
  implements ResultCallback
{
  private static final String TAG = "ActionStats";
  private static final int REPORT_TYPE_ACTION = 1;
  private static ActionStats sInstance;
  private final ArrayList<ReportItem> mItems = new ArrayList<ReportItem>();
  
  public static synchronized ActionStats getInstance()
  {
    if (sInstance == null) {
      sInstance = new ActionStats();
    }
    return sInstance;
  }
  
  // counts one occurrence of the event
  public static void recordEvent(int actionId)
  {
    getInstance().report(actionId, 1);
  }
  
  public void report(int actionId, int value)
  {
    report(actionId, String.valueOf(value));
  }
  
  public void report(int actionId, String value)
  {
    HashMap<Integer, String> values = new HashMap<Integer, String>();
    values.put(Integer.valueOf(1), String.valueOf(actionId));
    values.put(Integer.valueOf(2), value == null ? "" : value);
    values.put(Integer.valueOf(3), String.valueOf(System.currentTimeMillis()));
    ReportItem item = new ReportItem();
    item.values = values;
    synchronized (mItems)
    {
      mItems.add(item);
    }
    upload();
  }
  
  @Override
  public void onResult(int result, String resultItem)
  {
    report(result, resultItem);
  }
  
  /**
   * Sends the kept records, if there are any and the channel has a queue.
   */
  public void upload()
  {
    if (!SharkContext.hasSharkQueue()) {
      return;
    }
    SharkReport sharkReport = new SharkReport();
    sharkReport.type = REPORT_TYPE_ACTION;
    synchronized (mItems)
    {
      if (mItems.isEmpty()) {
        return;
      }
      sharkReport.items = new ArrayList<ReportItem>(mItems);
      mItems.clear();
    }
    SharkContext.sendShark(4060, sharkReport, null, 0, new ISharkCallBack()
    {
      @Override
      public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
      {
        Logger.debug(TAG, "action report retCode:" + retCode);
      }
    });
  }
}
