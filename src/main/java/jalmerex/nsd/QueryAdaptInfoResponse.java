package jalmerex.nsd;

import com.qq.taf.jce.JceStruct;

/**
 * The 3010 answer, which is the cloud solution itself.
 */
public final class QueryAdaptInfoResponse
  extends CloudSolution
{
  @Override
  public JceStruct newInit()
  {
    return new QueryAdaptInfoResponse();
  }
}
