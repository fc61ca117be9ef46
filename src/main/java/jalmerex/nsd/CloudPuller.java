package jalmerex.nsd;

/**
 * The cloud config pull of lazyWork, done by CatfishConfigManager.
 */
public class CloudPuller
{
  public static void pull()
  {
    CatfishConfigManager.getInstance().pull();
  }
}
