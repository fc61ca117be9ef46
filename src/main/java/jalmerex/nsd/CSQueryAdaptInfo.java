package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The 3010 request: the device the adapter solutions are asked for.
 */
public final class CSQueryAdaptInfo
  extends JceStruct
{
  public String manufacturer = "";
  public String phoneModel = "";
  public int sdkVersion = 0;
  public String hardware = "";
  public String rom = "";
  public int modelVer = 0;
  public int solutionTimestamp = 0;
  
  @Override
  public JceStruct newInit()
  {
    return new CSQueryAdaptInfo();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (manufacturer != null) {
      out.write(manufacturer, 0);
    }
    if (phoneModel != null) {
      out.write(phoneModel, 1);
    }
    out.write(sdkVersion, 2);
    if (hardware != null) {
      out.write(hardware, 3);
    }
    if (rom != null) {
      out.write(rom, 4);
    }
    out.write(modelVer, 5);
    out.write(solutionTimestamp, 6);
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    manufacturer = in.readString(0, false);
    phoneModel = in.readString(1, false);
    sdkVersion = in.read(sdkVersion, 2, false);
    hardware = in.readString(3, false);
    rom = in.readString(4, false);
    modelVer = in.read(modelVer, 5, false);
    solutionTimestamp = in.read(solutionTimestamp, 6, false);
  }
}
