package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The adapter solutions stored for a device model, and the time stamp of that set.
 */
public class CloudSolution
  extends JceStruct
{
  public ArrayList<CloudAdapterData> adapters = null;
  public int timeStamp = 0;
  
  @Override
  public JceStruct newInit()
  {
    return new CloudSolution();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (adapters != null) {
      out.write(adapters, 0);
    }
    out.write(timeStamp, 1);
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    ArrayList<CloudAdapterData> schema = new ArrayList<CloudAdapterData>();
    schema.add(new CloudAdapterData());
    adapters = (ArrayList<CloudAdapterData>)in.read(schema, 0, false);
    timeStamp = in.read(timeStamp, 1, false);
  }
}
