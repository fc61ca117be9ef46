// Stand-in for the host's plug-in framework: the shark queue service a plug-in sends requests on.
package kingcardsdk.common.gourd.vine;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import kingcardsdk.common.gourd.vine.cirrus.ISharkCallBack;

public interface ISharkQueue
{
  WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, ISharkCallBack callBack);
}
