package app.compile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Navigation through the screen tree as the menus use it: the root opens the menu, a menu entry
 * opens its screen through the parent, and back (the root's canLeave, as the back key asks it)
 * returns to the menu and only then lets the game leave.
 */
public class BaseScreenNavigationTest {

    /** A screen that records whether it is shown. */
    static class Shown extends BaseScreen {
        boolean shown;
        Shown() { super(null); }
        @Override public void onEnter(Object o) { shown = true; }
        @Override public void onLeave() { shown = false; }
        BaseScreen openEntry(Class clazz) { return open(clazz); }
    }

    static class Menu extends Shown { }
    static class Entry extends Shown { }

    static class Root extends Shown {
        Root(BaseScreen... children) {
            for (BaseScreen child : children) {
                registerInstance(child);
            }
        }
    }

    private Menu menu;
    private Entry entry;
    private Root root;

    @Before
    public void setUp() {
        menu = new Menu();
        entry = new Entry();
        root = new Root(menu, entry);
    }

    @Test
    public void menuEntryOpensItsScreenAndBackReturnsToTheMenu() {
        root.openWithData(Menu.class, null);
        assertTrue(menu.shown);

        assertSame(entry, menu.openEntry(Entry.class));
        assertTrue(entry.shown);
        assertFalse(menu.shown);

        // Back: the entry closes and the menu is shown again; the game does not leave.
        assertFalse(root.canLeave());
        assertTrue(menu.shown);
        assertFalse(entry.shown);

        // Back on the menu: nothing is left to go back to, so the game may leave.
        assertTrue(root.canLeave());
        assertFalse(menu.shown);
    }
}
