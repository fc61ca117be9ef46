package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to command 2861. result is 1 when the number holds the order and 0 when it does not;
 * code is the order's product code; otherData is the number, encrypted with TccCryptor's own key
 * and hex-encoded (HexUtils.toHexString), empty when the number is unknown.
 */
public final class OrderCheckResponse
  extends JceStruct
{
  public int result = 0;
  public int code = 0;
  public String otherData = null;
  
  @Override
  public JceStruct newInit()
  {
    return new OrderCheckResponse();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(result, 0);
    out.write(code, 1);
    if (otherData != null) {
      out.write(otherData, 2);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    result = in.read(result, 0, false);
    code = in.read(code, 1, false);
    otherData = in.readString(2, false);
  }
}
