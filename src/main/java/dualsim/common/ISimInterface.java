package dualsim.common;

/**
 * The dual-SIM manager the SDK hands out through getDualSimManager.
 */
public interface ISimInterface
{
  boolean fetchSoluAndSave();
  
  boolean isDualSimAdapter();
}
