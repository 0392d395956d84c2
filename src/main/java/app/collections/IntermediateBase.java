/*
 * Package-private abstract layer over StatsPanel that adds no members.
 */
package app.collections;

abstract class IntermediateBase extends StatsPanel {

}
