/*
 * Checked exception that carries an integer error code alongside its message text.
 */
package jalmerex.nsd;

public class CodedException extends Exception {
    private int errorCode;

    public CodedException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
