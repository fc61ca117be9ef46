/*
 * Holds two ints as JCE tags 0 and 1; writeTo skips any that is zero and readFrom reads both as
 * optional, so a missing tag keeps the zero default.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CounterStruct
  extends JceStruct
{
  public int code = 0;
  public int extra = 0;
  
  @Override
  public JceStruct newInit()
  {
    return new CounterStruct();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    if (code != 0) {
      out.write(code, 0);
    }
    if (0 != extra) {
      out.write(extra, 1);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    code = in.read(code, 0, false);
    extra = in.read(extra, 1, false);
  }
}
