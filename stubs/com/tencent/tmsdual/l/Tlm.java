// Stand-in for the licence checker the SDK is shipped with. It holds no licence and accepts none:
// checkLicence always refuses. The channel is the host app's "channel" manifest meta-data.
package com.tencent.tmsdual.l;

import android.content.Context;
import android.os.Bundle;

public final class Tlm
{
  private final Context context;

  private Tlm(Context context)
  {
    this.context = context;
  }

  public static Tlm getInstance(Context context)
  {
    return new Tlm(context);
  }

  public boolean checkLicence()
  {
    return false;
  }

  public String getChannel()
  {
    Bundle metaData = context.getApplicationInfo().metaData;
    Object channel = metaData == null ? null : metaData.get("channel");
    return channel == null ? null : String.valueOf(channel);
  }
}
