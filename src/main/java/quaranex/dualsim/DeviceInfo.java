/*
 * Static helpers that report the device model and manufacturer, obtain the internal ITelephony
 * binder from TelephonyManager by reflection, and format a case bundle's ids into a log line.
 */
package quaranex.dualsim;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jalmerex.nsd.SystemCheck;

public class DeviceInfo {

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        // Return device manufacturer based on the devices' Build settings
        String manufacturer = android.os.Build.MANUFACTURER;
        if (null == manufacturer) {
            // Falls back to "UNKNOWN" so callers that put this into a request never see null.
            manufacturer = "UNKNOWN";
        }
        return manufacturer;
    }

    /**
     * 获取ITelephony
     *
     * @param context
     *            Context
     * @return ITelephony
     */
    public static ITelephony getTelephony(final Context context) {
        if (SystemCheck.isReflectionRestricted()) {
            // When SystemCheck reports reflection as restricted, no lookup is tried and the caller
            // gets null.
            return null;
        }
        ITelephony iTelephony = null;
        Method method = null;
        try {
            // getITelephony is a private method of TelephonyManager, so it is looked up with
            // getDeclaredMethod and made accessible; a missing method or a security refusal leaves
            // it null.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            method.setAccessible(true);
        } catch (SecurityException e) {
            method = null;
        } catch (NoSuchMethodException e) {
            method = null;
        }
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != method) {
                iTelephony = (ITelephony) method.invoke(tm, (Object[]) null);
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // Null whenever the method was not found or its call failed, since every reflection error
        // is swallowed.
        return iTelephony;
    }

    public static String formatSimInfo(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so absent ids print as 0; the output puts
            // aid first, e.g. "aid=5 mId=1 rId=2 sId=3".
            int mId = bundle.getInt("model_case_id");
            int aId = bundle.getInt("adapter_id");
            int rId = bundle.getInt("rule_id");
            int sId = bundle.getInt("solution_id");
            return String.format("aid=%d mId=%d rId=%d sId=%d", aId, mId, rId,
                    sId);
        }
        return null;
    }

}
