package quaranex.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DataParserFactoryTest {
    private static final int I = 2102273, S = 2102277, B = 2102275, SA = 2102278;
    private static final String SIM_URI = "content://simtest/sim";

    private final DataParserFactory factory = DataParserFactory.getInstance();
    private Application app;

    /** Two slot rows: distinct names in "name", a shared prefix in "brand". */
    public static class SimProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sim (_id INTEGER, slot INTEGER, icc TEXT, name TEXT, brand TEXT)");
            db.execSQL("INSERT INTO sim VALUES (7, 0, '8986001', 'Alpha', 'CM-A'), (9, 1, '8986002', 'Beta', 'CM-B')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
            return db.query(uri.getLastPathSegment(), proj, sel, args, null, null, sort);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A class of the test's for the reflective cases. */
    public static class Target {
        static final ITelephony TELEPHONY = ITelephony.Stub.asInterface(new Binder());

        public Target() {
        }

        public Target(Context context) {
        }

        // 3302 looks the constructor up by the context's own class
        public Target(Application application) {
        }

        public String label(int slot) {
            return "slot" + slot;
        }

        public ITelephony telephony() {
            return TELEPHONY;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(SimProvider.class).create("simtest");
    }

    /** Fills a bundle the way the SDK does: DualSimData entries through ParamBundleFiller. */
    private static Bundle fill(int caseId, Object... keyTypeValue) {
        Map<String, DualSimData.ParamEntry> map = new HashMap<>();
        for (int i = 0; i < keyTypeValue.length; i += 3) {
            map.put((String) keyTypeValue[i], new DualSimData.ParamEntry((Integer) keyTypeValue[i + 1], (String) keyTypeValue[i + 2]));
        }
        Bundle b = new Bundle();
        assertEquals(0, ParamBundleFiller.fillBundle(new DualSimData(1001, caseId, 1, 1, map), b));
        return b;
    }

    private static void assertResult(int code, Object value, CaseResult r) {
        assertEquals(code, r.errCode);
        assertEquals(value, r.value);
    }

    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void parseByIdValueSlotIdAndDbQueries() {
        assertResult(0, "46001", factory.parseById(0, app, fill(3001, "data_value", S, "46001")));
        Bundle slotId = fill(3003, "data_value", S, SIM_URI);
        assertResult(0, "9", factory.parseById(1, app, slotId));
        assertResult(0, "-1", factory.parseById(5, app, slotId));
        String[] k = SimDbQuery.ColumnKeys.buildKeyNames("db");
        Bundle db = fill(3025, k[0], S, SIM_URI, k[1], S, "icc", k[2], S, "slot", k[3], I, "0", k[4], S, "slot = ?");
        assertResult(0, "8986002", factory.parseById(1, app, db));
        assertResult(-3, null, factory.parseById(0, app, fill(3099)));
    }

    @Test
    public void displayNameQueryGivesSlotNamesOrConfiguredOnSamePrefix() {
        Bundle b = fill(3016, "table_uri", S, SIM_URI, "column_slot", S, "slot",
                "column_display_name", S, "name", "display_name_strings", SA, "SIM1||SIM2");
        assertResult(0, "Beta", factory.parseById(1, app, b));
        // Both brands start with "CM": the slots cannot be told apart, the configured names answer.
        b.putString("column_display_name", "brand");
        assertResult(0, "SIM2", factory.parseById(1, app, b));
        assertResult(0, "SIM1", factory.parseById(0, app, b));
    }

    @Test
    public void reflectiveAndSubscriberIdCases() {
        Bundle call = fill(3021, "class_name", S, Target.class.getName(), "method_name", S, "label");
        assertResult(0, "slot1", factory.parseById(1, app, call));
        call.putString("method_name", "missing");
        assertResult(-1, null, factory.parseById(1, app, call));
        // invoke_type 11 calls a public method the class inherits
        Bundle inherited = fill(3022, "class_name", S, Target.class.getName(), "function_name", S, "toString",
                "construct_type", I, "3", "invoke_type", I, "11");
        assertEquals(0, factory.parseById(1, app, inherited).errCode);

        phone().setSubscriberId("460011234567890");
        assertResult(0, "460011234567890", factory.parseById(0, app, fill(3020)));
        phone().setReadPhoneStatePermission(false);
        assertResult(-1, null, factory.parseById(0, app, fill(3020)));
    }

    @Test
    public void methodParamQueryCallsManagerOrFailsWithoutSubManager() {
        String[] m0 = ReflectInvoker.buildNicKeys("manager0_");
        Bundle b = fill(3024, "param_type", I, "1", m0[0], I, "5", m0[1], S, Target.class.getName(),
                "first_method_name", S, "label");
        assertResult(0, "slot1", factory.parseById(1, app, b));
        // paramType 2 asks a second manager for the sub id; none is configured.
        b.putInt("param_type", 2);
        b.putString("second_method_name", "label");
        assertResult(-1, null, factory.parseById(1, app, b));
    }

    @Test
    public void parseWithSlotRunsTelephonyActions() {
        // Robolectric's TelephonyManager hands out no ITelephony: the value is null, with no error.
        assertResult(0, null, factory.parseWithSlot(app, 0, fill(3305)));
        Bundle lookup = fill(3304, "service_name", S, Context.TELEPHONY_SERVICE);
        CaseResult r = factory.parseWithSlot(app, 0, lookup);
        assertEquals(0, r.errCode);
        assertNotNull((ITelephony) r.value);
        ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, false);
        assertResult(0, null, factory.parseWithSlot(app, 0, lookup));
        Bundle invoke = fill(3302, "service_name", S, Target.class.getName(), "method_name", S, "telephony");
        assertResult(0, Target.TELEPHONY, factory.parseWithSlot(app, 1, invoke));
        invoke.putString("method_name", "missing");
        assertResult(-1, null, factory.parseWithSlot(app, 1, invoke));
        assertResult(-3, null, factory.parseWithSlot(app, 0, fill(3399)));
    }

    @Test
    public void parseBasicReadsSettings() {
        Settings.Global.putString(app.getContentResolver(), "multi_sim_data_call", "2");
        Bundle b = fill(3101, "setting_table", I, "3", "setting_name", S, "multi_sim_data_call");
        assertResult(0, "2", factory.parseBasic(app, b));
        b.putInt("setting_table", 9);
        assertResult(-1, null, factory.parseBasic(app, b));
        assertResult(-3, null, factory.parseBasic(app, fill(3199)));
    }

    @Test
    public void parseExtendedReadsSimInfo() {
        phone().setSubscriberId("460011234567890");
        assertResult(0, 1, factory.parseExtended(app, fill(3201)));
        assertResult(0, Arrays.asList(0), factory.parseExtended(app, fill(3202)));
        Bundle imsi = fill(3203, "sim_slot_value", I, "0");
        assertResult(0, "460011234567890", factory.parseExtended(app, imsi));
        phone().setSubscriberId(null);
        assertResult(-1, null, factory.parseExtended(app, imsi));
        assertResult(-3, null, factory.parseExtended(app, fill(3299)));
    }

    @Test
    public void parseOnlyReadsBundleBoolean() {
        assertResult(0, true, factory.parseOnly(fill(3401, "data_value", B, "true")));
        assertResult(-1, null, factory.parseOnly(fill(3401, "data_value", S, "true")));
        assertResult(-3, null, factory.parseOnly(fill(3499)));
    }

    @Test
    public void parseSlotExtendedChecksAppOps() {
        // From Android 9 on the checker answers PERMISSION_DENIED (-1).
        assertResult(0, -1, factory.parseSlotExtended(app, 0, fill(3501, "op_type", I, "14")));
        Bundle b = fill(3502, "op_name", S, "OP_READ_SMS", "permission_name", S, Manifest.permission.READ_SMS);
        assertResult(0, -1, factory.parseSlotExtended(app, 0, b));
        b.remove("permission_name");
        assertResult(-1, null, factory.parseSlotExtended(app, 0, b));
        assertResult(-3, null, factory.parseSlotExtended(app, 0, fill(3599)));
    }
}
