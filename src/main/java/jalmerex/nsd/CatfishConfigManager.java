package jalmerex.nsd;

import pelmelix.common.catfish.ICatfishInterface;
import pelmelix.common.catfish.INetworkProxy;

/**
 * The cloud config manager. init keeps the network proxy; pull asks the conch service, through
 * that proxy, for the pushes of every id. Before init, pull does nothing.
 */
public class CatfishConfigManager implements ICatfishInterface {
    private static CatfishConfigManager instance = null;
    private volatile INetworkProxy proxy = null;

    private CatfishConfigManager() {
    }

    public static CatfishConfigManager getInstance() {
        if (instance == null) {
            synchronized (CatfishConfigManager.class) {
                if (instance == null) {
                    instance = new CatfishConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(INetworkProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void pull() {
        INetworkProxy current = proxy;
        if (current != null) {
            // -1 pulls the pushes of every id, as ConchManager2's own pull does
            current.pullConch(-1);
        }
    }
}
