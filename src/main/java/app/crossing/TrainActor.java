package app.crossing;

/**
 * Marks the train agents: the horn and crossing priority tell them apart by this type.
 */
public interface TrainActor {
}
