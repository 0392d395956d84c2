/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package app.res;

public abstract class StartupResources {

    public static final int androidx_startup = 2131623963;
}
