// Stand-in for the host's plug-in framework: the base class of a plug-in action the loader starts.
package kingcardsdk.common.gourd;

import android.os.Bundle;

public abstract class ActionI
{
  public abstract void clean();

  public abstract void onStart(Bundle configuration);

  public abstract void onStop();

  public abstract void setVersion(int model, int version);
}
