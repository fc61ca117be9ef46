package pelmelix.common.dual.tcc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's symmetric cipher: AES in counter mode, so the output is as long as the input (an NSD
 * service name of 24 bytes stays within a DNS label as hex). The AES key is the MD5 of the key
 * given, or of the SDK's own key when it is null; the counter starts at the MD5 of the AES key.
 * Returns null when the cipher fails.
 */
public final class TccCryptor
{
  private static final byte[] SDK_KEY = "pelmelix-dual-tcc".getBytes(StandardCharsets.US_ASCII);
  
  public static byte[] encrypt(byte[] data, byte[] key)
  {
    return doFinal(Cipher.ENCRYPT_MODE, data, key);
  }
  
  public static byte[] decrypt(byte[] data, byte[] key)
  {
    return doFinal(Cipher.DECRYPT_MODE, data, key);
  }
  
  private static byte[] doFinal(int mode, byte[] data, byte[] key)
  {
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] aesKey = md5.digest(key == null ? SDK_KEY : key);
      Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
      cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(md5.digest(aesKey)));
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
