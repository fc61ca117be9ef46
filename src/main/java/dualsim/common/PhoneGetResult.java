package dualsim.common;

/**
 * The outcome of a phone number fetch: 0 and the number on success, a negative code otherwise.
 */
public class PhoneGetResult
{
  public int errorCode;
  public String phoneNumber;
  public PhoneGetResult.PhoneGetDetail detail;
  
  public PhoneGetResult(int errorCode)
  {
    this(errorCode, null, null);
  }
  
  public PhoneGetResult(int errorCode, PhoneGetResult.PhoneGetDetail detail)
  {
    this(errorCode, null, detail);
  }
  
  public PhoneGetResult(int errorCode, String phoneNumber, PhoneGetResult.PhoneGetDetail detail)
  {
    this.errorCode = errorCode;
    this.phoneNumber = phoneNumber;
    this.detail = detail;
  }
  
  public String getCurrentPhoneNumber()
  {
    return phoneNumber;
  }
  
  public static class PhoneGetDetail
  {
    public String ipAddr;
    public int networkCode;
  }
}
