package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to command 1157: esValue is the number's sign and percent the time stamp it was signed
 * at, the "sign" and "timeStamp" of the activity URL.
 */
public final class PhoneQueryResponse
  extends JceStruct
{
  public String esValue = null;
  public long percent = 0L;
  
  @Override
  public JceStruct newInit()
  {
    return new PhoneQueryResponse();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (esValue != null) {
      out.write(esValue, 0);
    }
    out.write(percent, 1);
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    esValue = in.readString(0, false);
    percent = in.read(percent, 1, false);
  }
}
