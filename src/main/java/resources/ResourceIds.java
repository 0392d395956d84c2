/*
 * Holds a single integer resource identifier as a public constant.
 */
package resources;

public abstract class ResourceIds {
    public static final int view_tree_saved_state_registry_owner = 2131230917;
}
