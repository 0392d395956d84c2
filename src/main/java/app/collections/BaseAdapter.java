/*
 * Public abstract layer over IntermediateBase that adds no members of its own.
 */
package app.collections;

public abstract class BaseAdapter extends IntermediateBase {

}
