package dualsim.common;

/**
 * The order manager the SDK hands out through getJalmeRexManager.
 */
public interface IKingCardInterface
{
  boolean hasManualLogin();
}
