/*
 * Plain record of one number-lookup outcome passed to ReportUploader.report; resultCode starts at
 * -1.
 */
package jalmerex.nsd;

public class PhoneReport
{
  public String phoneNumber;
  public int resultCode = -1;
  public int respType;
  public int respCode;
  public int source = 2;
  public String simInfo;
}
