/*
 * A section with no actors that only reserves a fixed vertical gap in the panel layout, so it
 * ignores its offset.
 */
package ui.panel;

public class SpacerSection extends Section {
    private final float height;

    SpacerSection(ListPanel panel, float height) {
        super(panel);
        this.height = height;
    }

    @Override
    public float getHeight2() {
        return height;
    }

    @Override
    public void setOffsetY(float offsetY) {
        // Nothing to do here
    }
}
