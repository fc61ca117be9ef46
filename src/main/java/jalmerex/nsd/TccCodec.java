/*
 * Encrypts by passing bytes through TccCryptor.encrypt and hex-encoding the result. Decrypts by
 * hex-decoding the input and passing it through TccCryptor.decrypt. Both calls pass null as the
 * second argument.
 */
package jalmerex.nsd;

import pelmelix.common.dual.tcc.TccCryptor;

public class TccCodec {
    public static String encrypt(byte[] content) {
        return HexUtils.toHexString(TccCryptor.encrypt(content, null));
    }

    public static byte[] decrypt(String buffer) {
        return TccCryptor.decrypt(HexUtils.hexToBytes(buffer), null);
    }
}
