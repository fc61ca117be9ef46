package jalmerex.nsd;

import dualsim.common.DualSimRoach;

import kingcardsdk.common.gourd.vine.IAdapterCenter;

/**
 * Holds the roach the dual-SIM plug-in hands in. Until then no adapter result is known; the roach
 * makes the center loaded and fires the load-finish listener.
 */
public class AdapterCenter implements IAdapterCenter {
    private static final AdapterCenter instance = new AdapterCenter();
    private static OnLoadFinishListener loadFinishListener;
    private volatile DualSimRoach roach;

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }

    public static AdapterCenter getInstance() {
        return instance;
    }

    public static synchronized void setOnLoadFinishListener(OnLoadFinishListener listener) {
        loadFinishListener = listener;
    }

    public static synchronized void clearOnLoadFinishListener() {
        loadFinishListener = null;
    }

    @Override
    public void setRoachImpl(DualSimRoach roach) {
        this.roach = roach;
        OnLoadFinishListener listener;
        synchronized (AdapterCenter.class) {
            listener = loadFinishListener;
        }
        if (listener != null) {
            listener.onLoadFinish();
        }
    }

    /**
     * The roach's answer for the adapter id and SIM slot, or null before a roach is loaded.
     */
    public Object getAdapterResult(int aid, int slot) {
        DualSimRoach current = roach;
        return current == null ? null : current.getAdapterResult(aid, slot);
    }
}
