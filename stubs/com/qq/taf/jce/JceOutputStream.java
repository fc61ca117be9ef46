// Stand-in for the JCE serialisation library: writes tag-keyed fields in a binary format of its
// own. Each field is its tag byte, a type byte and the payload; JceInputStream reads it back.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Unlike the library, whose head byte packs the type with the tag and whose integers take the
 * smallest width that fits, this stub writes tag and type as two bytes and every integer as 8
 * bytes. It puts strings, lists, maps and structs behind a 4-byte byte length, so its bytes are
 * not the library's format.
 */
public class JceOutputStream
{
  static final int TYPE_NUMBER = 0;
  static final int TYPE_DECIMAL = 1;
  static final int TYPE_STRING = 2;
  static final int TYPE_BYTES = 3;
  static final int TYPE_LIST = 4;
  static final int TYPE_MAP = 5;
  static final int TYPE_STRUCT = 6;

  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final DataOutputStream out = new DataOutputStream(bytes);

  public byte[] toByteArray()
  {
    return bytes.toByteArray();
  }

  public void write(boolean value, int tag)
  {
    write(value ? 1L : 0L, tag);
  }

  public void write(long value, int tag)
  {
    try
    {
      head(tag, TYPE_NUMBER);
      out.writeLong(value);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void write(double value, int tag)
  {
    try
    {
      head(tag, TYPE_DECIMAL);
      out.writeDouble(value);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void write(String value, int tag)
  {
    block(tag, TYPE_STRING, value.getBytes(StandardCharsets.UTF_8));
  }

  public void write(byte[] value, int tag)
  {
    block(tag, TYPE_BYTES, value);
  }

  public void write(JceStruct value, int tag)
  {
    JceOutputStream inner = new JceOutputStream();
    value.writeTo(inner);
    block(tag, TYPE_STRUCT, inner.toByteArray());
  }

  public void write(Collection<?> value, int tag)
  {
    JceOutputStream inner = new JceOutputStream();
    for (Object element : value) {
      inner.writeObject(element, 0);
    }
    block(tag, TYPE_LIST, inner.toByteArray());
  }

  public void write(Map<?, ?> value, int tag)
  {
    JceOutputStream inner = new JceOutputStream();
    for (Map.Entry<?, ?> entry : value.entrySet())
    {
      inner.writeObject(entry.getKey(), 0);
      inner.writeObject(entry.getValue(), 1);
    }
    block(tag, TYPE_MAP, inner.toByteArray());
  }

  private void writeObject(Object value, int tag)
  {
    if (value instanceof Boolean) {
      write(((Boolean)value).booleanValue(), tag);
    } else if ((value instanceof Float) || (value instanceof Double)) {
      write(((Number)value).doubleValue(), tag);
    } else if (value instanceof Number) {
      write(((Number)value).longValue(), tag);
    } else if (value instanceof String) {
      write((String)value, tag);
    } else if (value instanceof byte[]) {
      write((byte[])value, tag);
    } else if (value instanceof JceStruct) {
      write((JceStruct)value, tag);
    } else if (value instanceof Collection) {
      write((Collection<?>)value, tag);
    } else if (value instanceof Map) {
      write((Map<?, ?>)value, tag);
    } else {
      throw new IllegalArgumentException("no JCE type for " + value);
    }
  }

  private void block(int tag, int type, byte[] payload)
  {
    try
    {
      head(tag, type);
      out.writeInt(payload.length);
      out.write(payload);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private void head(int tag, int type) throws IOException
  {
    out.writeByte(tag);
    out.writeByte(type);
  }
}
