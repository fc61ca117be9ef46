// Stand-in for the host's plug-in framework: its log, written to android.util.Log.
package kingcardsdk.common.gourd.utils;

public class Log
{
  public static void e(String tag, Throwable t)
  {
    android.util.Log.e(tag, String.valueOf(t), t);
  }
}
