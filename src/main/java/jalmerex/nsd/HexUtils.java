/*
 * Converts between byte arrays and uppercase hex text, two characters per byte; for example {0x0A,
 * -1} gives "0AFF".
 */
package jalmerex.nsd;

import java.util.Locale;

public final class HexUtils {
	public static String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer(b.length);
		for (int i = 0; i < b.length; i++) {
			String str = Integer.toHexString(0xff & b[i]);
			if (str.length() < 2) {
				buffer.append(0);
			}
			buffer.append(str.toUpperCase(Locale.getDefault()));
		}
		return buffer.toString();
	}

	public static byte[] hexToBytes(String str) {
		// Odd-length input drops its last character. "FF" parses to 255, and byteValue wraps it to
		// -1.
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return b;
	}
}
