/*
 * Callback that receives an integer result together with a related string item.
 */
package jalmerex.nsd;

public interface ResultCallback {
    void onResult(int result, String resultItem);
}
