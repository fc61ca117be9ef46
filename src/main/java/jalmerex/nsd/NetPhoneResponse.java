package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to command 2860. jsonData holds "result", "resp_type", "resp_code" and, when known,
 * "mobile" and "imsi"; sign and timeStamp sign the number.
 */
public final class NetPhoneResponse
  extends JceStruct
{
  public int retCode = 0;
  public String jsonData = null;
  public String sign = null;
  public long timeStamp = 0L;
  
  @Override
  public JceStruct newInit()
  {
    return new NetPhoneResponse();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(retCode, 0);
    if (jsonData != null) {
      out.write(jsonData, 1);
    }
    if (sign != null) {
      out.write(sign, 2);
    }
    out.write(timeStamp, 3);
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    retCode = in.read(retCode, 0, false);
    jsonData = in.readString(1, false);
    sign = in.readString(2, false);
    timeStamp = in.read(timeStamp, 3, false);
  }
}
