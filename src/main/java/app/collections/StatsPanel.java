package app.collections;

/**
 * Package-private top of the IntermediateBase chain; it adds no members.
 */
abstract class StatsPanel {

}
