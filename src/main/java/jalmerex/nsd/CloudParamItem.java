package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One parameter: its type code, whether it is an array, and its value as text.
 */
public final class CloudParamItem
  extends JceStruct
{
  public int type = 0;
  public int arrayFlag = 0;
  public String value = "";
  
  @Override
  public JceStruct newInit()
  {
    return new CloudParamItem();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(type, 0);
    out.write(arrayFlag, 1);
    if (value != null) {
      out.write(value, 2);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    type = in.read(type, 0, false);
    arrayFlag = in.read(arrayFlag, 1, false);
    value = in.readString(2, false);
  }
}
