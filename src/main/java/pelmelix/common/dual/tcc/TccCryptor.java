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
  
  public static byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    return doFinal(Cipher.ENCRYPT_MODE, paramArrayOfByte1, paramArrayOfByte2);
  }
  
  public static byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    return doFinal(Cipher.DECRYPT_MODE, paramArrayOfByte1, paramArrayOfByte2);
  }
  
  private static byte[] doFinal(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      byte[] arrayOfByte = localMessageDigest.digest(paramArrayOfByte2 == null ? SDK_KEY : paramArrayOfByte2);
      Cipher localCipher = Cipher.getInstance("AES/CTR/NoPadding");
      localCipher.init(paramInt, new SecretKeySpec(arrayOfByte, "AES"), new IvParameterSpec(localMessageDigest.digest(arrayOfByte)));
      return localCipher.doFinal(paramArrayOfByte1);
    }
    catch (Exception localException)
    {
      return null;
    }
  }
}
