/*
 * Network kinds with fixed int codes 0 to 3, read back through getValue.
 */
package jalmerex.nsd;

public enum NetworkType
{
  NONE(0),
  WIFI(1),
  MOBILE(2),
  OTHER(3);
  
  private final int value;
  
  NetworkType(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return value;
  }
}
