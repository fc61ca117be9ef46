package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One adapter solution: its ids and its parameters, a CloudParams in JCE bytes.
 */
public final class CloudAdapterData
  extends JceStruct
{
  public int adapterId = 0;
  public int modelId = 0;
  public int solutionId = 0;
  public int newCondId = 0;
  public byte[] paramData = null;
  
  @Override
  public JceStruct newInit()
  {
    return new CloudAdapterData();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(adapterId, 0);
    out.write(modelId, 1);
    out.write(solutionId, 2);
    out.write(newCondId, 3);
    if (paramData != null) {
      out.write(paramData, 4);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    adapterId = in.read(adapterId, 0, false);
    modelId = in.read(modelId, 1, false);
    solutionId = in.read(solutionId, 2, false);
    newCondId = in.read(newCondId, 3, false);
    paramData = in.read(paramData, 4, false);
  }
}
