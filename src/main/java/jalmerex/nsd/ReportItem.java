package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

/**
 * One reported record: its values as text, by field number.
 */
public final class ReportItem
  extends JceStruct
{
  public HashMap<Integer, String> values = null;
  
  @Override
  public JceStruct newInit()
  {
    return new ReportItem();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (values != null) {
      out.write(values, 0);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    HashMap<Integer, String> schema = new HashMap<Integer, String>();
    schema.put(0, "");
    values = (HashMap<Integer, String>)in.read(schema, 0, false);
  }
}
