package jalmerex.nsd;

/**
 * The NSD classes' name for the statistics collector, which is ActionStats.
 */
public class StatManager
{
  public static ActionStats getInstance()
  {
    return ActionStats.getInstance();
  }
}
