// Stand-in for the conch push service: one push as its server delivers it.
package com.tencent.tmsdualcore.service.conch;

public class ConchPushInfo
{
  public long mTaskId;
  public long mTaskSeqno;
  public Conch mConch;
  // Set when the server takes the push back.
  public Object mRevokeInfo;

  public static class Conch
  {
    // the conch id
    public int a;
    // the payload: a JCE-encoded config
    public byte[] b;
    public int c;
    public Params d;
  }

  public static class Params
  {
    public long a;
  }
}
