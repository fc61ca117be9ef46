/*
 * Gives a single-SIM view of the device: it reports one SIM, no dual-SIM support and no card
 * present. getSimSlots includes slot 0 only when getSubscriberId can read a subscriber ID from the
 * default TelephonyManager.
 */
package quaranex.dualsim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class SimInfo
{

    public SimInfo()
    {
    }

    public boolean isDualSimSupported()
    {
        return false;
    }

    public boolean isSimCardPresent()
    {
        return false;
    }

    public ArrayList getSimSlots(Context context)
    {
        int simcount = 1;
        ArrayList<Integer> simslots = new ArrayList<Integer>();
        // simcount is fixed at 1, so the result is either [0] or empty.
        for(int i = 0; i < simcount; i++)
        {
            String imsi = this.getSubscriberId(i, context);
            if(null != imsi)
            {
                simslots.add(Integer.valueOf(i));
            }
        }

        return simslots;
    }

    public int getSimCount(Context context)
    {
        return 1;
    }

    @SuppressLint("MissingPermission")
    public String getSubscriberId(int slotId, Context context)
    {
        String imsi = null;
        try{
            // Any failure, including a missing permission, is caught and produces null, which
            // getSimSlots treats as no SIM in the slot.
            imsi = ((TelephonyManager)context.getSystemService("phone")).getSubscriberId();
        }catch(Throwable e){
            
        }
        return imsi;
    }
}
