/*
 * The base type for panel sections. It holds the owning panel and an enabled flag, and subclasses
 * report their height through getHeight2 and move their actors with setOffsetY.
 */
package ui.panel;

public abstract class Section {
    protected final ListPanel panel;
    private boolean enabled = true;

    Section(ListPanel panel) {
        this.panel = panel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Every toggle relays the panel out right away, so a disabled section stops taking space.
        panel.layoutSections();
    }

    public abstract float getHeight2 ();
    public abstract void setOffsetY(float offsetY);
}
