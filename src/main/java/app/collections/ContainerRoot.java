package app.collections;

/**
 * Package-private top of the RootBase chain; it adds no members.
 */
abstract class ContainerRoot {

}
