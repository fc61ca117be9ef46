package jalmerex.nsd;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Md5Utils {
    /**
     * The MD5 of the text's UTF-8 bytes as uppercase hex, or null if MD5 is unavailable.
     */
    public static String md5(String text) {
        try {
            return HexUtils.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
