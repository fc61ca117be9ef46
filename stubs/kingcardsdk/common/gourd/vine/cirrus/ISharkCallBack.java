// Stand-in for the host's plug-in framework: the answer to a request sent on its shark queue.
package kingcardsdk.common.gourd.vine.cirrus;

import com.qq.taf.jce.JceStruct;

public interface ISharkCallBack
{
  void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response);
}
