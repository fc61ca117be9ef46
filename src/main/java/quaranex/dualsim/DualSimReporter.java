/*
 * Builds and sends a dual-SIM result report. report first passes a per-adapter throttle in
 * shouldReport. It then packs the solution, rule and adapter ids, the error code and the message
 * into one ReportItem keyed 1 to 6, wraps it in a SharkReport of type 99 and queues it through the
 * ISharkQueue service. reportFromBundle reads the ids from a Bundle filled by
 * ParamBundleFiller.fillBundle. Send results are only logged.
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
       // shouldReport stores the current time whenever it returns true, before anything is sent.
       boolean canreport = shouldReport(aId);
       Logger.info("DualSimDataReport","onReport::aId=" + aId + " sId=" + sId +" rId=" +rId + " errorcode=" + errorCode + " extra=" + errormsg + " canReport=" + canreport);
       if(!canreport)
           return;
       SharkReport schemeResult = new SharkReport();
       schemeResult.type = 99;
       ArrayList<ReportItem> list1;
       list1 = new ArrayList<ReportItem>();
       HashMap<Integer, String>hashmap;
       hashmap = new HashMap<Integer, String>();
       // Keys 1 to 6 are positional fields: solution id, rule id, adapter id, error code, message,
       // and an empty sixth slot.
       hashmap.put(Integer.valueOf(1), sId + "" );
       hashmap.put(Integer.valueOf(2), rId + "");
       hashmap.put(Integer.valueOf(3), aId + "" );
       hashmap.put(Integer.valueOf(4), errorCode + "");
       hashmap.put(Integer.valueOf(5), errormsg);
       hashmap.put(Integer.valueOf(6), "");
       ReportItem item = new ReportItem();
       item.values = hashmap;
       list1.add(item);
       schemeResult.items = list1;
       uploadScheme(schemeResult);
    }
    
    public static void reportFromBundle(Bundle getoutdata, int errorcode, Object args[])
    {
        int aId = getoutdata.getInt("adapter_id");
        int rId = getoutdata.getInt("rule_id");
        int sId = getoutdata.getInt("solution_id");
        String errorextra = "";
        // Parameter details are attached only for failures; a success code of 0 sends an empty
        // message.
        if (errorcode != 0) 
        {
            errorextra = paramsToString(args);
        }
        report(aId, sId, rId, errorcode, errorextra);
    }
    
    /**
     * Prefixes each argument with File.separator. For example, {1, "a"} gives params=/1/a where
     * the separator is /. A null array yields an empty string, and null elements print as null.
     */
    public static String paramsToString(Object args[])
    {
        StringBuilder s = null;
        s = new StringBuilder();
        if (args != null)
        {
            s.append("params=");
            Object aobj[] = args;
            int i = 0;
            int j = aobj.length;
            while(i < j)
            {
                Object obj = aobj[i];
                s.append(File.separator).append(obj);
                i++;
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
        // If the service is not available, the report is dropped without any error.
        if(sharkQueueService != null)
        {
            sharkQueueService.sendShark(4060, stSchemeReport, null, 0, new ISharkCallBack() {

                @Override
                public void onFinish(int serviceCmdid, int bussCmdid, int retCode, int dataRetCode, JceStruct respGSealed){
                    Logger.info("DualSimDataReport", "report shark onFinish, retCode:[" + retCode + "],dataRetcode:[" + dataRetCode + "]");
                }

                
            });
        
        }
        
        
    }

    /**
     * Outside the branch below, a report is allowed only when the stored report time is at least
     * 86400000 ms (24 hours) away from now. Math.abs also blocks a stored time that lies up to a
     * day in the future. For example, with a last report at T, a call at T+3h returns false, and a
     * call at T+25h returns true and stores T+25h.
     */
    private static boolean shouldReport(int aid)
    {
        long oldreporttime = DualSimCloudStore.getReportTime(aid);
        long configtime = DualSimCloudStore.getTimeStamp();
        long current = System.currentTimeMillis();
        // A stored report time earlier than the value from getTimeStamp lets the report through at
        // once and restarts the window.
        if (oldreporttime < configtime)
        {
            DualSimCloudStore.saveReportTime(aid, current);
            return true;
        }
        if(Math.abs(oldreporttime - current)<86400000l)
        {
            // already reported within the last 24 hours
            return false;
        }
        DualSimCloudStore.saveReportTime(aid, current);
        return true;
    }
    

}
