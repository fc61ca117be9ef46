/*
 * Single-method interface that supplies a string on demand.
 */
package jalmerex.nsd;

public interface StringSupplier {
    String getText();
}
