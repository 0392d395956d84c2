/*
 * Package-private abstract layer over ContainerRoot that adds no members.
 */
package app.collections;

abstract class RootBase extends ContainerRoot {

}
