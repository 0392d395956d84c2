/*
 * Empty abstract base that adds nothing beyond ActionMenu.
 */
package app.base;

abstract public class BaseScreen extends ActionMenu {

}
