package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Command 1157: asks for the sign and time stamp of a phone number.
 */
public final class PhoneQueryRequest
  extends JceStruct
{
  public String phone = null;
  
  @Override
  public JceStruct newInit()
  {
    return new PhoneQueryRequest();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (phone != null) {
      out.write(phone, 0);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    phone = in.readString(0, false);
  }
}
