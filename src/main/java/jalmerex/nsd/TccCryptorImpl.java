package jalmerex.nsd;

/**
 * The cryptor object the SDK holds once started; the cipher itself is TccCryptor's.
 */
public class TccCryptorImpl implements MarkerInterface {
}
