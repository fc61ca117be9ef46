// Stand-in for the JCE serialisation library: reads the fields JceOutputStream wrote, by tag. The
// default value given to read tells the Java type; a list or map is read after the schema given.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each read here scans the whole buffer from the start for the tag, so fields can be read in any
 * order. The library's JceInputStream reads forward from its position, skipping fields until it
 * meets the tag. It throws JceDecodeException where this stub throws IllegalStateException for a
 * missing required field or a type mismatch.
 */
public class JceInputStream
{
  private final byte[] data;

  public JceInputStream(byte[] data)
  {
    this.data = data;
  }

  public boolean read(boolean value, int tag, boolean required)
  {
    ByteBuffer field = find(tag, JceOutputStream.TYPE_NUMBER, required);
    return field == null ? value : field.getLong() != 0L;
  }

  public byte read(byte value, int tag, boolean required)
  {
    return (byte)read((long)value, tag, required);
  }

  public short read(short value, int tag, boolean required)
  {
    return (short)read((long)value, tag, required);
  }

  public int read(int value, int tag, boolean required)
  {
    return (int)read((long)value, tag, required);
  }

  public long read(long value, int tag, boolean required)
  {
    ByteBuffer field = find(tag, JceOutputStream.TYPE_NUMBER, required);
    return field == null ? value : field.getLong();
  }

  /**
   * A float is read from an 8-byte double field here; the library has its own 4-byte float type.
   */
  public float read(float value, int tag, boolean required)
  {
    return (float)read((double)value, tag, required);
  }

  public double read(double value, int tag, boolean required)
  {
    ByteBuffer field = find(tag, JceOutputStream.TYPE_DECIMAL, required);
    return field == null ? value : field.getDouble();
  }

  public String readString(int tag, boolean required)
  {
    byte[] bytes = read((byte[])null, tag, required, JceOutputStream.TYPE_STRING);
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  public String read(String value, int tag, boolean required)
  {
    String read = readString(tag, required);
    return read == null ? value : read;
  }

  public byte[] read(byte[] value, int tag, boolean required)
  {
    return read(value, tag, required, JceOutputStream.TYPE_BYTES);
  }

  public JceStruct read(JceStruct schema, int tag, boolean required)
  {
    byte[] bytes = read((byte[])null, tag, required, JceOutputStream.TYPE_STRUCT);
    if (bytes == null) {
      return null;
    }
    JceStruct struct = schema.newInit();
    struct.readFrom(new JceInputStream(bytes));
    return struct;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object read(Object schema, int tag, boolean required)
  {
    if (schema instanceof ArrayList)
    {
      byte[] bytes = read((byte[])null, tag, required, JceOutputStream.TYPE_LIST);
      if (bytes == null) {
        return null;
      }
      Object element = ((ArrayList)schema).isEmpty() ? null : ((ArrayList)schema).get(0);
      JceInputStream inner = new JceInputStream(bytes);
      ArrayList list = new ArrayList();
      for (int offset = 0; offset < bytes.length; offset = inner.next(offset)) {
        list.add(inner.readAt(offset, element));
      }
      return list;
    }
    if (schema instanceof Map)
    {
      byte[] bytes = read((byte[])null, tag, required, JceOutputStream.TYPE_MAP);
      if (bytes == null) {
        return null;
      }
      Map.Entry entry = (Map.Entry)((Map)schema).entrySet().iterator().next();
      JceInputStream inner = new JceInputStream(bytes);
      HashMap map = new HashMap();
      for (int offset = 0; offset < bytes.length; offset = inner.next(inner.next(offset))) {
        map.put(inner.readAt(offset, entry.getKey()), inner.readAt(inner.next(offset), entry.getValue()));
      }
      return map;
    }
    if (schema instanceof JceStruct) {
      return read((JceStruct)schema, tag, required);
    }
    if (schema instanceof String) {
      return readString(tag, required);
    }
    if (schema instanceof byte[]) {
      return read((byte[])null, tag, required);
    }
    if (schema instanceof Boolean) {
      return read(false, tag, required);
    }
    if ((schema instanceof Double) || (schema instanceof Float)) {
      return read(0.0D, tag, required);
    }
    if (schema instanceof Long) {
      return read(0L, tag, required);
    }
    if (schema instanceof Integer) {
      return read(0, tag, required);
    }
    throw new IllegalArgumentException("no JCE type for " + schema);
  }

  private Object readAt(int offset, Object schema)
  {
    byte[] one = new byte[next(offset) - offset];
    System.arraycopy(data, offset, one, 0, one.length);
    return new JceInputStream(one).read(schema, data[offset], true);
  }

  private byte[] read(byte[] value, int tag, boolean required, int type)
  {
    ByteBuffer field = find(tag, type, required);
    if (field == null) {
      return value;
    }
    byte[] bytes = new byte[field.getInt()];
    field.get(bytes);
    return bytes;
  }

  private ByteBuffer find(int tag, int type, boolean required)
  {
    for (int offset = 0; offset < data.length; offset = next(offset)) {
      if (data[offset] == tag)
      {
        if (data[offset + 1] != type) {
          throw new IllegalStateException("JCE tag " + tag + " holds type " + data[offset + 1] + ", not " + type);
        }
        return ByteBuffer.wrap(data, offset + 2, data.length - offset - 2);
      }
    }
    if (required) {
      throw new IllegalStateException("JCE tag " + tag + " is missing");
    }
    return null;
  }

  private int next(int offset)
  {
    int type = data[offset + 1];
    if ((type == JceOutputStream.TYPE_NUMBER) || (type == JceOutputStream.TYPE_DECIMAL)) {
      return offset + 10;
    }
    return offset + 6 + ByteBuffer.wrap(data, offset + 2, 4).getInt();
  }
}
