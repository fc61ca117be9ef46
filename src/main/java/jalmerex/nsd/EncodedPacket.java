package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A keyed JCE packet: each value is JCE-encoded under its key, and the packet encodes the
 * encoding name under tag 0 and the key map under tag 1. get decodes a value after the object it
 * is given.
 */
public final class EncodedPacket {
    private String encoding = "UTF-8";
    private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void put(String key, Object value) {
        JceOutputStream out = new JceOutputStream();
        // A one-element list carries a value of any JCE type.
        out.write(Collections.singletonList(value), 0);
        values.put(key, out.toByteArray());
    }

    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.write(encoding, 0);
        out.write(values, 1);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] data) {
        HashMap<String, byte[]> schema = new HashMap<String, byte[]>();
        schema.put("", new byte[0]);
        JceInputStream in = new JceInputStream(data);
        encoding = in.read(encoding, 0, true);
        values = (HashMap<String, byte[]>) in.read(schema, 1, true);
    }

    /** Returns the value under the key, decoded after the given object, or null if absent. */
    public Object get(String key, Object proto) {
        byte[] data = values.get(key);
        if (data == null) {
            return null;
        }
        ArrayList<Object> schema = new ArrayList<Object>();
        schema.add(proto);
        return ((ArrayList<?>) new JceInputStream(data).read(schema, 0, true)).get(0);
    }
}
