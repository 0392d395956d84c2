package app.collections;

/**
 * Package-private top of WrapperBase; it adds no members.
 */
abstract class ElementBase {

}
