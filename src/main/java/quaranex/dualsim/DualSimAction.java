/*
 * Plugs the dual-SIM implementation into the host environment. The host calls setVersion to store
 * the version, then onStart, which registers a DualSimRoach built with that version in the adapter
 * center and sends one activity report if a report service is registered.
 */
package quaranex.dualsim;

import android.os.Bundle;

import dualsim.common.DualSimRoach;

import kingcardsdk.common.gourd.ActionI;
import kingcardsdk.common.gourd.GourdEnv;
import kingcardsdk.common.gourd.utils.Log;
import kingcardsdk.common.gourd.vine.IActionReportService;
import kingcardsdk.common.gourd.vine.IAdapterCenter;

public class DualSimAction extends ActionI
{
    /**
     * Holds the value given to setVersion; it stays 0 unless setVersion runs before onStart.
     */
    private int version;
    @Override
    public void clean()
    {
    }

    @Override
    public void onStart(Bundle configuration)
    {
        ((IAdapterCenter)GourdEnv.getInstance().getService(
                IAdapterCenter.class))
                .setRoachImpl(new DualSimRoach(version));
        // The report service is looked up on its own, and it may be absent, so the registration
        // above does not depend on it.
        IActionReportService irt = (IActionReportService)GourdEnv.getInstance().getService(
                IActionReportService.class);
        if (irt != null)
        {
            irt.rtActData(399344, 0);
        }
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void setVersion(int model, int version)
    {
        try
        {
            GourdEnv.class.getClassLoader().hashCode();
            DualSimAction.class.getClassLoader().hashCode();
            // Stored only after the two lookups above return; if either throws, the old value is
            // kept and the error is logged.
            this.version = version;
        }
        catch (Throwable e)
        {
            Log.e("dual_ad", e);
        }
    }

}
