package app.vehicle;

/**
 * Marks the truck agents: the horn tells them apart by this type.
 */
public interface TruckActor {
}
