/*
 * Draws a two-digit number as two digit drawables, tinted by a fixed colour multiplied into the
 * batch colour. The number is random from construction and is re-rolled by reset. setNumber picks
 * the tens and ones drawables, which draw4 stacks vertically around the actor's position.
 */
package app.effects;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class NumberDisplay extends Effect {

    private TextureRegionDrawable tens, ones;
    private final int offset;
    private final Color color;


    public NumberDisplay(int offset, Color color) {
        this.offset = offset;
        this.color = color;
        randomize();
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void draw4(DrawContext dc) {
        // Copies the batch colour so it can be multiplied by this colour and then restored exactly
        // after both digits are drawn.
        Color tint = dc.getBatch().getColor().cpy();
        dc.getBatch().setColor(tint.r * color.r,
                tint.g * color.g,
                tint.b * color.b,
                tint.a * color.a * 1f
        );
        // Each digit's origin cancels its drawing offset, so both digits rotate about (getX(),
        // getY()): ones is drawn at y + 1 with origin y -1, tens at y - 5 with origin y 5.
        ones.draw(dc.getBatch(), getX() + offset, getY() + 1, -offset, -1, 7, 4, 1f, 1f, getRotation());
        tens.draw(dc.getBatch(), getX() + offset, getY() - 5, -offset, 5, 7, 4, 1f, 1f, getRotation());
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {
        randomize();
    }

    public void setNumber(int value) {
        // Splits by integer division; 37 gives tens drawable 3 and ones drawable 7.
        tens = GameAssets.getInstance().drawablesX6[value / 10];
        ones = GameAssets.getInstance().drawablesX6[value % 10];
    }

    public void randomize() {
        // A random factor of 0.5 gives 1 + (int) 49.5 = 50.
        setNumber(1 + (int) (GameMath.nextRandomA() * 99));
    }

    public static class NumberDisplayFactory extends Effect.EffectFactory {
        private final int value;
        private final Color color;

        public NumberDisplayFactory(int value, Color color) {
            this.value = value;
            this.color = color;
        }

        @Override
        public Effect create() {
            // The factory's first field is passed as the display's offset.
            return new NumberDisplay(value, color);
        }
    }
}
