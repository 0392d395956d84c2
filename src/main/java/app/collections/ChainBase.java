/*
 * Public abstract layer over RootBase that adds no members of its own.
 */
package app.collections;

public abstract class ChainBase extends RootBase {

}
