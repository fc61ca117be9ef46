// Stand-in for the JCE serialisation library the structs are written against: the base class of
// every struct. The tag-keyed binary format itself lives in JceOutputStream and JceInputStream.
package com.qq.taf.jce;

public abstract class JceStruct
{
  public abstract JceStruct newInit();

  public abstract void writeTo(JceOutputStream out);

  public abstract void readFrom(JceInputStream in);
}
