/*
 * Turns a Throwable into a user-facing message and shows it through the Platform held by a single
 * lazily created instance.
 */
package app.core;

import norverix.Strings;

import java.io.IOException;

public class ErrorReporter {

    private static ErrorReporter instance;
    private Platform platform;

    private ErrorReporter() {
    }

    /**
     * The instance is created on first call without locking, so calls are expected from one
     * thread.
     */
    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * setPlatform must have been called first, because each branch calls showMessage on the stored
     * platform. Subclasses of IOException also take the file branch. In the last branch a null
     * message appears as the text "null".
     */
    public void report(Throwable t) {
        t.printStackTrace();

        if (t instanceof StackOverflowError || t instanceof OutOfMemoryError) {
            ErrorReporter.getInstance().getPlatform().showMessage(Strings.get("err_memory"));
        } else if (t instanceof IOException) {
            ErrorReporter.getInstance().getPlatform().showMessage(Strings.get("err_file"));
        } else {
            ErrorReporter
                .getInstance()
                .getPlatform()
                .showMessage(String.format(Strings.get("err_unknown"), t.getClass().getSimpleName() + " - " + t.getMessage()));
        }
    }

}
