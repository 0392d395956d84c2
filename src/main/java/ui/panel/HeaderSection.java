/*
 * A section drawn as a 40-high orange bar. It has a title label inset 5 from the left and optional
 * buttons packed against the right edge. All three go into a FlowRow that is added directly to the
 * panel, so the header stays outside the scrolled content. Setting the buttons or the title
 * recomputes the title width so it fits between the left inset and the buttons.
 */
package ui.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.FittingLabel;

public class HeaderSection extends Section {

    private final Actor background;
    private final FittingLabel titleLabel;
    private final FlowRow row;
    private Actor[] buttons;
    private float buttonsWidth = 0;

    HeaderSection(ListPanel panel, String title) {
        super(panel);

        this.row = new FlowRow(panel, true);
        com.badlogic.gdx.scenes.scene2d.ui.Image image = new com.badlogic.gdx.scenes.scene2d.ui.Image(GameAssets.getInstance().knobRegion);
        image.setColor(GameAssets.orangeOpaque);
        image.setSize(panel.getWidth(), 40);
        row.addActor(image);
        background = image;

        titleLabel = new FittingLabel(title, GameAssets.getInstance().labelLarge);
        // Centers the title vertically within the bar.
        titleLabel.setPosition(5, background.getY() + (background.getHeight() - titleLabel.getHeight()) / 2);
        // Touches pass through the label to the background, where addBackgroundListener attaches
        // listeners.
        titleLabel.setTouchable(Touchable.disabled);
        row.addActor(titleLabel);

        setTitle(title);
    }

    private void layoutTitle() {
        // 5 pixels of margin on each side. For example, a 300-wide panel with two 40-wide buttons
        // gives 300 - 10 - 80 = 210.
        titleLabel.setWidth(panel.getWidth() - 10 - buttonsWidth);
        titleLabel.setTargetWidth(titleLabel.getWidth());
    }

    @Override
    public float getHeight2() {
        // The height is the bar's fixed 40, regardless of the button heights.
        return background.getHeight();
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

    public void addBackgroundListener(EventListener listener) {
        background.addListener(listener);
    }

    public void setButtons(Actor... buttons) {
        // Removes the previous buttons from the row first, so repeated calls don't stack them.
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                Actor button = this.buttons[i];
                row.removeActor(button);
            }
        }
        float width = 0;
        // Walks from the last button to the first, so the last one sits flush at the right edge.
        // With widths 40 and 50 on a 300 panel, button 1 lands at x=250 and button 0 at x=210.
        // Each button is centered vertically in the bar.
        for (int i = buttons.length - 1; i >= 0; i--) {
            Actor button = buttons[i];
            width += button.getWidth();
            button.setPosition(panel.getWidth() - width, background.getY() + (background.getHeight() - button.getHeight()) / 2);
            row.addActor(button);
        }
        this.buttons = buttons;
        // Stored so that layoutTitle leaves room for the buttons.
        buttonsWidth = width;
        layoutTitle();
    }

    public void setTitle(String title) {
        GameMath.alignLayoutLabel(titleLabel);
        titleLabel.setText(title);
        layoutTitle();
    }
}
