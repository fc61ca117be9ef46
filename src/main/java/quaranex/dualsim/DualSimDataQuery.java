/*
 * Fetches an adapter's stored cloud data through DualSimCloudStore and logs either its IDs and
 * every parameter or a null result. The object it returns is unchanged.
 */
package quaranex.dualsim;

import java.util.Iterator;
import java.util.Set;

import jalmerex.nsd.Logger;

public final class DualSimDataQuery
{
	public static DualSimData queryData(int aid)
	{
		DualSimData result = DualSimCloudStore.queryCloudData(aid);
		if (null!=result)
		{
		    StringBuilder sb = new StringBuilder();
		    sb.append(String.format("queryData::aid=%d modelid=%d",result.adapterId,result.modelCaseId));
		    if (result.params != null)
		    {
		        Set<String> paramKeys = result.params.keySet();
		        Iterator<String> iterator = paramKeys.iterator();
		        while(iterator.hasNext())
		        {
        		    String key = iterator.next();
        		    // Entries are appended without a separator, and each value is rendered by
        		    // ParamEntry's toString.
        		    sb.append("key=" + key + " value=" + result.params.get(key));
		        }
		    }
		    Logger.info("DualSimDataQuery",sb.toString());
		}
		else
		{
		    Logger.info("DualSimDataQuery","queryData::aid=" + aid +" result = null");
		}
        return result;
	}
}
