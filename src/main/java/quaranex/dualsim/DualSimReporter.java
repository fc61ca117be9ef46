/*
 * Builds one-item reports about adapter outcomes and queues them on the host's shark service. Each
 * report passes through shouldReport first, which throttles uploads per adapter to at most once
 * every 24 hours, apart from its configuration-timestamp branch. reportFromBundle reads the IDs
 * that ParamBundleFiller.fillBundle writes into a bundle.
 */
package quaranex.dualsim;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalmerex.nsd.Logger;
import jalmerex.nsd.ReportItem;
import jalmerex.nsd.SharkReport;

import kingcardsdk.common.gourd.GourdEnv;
import kingcardsdk.common.gourd.vine.ISharkQueue;
import kingcardsdk.common.gourd.vine.cirrus.ISharkCallBack;

public class DualSimReporter
{
    public static void report(int aId, int sId, int rId, int errorCode, String errormsg)
    {
       // shouldReport also saves the current time as a side effect, so the throttle window starts
       // here, before the upload is attempted.
       boolean canreport = shouldReport(aId);
       Logger.info("DualSimDataReport","onReport::aId=" + aId + " sId=" + sId +" rId=" +rId + " errorcode=" + errorCode + " extra=" + errormsg + " canReport=" + canreport);
       if(!canreport)
           return;
       SharkReport schemeResult = new SharkReport();
       schemeResult.type = 99;
       ArrayList<ReportItem> items = new ArrayList<ReportItem>();
       // Fields are keyed 1 to 6: solution, rule, adapter, error code, error message, and an
       // always-empty sixth field.
       HashMap<Integer, String> values = new HashMap<Integer, String>();
       values.put(1, sId + "");
       values.put(2, rId + "");
       values.put(3, aId + "");
       values.put(4, errorCode + "");
       values.put(5, errormsg);
       values.put(6, "");
       ReportItem item = new ReportItem();
       item.values = values;
       items.add(item);
       schemeResult.items = items;
       uploadScheme(schemeResult);
    }
    
    public static void reportFromBundle(Bundle adapterData, int errorcode, Object args[])
    {
        // These keys match the ones fillBundle writes, and a missing key reads as 0.
        int aId = adapterData.getInt("adapter_id");
        int rId = adapterData.getInt("rule_id");
        int sId = adapterData.getInt("solution_id");
        String errorextra = "";
        // Argument details are attached only on failure, so a success report carries an empty
        // message.
        if (errorcode != 0) 
        {
            errorextra = paramsToString(args);
        }
        report(aId, sId, rId, errorcode, errorextra);
    }
    
    public static String paramsToString(Object args[])
    {
        StringBuilder s = new StringBuilder();
        if (args != null)
        {
            s.append("params=");
            for (Object arg : args)
            {
                // Each argument is preceded by the platform path separator, so {1, "a"} gives
                // "params=/1/a" on Android.
                s.append(File.separator).append(arg);
            }
        }
        return s.toString();
    }
    
    protected static void uploadScheme(SharkReport stSchemeReport)
    {
        Logger.debug("DualSimDataReport", "uploadSchemeResult()");
        if(stSchemeReport == null)
        {
            return;
        }
        ISharkQueue sharkQueueService = (ISharkQueue)GourdEnv.getInstance().getService(ISharkQueue.class);
        // If no queue service is registered, the report is dropped with no retry. The callback
        // only logs the outcome.
        if(sharkQueueService != null)
        {
            sharkQueueService.sendShark(4060, stSchemeReport, null, 0, new ISharkCallBack() {

                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct respGSealed){
                    Logger.info("DualSimDataReport", "report shark onFinish, retCode:[" + retCode + "],dataRetcode:[" + dataRetCode + "]");
                }

                
            });
        
        }
        
        
    }

    private static boolean shouldReport(int aid)
    {
        long oldreporttime = DualSimCloudStore.getReportTime(aid);
        long configtime = DualSimCloudStore.getTimeStamp();
        long current = System.currentTimeMillis();
        // A stored report time older than the configuration timestamp allows an immediate report
        // and resets the window.
        if (oldreporttime < configtime)
        {
            DualSimCloudStore.saveReportTime(aid, current);
            return true;
        }
        // The absolute difference also blocks when the stored time is ahead of the clock. For
        // example, a report stored at 10:00 blocks another until 10:00 the next day, because 23
        // hours is under 86,400,000 ms.
        if(Math.abs(oldreporttime - current)<86400000l)
        {
            // already reported within the last 24 hours
            return false;
        }
        DualSimCloudStore.saveReportTime(aid, current);
        return true;
    }
    

}
