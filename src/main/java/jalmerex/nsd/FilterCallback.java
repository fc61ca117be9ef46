/*
 * Callback that decides, from a scene number, a period and a raw item list, whether to accept
 * them.
 */
package jalmerex.nsd;

import java.util.ArrayList;

public interface FilterCallback {
    boolean shouldAccept(int scene, long period, ArrayList items);
}
