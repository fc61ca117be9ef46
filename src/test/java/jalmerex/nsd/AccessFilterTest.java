/*
 * Tests AccessFilter against manifest metadata: setUp installs one Bundle as the application's
 * metaData and the tests edit it between calls, relying on AccessFilter seeing each edit.
 */
package jalmerex.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessFilterTest {
    private final Bundle meta = new Bundle();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().metaData = meta;
        SdkEnv.init(app, "test", "id", "key");
    }

    @Test
    public void classifyCodeByConfiguredAndBuiltInLists() {
        // With nothing configured the built-in lists apply: 90063345 is class 1 and 90273612 class
        // 2.
        assertEquals(1, AccessFilter.classifyCode(90063345));
        assertEquals(2, AccessFilter.classifyCode(90273612));
        meta.putString("primary_codes", "11,90273612");
        meta.putInt("secondary_codes", 22);
        // Configured lists take over from the built-in ones: 90273612 now gives 1 and 90063345
        // gives 0; an int value works for secondary_codes.
        assertEquals(1, AccessFilter.classifyCode(90273612));
        assertEquals(2, AccessFilter.classifyCode(22));
        assertEquals(0, AccessFilter.classifyCode(90063345));
        meta.putString("primary_codes", "x,11");
        // With a non-numeric entry in the list, even the listed 11 classifies as 0.
        assertEquals(0, AccessFilter.classifyCode(11));
    }

    @Test
    public void isAllowedByAddressRulesAndSimOperator() {
        meta.putString("filter_rules", "bad.");
        // Under rule "bad." a matching host is refused; a public address passes, while a private
        // address and a full URL are refused though no rule names them, until "#off" is set.
        assertTrue(AccessFilter.isAllowed("good.example"));
        assertTrue(AccessFilter.isAllowed("203.0.113.8"));
        assertFalse(AccessFilter.isAllowed("bad.example"));
        assertFalse(AccessFilter.isAllowed("192.168.1.1"));
        assertFalse(AccessFilter.isAllowed("http://good.example/"));
        meta.putString("filter_rules", "#off");
        assertTrue(AccessFilter.isAllowed("192.168.1.1"));

        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // In mode 1 a null host is judged by SIM operator: 46000 is refused and 46001 allowed
        // until rules "ct,cu" are set.
        meta.putInt("filter_mode", 1);
        meta.remove("filter_rules");
        shadowOf(telephony).setSimOperator("46000");
        assertFalse(AccessFilter.isAllowed(null));
        shadowOf(telephony).setSimOperator("46001");
        assertTrue(AccessFilter.isAllowed(null));
        meta.putString("filter_rules", "ct,cu");
        assertFalse(AccessFilter.isAllowed(null));
    }
}
