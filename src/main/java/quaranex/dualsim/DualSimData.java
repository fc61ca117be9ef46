/*
 * Holds one adapter's decoded cloud configuration, as built by DualSimCloudStore.getCloudData and
 * read by ParamBundleFiller.fillBundle. Each ParamEntry pairs a type code with the raw string
 * value that fillBundle parses later.
 */
package quaranex.dualsim;

import java.util.Map;

public final class DualSimData
{
	public final int adapterId;  
	public final int solutionId;	
	/**
	 * Unlike the other fields it is not final, so it can be reassigned after construction.
	 */
	public int modelCaseId;	
	public final int ruleId;	
	public final Map<String, ParamEntry> params;
	
	public static final class ParamEntry
	{
	    public final int paramType;
	    public final String paramValue; 
	    public ParamEntry(int paramtype, String paramvalue)
	    {
	        paramType = paramtype;
	        paramValue = paramvalue;
	    }
	}
	
	public DualSimData(int aid, int mcid, int scid, int rcid, Map<String, ParamEntry> map)
	{
	    adapterId = aid;
	    modelCaseId = mcid;
	    solutionId = scid;
	    ruleId = rcid;
	    params = map;
	}	
}
