package dualsim.common;

/**
 * The outcome of an order check. otherData holds the checked number, encrypted and hex-encoded.
 */
public class OrderCheckResult
{
  public boolean isJalmeRex;
  public String otherData;
}
