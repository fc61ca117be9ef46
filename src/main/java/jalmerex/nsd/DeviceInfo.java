/*
 * Carries the device's manufacturer and model as JCE tags 0 and 1, filled from
 * quaranex.dualsim.DeviceInfo, a different class with the same simple name.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The device as the shark queue registers it with the server.
 */
public final class DeviceInfo
  extends JceStruct
{
  /**
   * Fields start empty rather than null, so a fresh instance still writes both tags.
   */
  public String manufacturer = "";
  public String model = "";
  
  public static DeviceInfo getDeviceInfo()
  {
    DeviceInfo info = new DeviceInfo();
    // Fully qualified because this class shares the DeviceInfo name.
    info.manufacturer = quaranex.dualsim.DeviceInfo.getManufacturer();
    info.model = quaranex.dualsim.DeviceInfo.getModel();
    return info;
  }
  
  @Override
  public JceStruct newInit()
  {
    return new DeviceInfo();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (manufacturer != null) {
      out.write(manufacturer, 0);
    }
    if (model != null) {
      out.write(model, 1);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    manufacturer = in.readString(0, false);
    model = in.readString(1, false);
  }
}
