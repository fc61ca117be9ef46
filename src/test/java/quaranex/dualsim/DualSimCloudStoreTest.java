/*
 * Saves a CloudAdapterData whose paramData is a JCE-encoded CloudParams, then checks it three
 * ways. First, it is stored as Base64 of its JCE bytes in the package's _dual_sim_sp preferences,
 * under dual_sim_key_aid plus the adapter id. Second, it is read back by adapter id as a
 * DualSimData with its fields and parameter mapped. Third, it is gone after clearCloudData.
 */
package quaranex.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import java.util.HashMap;

import jalmerex.nsd.CloudAdapterData;
import jalmerex.nsd.CloudParamItem;
import jalmerex.nsd.CloudParams;
import jalmerex.nsd.JceDecoder;
import jalmerex.nsd.SdkEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualSimCloudStoreTest
{
    @Test
    public void cloudAdapterDataRoundTripsThroughBase64AndJce()
    {
        Application app = RuntimeEnvironment.getApplication();
        SdkEnv.init(app, "123", "id", "key");
        CloudParamItem item = new CloudParamItem();
        item.type = 2;
        item.value = "getSubscriberId";
        CloudParams params = new CloudParams();
        params.params = new HashMap<String, CloudParamItem>();
        params.params.put("method_name", item);
        CloudAdapterData data = new CloudAdapterData();
        data.adapterId = 1007;
        data.modelId = 3302;
        data.solutionId = 5;
        data.newCondId = 9;
        // paramData holds the parameters as encoded JCE bytes, not as a struct.
        data.paramData = JceDecoder.encode(params);

        DualSimCloudStore.saveCloudData(data);
        String stored = app.getSharedPreferences(app.getPackageName() + "_dual_sim_sp", 0).getString("dual_sim_key_aid1007", null);
        CloudAdapterData storedData = (CloudAdapterData) JceDecoder.decode(Base64.decode(stored, 0), new CloudAdapterData(), false);
        assertEquals(3302, storedData.modelId);

        DualSimData back = DualSimCloudStore.getCloudData(1007);
        assertEquals(1007, back.adapterId);
        // modelId, solutionId and newCondId come back as modelCaseId, solutionId and ruleId.
        assertEquals(3302, back.modelCaseId);
        assertEquals(5, back.solutionId);
        assertEquals(9, back.ruleId);
        // Cloud type 2 is expected to map to 2102277, the string parameter code
        // DataParserFactoryTest uses.
        assertEquals(2102277, back.params.get("method_name").paramType);
        assertEquals("getSubscriberId", back.params.get("method_name").paramValue);

        DualSimCloudStore.clearCloudData();
        assertNull(DualSimCloudStore.getCloudData(1007));
    }
}
