/*
 * A section holding a single wrapping multi-line label in its own FlowRow. setText rebuilds the
 * row, so the section height follows the wrapped text.
 */
package ui.panel;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;

public class LabelSection extends Section {
    private final FlowRow row;
    private final MultiLinedLabel label;

    LabelSection(ListPanel panel, String line, Label.LabelStyle style) {
        super(panel);
        row = new FlowRow(panel);
        label = new MultiLinedLabel(line, style);
        label.setPosition(5, 0);
        row.addActor(label);
        setText(line);
    }

    @Override
    public float getHeight2() {
        return row.getHeight2();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        row.setEnabled(enabled);
    }

    @Override
    public void setOffsetY(float offsetY) {
        row.setOffsetY(offsetY);
    }

    public MultiLinedLabel getLabel() {
        return label;
    }

    public void setText(String text) {
        label.setWrap(true);
        // Wrapping measures against the panel width less 10; the width is applied before and again
        // after the text changes.
        label.setWidth((int)panel.getWidth() - 10);
        label.setText(text);
        label.setWidth((int)panel.getWidth() - 10);
        // The preferred height plus 10 of padding becomes the row height.
        label.setHeight(label.getPrefHeight() + 10);
        // The row recenters the label: column width = panel width, so x = (W - (W - 10)) / 2 = 5.
        // It then triggers a panel relayout.
        row.replaceActors(label);
    }
}
