/*
 * Draws a 6 by 6 fade image whose alpha follows GameMath.halfSinLookup of a running time. Each
 * instance starts at a random time, so instances are out of step. Only update and draw4 do work,
 * while setActive and reset leave it as is.
 */
package app.effects;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FadingImage extends Effect {

    private final Image image;
    private float time;

    public FadingImage(int offset) {
        time = GameMath.nextRandomA() * 100f;
        image = new Image(GameAssets.getInstance().fadeRegion);
        image.setSize(6, 6);
        // Origin and position cancel, so the pivot sits at local (0, 1) whatever the offset: with
        // offset 10 the image is at (7, -2) and its origin is (-7, 3).
        image.setOrigin((image.getWidth() / 2) - offset, image.getHeight() / 2);
        image.setPosition(-(image.getWidth() / 2) + offset, -(image.getHeight()/2) + 1);
        addActor(image);
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void update(float deltaTime) {
        time += deltaTime;
        // Alpha is written into the image's own colour; draw4 restores the batch colour after drawing.
        image.getColor().a = GameMath.halfSinLookup(time);
    }

    @Override
    public void draw4(DrawContext dc) {
        // Saves the batch colour as plain floats, because Image.draw sets the batch colour to the
        // image's tint.
        Color batchColor = dc.getBatch().getColor();
        float r = batchColor.r, g = batchColor.g, b = batchColor.b, a = batchColor.a;
        this.image.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(r, g, b, a);
    }

    @Override
    public void reset() {

    }

    public static class FadingImageFactory extends Effect.EffectFactory {
        private final int offset;
        public FadingImageFactory(int offset) {
            this.offset = offset;
        }

        @Override
        public Effect create() {
            return new FadingImage(offset);
        }
    }
}
