package pelmelix.common.sharknetwork;

/**
 * Like ISharkCallBack, for a request sent as raw bytes: the answer's body comes undecoded.
 */
public interface ISharkCallBackPro
{
  public abstract void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, byte[] body);
}
