package pelmelix.common;

import com.qq.taf.jce.JceStruct;

import dualsim.common.InitCallback;

import java.lang.ref.WeakReference;

import pelmelix.common.sharknetwork.ISharkCallBack;
import pelmelix.common.sharknetwork.ISharkCallBackPro;

/**
 * The shark channel as SharkContext sees it: the SDK's own SharkInternalManager, or one the host
 * hands to TMDUALSDKContextStub.init.
 */
public interface ISharkInterface
{
  public abstract boolean hasSharkQueue();
  
  public abstract int initShark(InitCallback callback);
  
  public abstract String getGuid();
  
  public abstract long getIdent();
  
  public abstract WeakReference sendShark(int pid, int paramInt2, int paramInt3, long paramLong1, long ident, int cmdId, JceStruct request, byte[] body, JceStruct response, int flag, ISharkCallBack callback, ISharkCallBackPro callbackPro, long timeout, long paramLong4);
}
