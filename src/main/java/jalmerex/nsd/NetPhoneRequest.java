/*
 * Holds the IP address and an optional phone number as JCE tags 0 and 1. Each tag is written only
 * when its field is non-null and is read back as optional.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Command 2860: asks for the phone number behind the device's IP address.
 */
public final class NetPhoneRequest
  extends JceStruct
{
  public String ipAddr = null;
  public String phone = null;
  
  /**
   * The setters only assign; setting null drops that tag from the encoding.
   */
  public void setIpAddr(String ipAddr)
  {
    this.ipAddr = ipAddr;
  }
  
  public void setPhone(String phone)
  {
    this.phone = phone;
  }
  
  @Override
  public JceStruct newInit()
  {
    return new NetPhoneRequest();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (ipAddr != null) {
      out.write(ipAddr, 0);
    }
    if (phone != null) {
      out.write(phone, 1);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    ipAddr = in.readString(0, false);
    phone = in.readString(1, false);
  }
}
