package app.traffic.spawn;

/**
 * Implemented by classes that report whether an operation has been cancelled
 */
public interface Cancelable {
    boolean isCancelled();
}
