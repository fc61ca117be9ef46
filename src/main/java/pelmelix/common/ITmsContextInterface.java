package pelmelix.common;

import android.content.Context;

import dualsim.common.ISimInterface;
import dualsim.common.InitCallback;
import dualsim.common.TmsDualConfig;

/**
 * What the host app calls on the SDK's context.
 */
public interface ITmsContextInterface
{
  boolean init(Context context, String code, String key, ISimInterface simInterface, InitCallback callback);
  
  void setConfig(TmsDualConfig config);
  
  void setJalmeRexApplyChannel(String channel);
  
  void setPELMELIXLogEnable(boolean enabled);
}
