package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reads and writes a JCE struct as bytes.
 */
public final class JceDecoder {
    /**
     * Reads the bytes into the given struct when inPlace is true, else into a new one from its
     * newInit. Returns null for no bytes or bytes that do not read.
     */
    public static JceStruct decode(byte[] data, JceStruct struct, boolean inPlace) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            JceStruct result = inPlace ? struct : struct.newInit();
            result.readFrom(new JceInputStream(data));
            return result;
        } catch (Throwable t) {
            Logger.error("JceDecoder", "decode failed: " + t);
            return null;
        }
    }

    public static byte[] encode(JceStruct struct) {
        try {
            JceOutputStream out = new JceOutputStream();
            struct.writeTo(out);
            return out.toByteArray();
        } catch (Throwable t) {
            Logger.error("JceDecoder", "encode failed: " + t);
            return null;
        }
    }
}
