package pelmelix.common.sharknetwork;

import com.qq.taf.jce.JceStruct;

/**
 * The answer to one shark request: its sequence number and command, the channel's code (0 when
 * the server answered, -1 to -20 when the network failed), the command's own code, and the
 * response struct filled from the answer (null when there is none).
 */
public interface ISharkCallBack
{
  public abstract void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp);
}
