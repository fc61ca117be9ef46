package jalmerex.nsd;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {
    /**
     * The SIM's operator: "cm", "cu" or "ct" for the three mainland operators (MCC 460), else the
     * MCC+MNC as the SIM gives it, empty or null when there is no SIM.
     */
    public static String getSimOperator() {
        TelephonyManager manager = (TelephonyManager) SdkEnv.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getSimOperator();
        if (operator == null) {
            return null;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
            case "46013":
                return "cm";
            case "46001":
            case "46006":
            case "46009":
            case "46010":
                return "cu";
            case "46003":
            case "46005":
            case "46011":
            case "46012":
                return "ct";
            default:
                return operator;
        }
    }
}
