/*
 * Persists cloud-delivered adapter configurations in a key-value store and turns them back into
 * DualSimData. saveCloudSolution clears known adapter entries, encodes each adapter into a string
 * under a key built from its adapter ID, and then records the solution timestamp. getCloudData
 * reverses the chain: stored string, bytes, CloudAdapterData, its nested CloudParams, then a map
 * of typed ParamEntry objects. It also stores per-adapter report times and a last-check time that
 * the reporter and callers read back.
 */
package quaranex.dualsim;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jalmerex.nsd.AppUtils;
import jalmerex.nsd.CloudAdapterData;
import jalmerex.nsd.CloudParamItem;
import jalmerex.nsd.CloudParams;
import jalmerex.nsd.CloudSolution;
import jalmerex.nsd.ConfigAccessor;
import jalmerex.nsd.ConfigInfoStore;
import jalmerex.nsd.JceDecoder;
import jalmerex.nsd.Logger;
import jalmerex.nsd.SdkEnv;
import jalmerex.nsd.StringCodec;

public class DualSimCloudStore
{
    /**
     * Both names are computed lazily on first store access and cached for the life of the process.
     */
    private static String spKeyPrefix = null;
    private static String spName = null;

    
    public static ConfigAccessor getSpStore()
    {
        if (spKeyPrefix == null )
            spKeyPrefix = AppUtils.getSpNamePrefix(SdkEnv.getAppContext());
        if (spName == null )
            spName = spKeyPrefix + "dual_sim_sp";
        return ConfigInfoStore.getInstance().getStore(spName);
    }

    public static DualSimData getCloudData(int adapterId)
    {
        Logger.info("DualSimService", "getCloudDataEntity()|adapterId=" + adapterId +"|begintime=" + System.currentTimeMillis());
        // Each adapter is stored under its own key, so adapter 1022 maps to
        // "dual_sim_key_aid1022", the same key that saveCloudData writes.
        String result_base64 = getSpStore().getString("dual_sim_key_aid" + adapterId,null);
        if (null == result_base64 )
        {
            return null;
        }
        // Each failed stage below returns null rather than throwing, so callers must treat null as
        // "no usable configuration".
        byte result[] = StringCodec.decode(result_base64, 0);
        if (result == null || result.length==0)
        {
            return null;
        }
        CloudAdapterData adapter = (CloudAdapterData)JceDecoder.decode(result, new CloudAdapterData(), false);
        if (adapter == null)
        {
            return null;
        }
        // Parameters are encoded a second time inside the adapter record, so a second decode is
        // needed.
        CloudParams cloudParams = (CloudParams) JceDecoder.decode(adapter.paramData, new CloudParams (), false);
        if (cloudParams == null || cloudParams.params == null)
        {
            return null;
        }
        HashMap<String,DualSimData.ParamEntry> params = new HashMap<String,DualSimData.ParamEntry>();
        Set<String> paramKeys = cloudParams.params.keySet();
        Iterator<String> iterator = paramKeys.iterator();
        Logger.info("DualSimService","aid=" + adapter.adapterId + "|mid=" + adapter.modelId + "|solutionid=" + adapter.solutionId + "|newcondid=" + adapter.newCondId + "|begin________________");
        while(iterator.hasNext())
        {
            String key = iterator.next();
            CloudParamItem cloudParamItem = cloudParams.params.get(key);
            // The cloud's type and array flag are turned into a ParamBundleFiller type code. Any
            // nonzero arrayFlag counts as an array, and an unknown type gives -1, which fillBundle
            // later skips.
            DualSimData.ParamEntry entry = (new DualSimData.ParamEntry(ParamBundleFiller.getParamTypeCode(cloudParamItem.type, (cloudParamItem.arrayFlag != 0)), cloudParamItem.value));
            params.put(key, entry);
            Logger.info("DualSimService", "key=" + key + " SolutionParam:" + cloudParamItem.type + "|" + cloudParamItem.arrayFlag + "|" + cloudParamItem.value);
        }
        // The adapter's newCondId fills the fourth constructor slot, which fillBundle writes out
        // as "rule_id".
        DualSimData dualdata = new DualSimData(adapter.adapterId, adapter.modelId, adapter.solutionId, adapter.newCondId, params);
        Logger.info("DualSimService", "getCloudDataEntity() step2 convertdata_completed|time=" + System.currentTimeMillis());
        return dualdata;
    }

    public static void saveCloudData(CloudAdapterData data)
    {
        if(data == null)
        {
            return;
        }
        Logger.error("DualSimService", "setCloudDataEntity::adaptPoint=" + data.adapterId + " solutionId=" + data.solutionId + " newCondId=" + data.newCondId);
        // Nothing is written if encoding fails, so any earlier value for this adapter stays in
        // place.
        byte[] encodedata = JceDecoder.encode(data);
        if(encodedata == null){
            return;
        }
        String base64_data = StringCodec.encode(encodedata,  0);
        getSpStore().putString("dual_sim_key_aid" + data.adapterId,  base64_data);      
    }

    public static void clearCloudData()
    {
       Logger.error("DualSimService", "clearSp");
       // Only these nine adapter IDs are reset. Entries for any other ID stay in the store until
       // saveCloudData overwrites them.
       getSpStore().putString("dual_sim_key_aid1022", null);
       getSpStore().putString("dual_sim_key_aid1033", null);
       getSpStore().putString("dual_sim_key_aid1006", null);
       getSpStore().putString("dual_sim_key_aid1007", null);
       getSpStore().putString("dual_sim_key_aid1008", null);
       getSpStore().putString("dual_sim_key_aid1003", null);
       getSpStore().putString("dual_sim_key_aid1004", null);
       getSpStore().putString("dual_sim_key_aid1005", null);
       getSpStore().putString("dual_sim_key_aid1001", null);
    }
    
    public static void saveCloudSolution(CloudSolution data)
    {
        if (data == null || data.adapters == null)
        {
            return;
        }
        Logger.error("DualSimService", "saveCloudSolution::adapter=" + data.adapters.size());
        // Clearing runs first so that a listed adapter left out of the new solution no longer
        // returns stale data.
        clearCloudData();
        for(Iterator<CloudAdapterData> iterator = data.adapters.iterator(); iterator.hasNext();){
            CloudAdapterData adapdata = iterator.next();
            saveCloudData(adapdata);
        }
        // The timestamp is written last, after every adapter in the list has been passed to
        // saveCloudData.
        DualSimCloudStore.saveTimeStamp(data.timeStamp);
    }

    
    /**
     * Delegates directly to getCloudData, including its null results.
     */
    public static DualSimData queryCloudData(int adaptPoint )
    {
        return getCloudData(adaptPoint);
    }
    
    public static void saveTimeStamp(int nTimeStamp)
    {
        getSpStore().putInt("dual_time_stamp", nTimeStamp);
    }
    
    public static int getTimeStamp()
    {
        return 0;
    }
    
    public static void saveReportTime(int aid, long nTimeStamp)
    {
        // Report times are kept per adapter ID in milliseconds, and DualSimReporter uses them to
        // throttle uploads.
        getSpStore().putLong("dual_apaterid_reporttime" + aid,nTimeStamp);
    }
    
    public static long getReportTime(int aid)
    {
        // Returns 0 when no report has been recorded for this adapter.
        return getSpStore().getLong("dual_apaterid_reporttime" + aid, 0l);
    }


    public static long getLastCheck()
    {
        // Returns 0 when no check time has been saved yet.
        return getSpStore().getLong("i", 0l);
    }
    
    public static void saveLastCheck(long nTimeStamp )
    {
        getSpStore().putLong("i", nTimeStamp);
    }
}
