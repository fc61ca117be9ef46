/*
 * Callback receiving a name, an integer status, a message and an extra string.
 */
package jalmerex.nsd;

public abstract interface StatusCallback
{
  public abstract void onStatus(String name, int status, String message, String extra);
}
