/*
 * Listener that receives one status report per call for a session and function.
 */
package jalmerex.nsd;

public abstract interface StatusCallback
{
  public abstract void onStatus(String sessionId, int callbackId, String funcName, String params);
}
