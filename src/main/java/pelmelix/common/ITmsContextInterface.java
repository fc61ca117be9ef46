/*
 * Entry points the host app calls on the SDK's context: init takes the context, two strings, the
 * SIM interface and an init callback, and three setters pass the config, the apply channel and the
 * log switch.
 */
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
  boolean init(Context paramContext, String paramString1, String paramString2, ISimInterface paramISimInterface, InitCallback paramInitCallback);
  
  void setConfig(TmsDualConfig paramTmsDualConfig);
  
  void setJalmeRexApplyChannel(String paramString);
  
  void setPELMELIXLogEnable(boolean paramBoolean);
}
