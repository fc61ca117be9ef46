package pelmelix.common.catfish;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmsdualcore.service.conch.IConchPushListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.sharknetwork.ISharkCallBack;

/**
 * The network and conch service calls the cloud config manager makes, handed in by ConchManager2.
 */
public interface INetworkProxy
{
  WeakReference sendShark(int cmd, JceStruct request, JceStruct response, int flag, ISharkCallBack callback);
  
  void registerConchPush(List ids, IConchPushListener pushListener);
  
  void unRegisterConchPush(int pushId);
  
  void reportConchResult(long taskId, long extraId, int pushId, int result, int isDeal, int pushType);
  
  void pullConch(int type);
  
  void reportFeatures(ArrayList ids);
}
