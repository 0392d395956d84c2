/*
 * Contract for an outcome that reports whether it succeeded and carries a value.
 */
package result;

public interface Result {
    boolean isSuccess();
    Object getValue();
}
