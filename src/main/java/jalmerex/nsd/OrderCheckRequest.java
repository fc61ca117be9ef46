package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Command 2861 (JalmeRexChecker): asks whether the number holds the order. The
 * number is phone, or the one behind ipAddr when phone is empty; appId and appKey are the init
 * code and key.
 */
public final class OrderCheckRequest
  extends JceStruct
{
  public String appId = null;
  public String appKey = null;
  public String phone = null;
  public String ipAddr = null;
  
  @Override
  public JceStruct newInit()
  {
    return new OrderCheckRequest();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (appId != null) {
      out.write(appId, 0);
    }
    if (appKey != null) {
      out.write(appKey, 1);
    }
    if (phone != null) {
      out.write(phone, 2);
    }
    if (ipAddr != null) {
      out.write(ipAddr, 3);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    appId = in.readString(0, false);
    appKey = in.readString(1, false);
    phone = in.readString(2, false);
    ipAddr = in.readString(3, false);
  }
}
