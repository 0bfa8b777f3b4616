/*
 * Shared constant holding FixedMath.divide(200, 1000), computed once when the interface is
 * initialized.
 */
package unnamed;

public interface Tuning {
    int value = FixedMath.divide(200, 1000);
}
