/*
 * Draws a texture region at a fixed size, centered inside a panel that is built with the
 * transparent asset for both of its colors. The panel's own drawing runs first and the region is
 * then drawn over it in untinted white.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.panel.ColoredPanel;

public class CenteredTexture extends ColoredPanel {

    private final TextureRegion region;
    private final int regionWidth;
    private final int regionHeight;

    public CenteredTexture(TextureRegion region, int width, int height) {
        super(GameAssets.transparent, GameAssets.transparent);
        this.region = region;
        this.regionWidth = width;
        this.regionHeight = height;

        this.markReady();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        batch.setColor(Color.WHITE);
        // The offset is half the space left over after the region's size. For example, a 100-wide
        // panel at x = 10 with a 40-wide region draws at 10 + 60 / 2 = 40. The int casts snap the
        // result to whole pixels.
        batch.draw(this.region,
                (int)(this.getX() + (this.getWidth() - this.regionWidth) / 2),
                (int)(this.getY() + (this.getHeight() - this.regionHeight) / 2),
                this.regionWidth, this.regionHeight);
    }
}
