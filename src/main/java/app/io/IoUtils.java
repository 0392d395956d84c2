/*
 * Closes a resource while respecting an exception already in flight. With no primary exception,
 * any close failure is rethrown unchanged, checked or not. With one, the close failure is added to
 * it as suppressed and not thrown. A null resource is ignored.
 */
package app.io;

import java.io.Closeable;

import app.lang.Exceptions;

public abstract class IoUtils {

    public static final void closeWithSuppressed(Closeable resource, Throwable primaryException) {
        if(resource == null) {
            return;
        }
        if(primaryException == null) {
            try {
                resource.close();
            } catch (Throwable closeFailure) {
                throw IoUtils.<RuntimeException>rethrow(closeFailure);
            }
            return;
        }

        try {
            resource.close();
        } catch (Throwable suppressed) {
            Exceptions.addSuppressed(primaryException, suppressed);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
