/*
 * Callback interface with one no-argument method, to be called once some operation has completed.
 */
package jalmerex.nsd;

public interface CompletionCallback {
    void onCompleted();
}
