/*
 * Serializable Result that always reports success and wraps any value, including null; toString
 * prints the value, or "null" when the value is null.
 */
package result;

import java.io.Serializable;

public final class Success implements Result, Serializable {

    private final Object value;

    public Success(Object value) {
        this.value = value;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override public String toString() {
        return String.valueOf(getValue());
    }
}
