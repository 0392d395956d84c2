/*
 * Public abstract layer over ElementBase that adds no members of its own.
 */
package app.collections;

public abstract class WrapperBase extends ElementBase {

}
