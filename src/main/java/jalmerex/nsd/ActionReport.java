package jalmerex.nsd;

/**
 * The completion side of ActionStats: when the host's work is done, the kept records go out.
 */
public class ActionReport
  implements CompletionCallback
{
  private static final ActionReport sInstance = new ActionReport();
  
  public static ActionReport getInstance()
  {
    return sInstance;
  }
  
  @Override
  public void onCompleted()
  {
    ActionStats.getInstance().upload();
  }
}
