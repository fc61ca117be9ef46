package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of an adapter solution, by key.
 */
public final class CloudParams
  extends JceStruct
{
  public Map<String, CloudParamItem> params = null;
  
  @Override
  public JceStruct newInit()
  {
    return new CloudParams();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (params != null) {
      out.write(params, 0);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    HashMap<String, CloudParamItem> schema = new HashMap<String, CloudParamItem>();
    schema.put("", new CloudParamItem());
    params = (Map<String, CloudParamItem>)in.read(schema, 0, false);
  }
}
