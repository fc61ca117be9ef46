/*
 * JCE struct for a report body, with type at tag 0 and the item list at tag 1; a null list is left
 * out of the stream.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Command 4060: a report of the given type, one ReportItem a record.
 */
public final class SharkReport
  extends JceStruct
{
  public int type = 0;
  public ArrayList<ReportItem> items = null;
  
  @Override
  public JceStruct newInit()
  {
    return new SharkReport();
  }
  
  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(type, 0);
    if (items != null) {
      out.write(items, 1);
    }
  }
  
  @Override
  public void readFrom(JceInputStream in)
  {
    // JCE reads a list by example: this one-element list tells the reader that the elements are
    // ReportItem. Both tags are optional, and a missing tag 0 leaves type at its current value.
    ArrayList<ReportItem> schema = new ArrayList<ReportItem>();
    schema.add(new ReportItem());
    type = in.read(type, 0, false);
    items = (ArrayList<ReportItem>)in.read(schema, 1, false);
  }
}
