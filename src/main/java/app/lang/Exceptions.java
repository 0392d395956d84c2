package app.lang;

public final class Exceptions {

    private Exceptions() { }

    /**
     * Attaches suppressed to primary, as a try-with-resources does with a failed close.
     */
    public static void addSuppressed(Throwable primary, Throwable suppressed) {
        primary.addSuppressed(suppressed);
    }
}
