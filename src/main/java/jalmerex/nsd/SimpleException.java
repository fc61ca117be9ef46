/*
 * Checked exception that carries only a message string.
 */
package jalmerex.nsd;

public class SimpleException extends Exception {
    public SimpleException(String msg) {
        super(msg);
    }
}
