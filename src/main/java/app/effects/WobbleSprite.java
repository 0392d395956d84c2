/*
 * Draws a fixed sprite and, while enabled, an icon that flickers in and out at random. update
 * counts a timer down and toggles the icon, showing it for up to 6 times a random factor and
 * hiding it for up to 60 times one. Each showing moves the icon 2 units diagonally with nudge, and
 * each hiding moves it back with settle, with step recording which move is in place.
 * setActive(false) and reset hide the icon and undo any move.
 */
package app.effects;

import app.assets.GameAssets;
import app.game.GameMath;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class WobbleSprite extends Effect {

    private float timer;
    private final Color savedColor;
    private boolean enabled;
    private boolean drawIcon;
    private final SpriteActor sprite;
    private final Image icon;

    private static final Color highlight = Palette.colorFromBytes(81, 213, 255, 255);
    /**
     * Which nudge move is in place, 1 to 4, or 0 for none; settle reads it to undo the move.
     */
    private int step;

    public WobbleSprite(int offset) {
        savedColor = new Color();
        enabled = false;
        drawIcon = false;
        sprite = new SpriteActor(GameAssets.getInstance().wobbleRegion);
        sprite.setOrigin((sprite.getWidth() / 2) - offset, sprite.getHeight() / 2);
        // Sprite and icon both pivot about local (0, -3): the sprite's position and origin sum to
        // that, and so do the icon's (offset - 10, -13) plus (10 - offset, 10).
        sprite.setPosition(-(sprite.getWidth() / 2) + offset, -(sprite.getHeight() / 2) - 3);
        addActor(sprite);
        icon = new Image(GameAssets.getInstance().wobbleIcon);
        icon.setColor(highlight);
        icon.setSize(20, 20);
        icon.setOrigin(10 - offset, 10);
        icon.setPosition(offset - 10, -13);
        addActor(icon);
    }

    private void nudge() {
        step = GameMath.randomInt(1, 4);
        switch(step) {
            case 1:
                // Each case shifts the position and moves the origin the opposite way, so the icon
                // moves but its pivot stays put.
                icon.setPosition(icon.getX() - 2, icon.getY() - 2);
                icon.setOrigin(icon.getOriginX() + 2, icon.getOriginY() + 2);
                break;
            case 2:
                icon.setPosition(icon.getX() + 2, icon.getY() + 2);
                icon.setOrigin(icon.getOriginX() - 2, icon.getOriginY() - 2);
                break;
            case 3:
                icon.setPosition(icon.getX() + 2, icon.getY() - 2);
                icon.setOrigin(icon.getOriginX() - 2, icon.getOriginY() + 2);
                break;
            case 4:
                icon.setPosition(icon.getX() - 2, icon.getY() + 2);
                icon.setOrigin(icon.getOriginX() + 2, icon.getOriginY() - 2);
                break;
        }
    }

    private void settle() {
        switch(step) {
            case 1:
                icon.setPosition(icon.getX() + 2, icon.getY() + 2);
                icon.setOrigin(icon.getOriginX() - 2, icon.getOriginY() - 2);
                break;
            case 2:
                icon.setPosition(icon.getX() - 2, icon.getY() - 2);
                icon.setOrigin(icon.getOriginX() + 2, icon.getOriginY() + 2);
                break;
            case 3:
                icon.setPosition(icon.getX() - 2, icon.getY() + 2);
                icon.setOrigin(icon.getOriginX() + 2, icon.getOriginY() - 2);
                break;
            case 4:
                icon.setPosition(icon.getX() + 2, icon.getY() - 2);
                icon.setOrigin(icon.getOriginX() - 2, icon.getOriginY() + 2);
                break;
        }
        // Clearing step makes a second settle a no-op, so hiding twice never moves the icon past
        // its home position.
        step = 0;
    }

    @Override
    public void setActive(boolean active) {
        enabled = active;
        if (!enabled) {
            drawIcon = false;
            settle();
        }
    }

    @Override
    public void update(float deltaTime) {
        float interval;
        if (enabled) {
            if (drawIcon) {
                // Rolls a new alpha each frame while the icon is shown, which makes it flicker.
                icon.getColor().a = GameMath.nextRandomA();
            }
            timer -= deltaTime;
            // The timer starts at 0, so the first enabled update shows the icon at once; with
            // random factors of 0.5 it then stays for 3 s, and the next gap lasts 30 s.
            if (timer < 0) {
                drawIcon = !drawIcon;
                if (drawIcon) {
                    interval = 6f;
                    nudge();
                } else {
                    interval = 60f;
                    settle();
                }
                timer = interval * GameMath.nextRandomA();
            }
        }
    }

    @Override
    public void draw4(DrawContext dc) {
        savedColor.set(dc.getBatch().getColor());
        this.sprite.draw(dc.getBatch(), 1f);
        if (drawIcon) {
            this.icon.draw(dc.getBatch(), 1f);
        }
        dc.getBatch().setColor(savedColor);
    }

    @Override
    public void reset() {
        setActive(false);
    }

    public static class WobbleSpriteFactory extends Effect.EffectFactory {
        private final int offset;
        public WobbleSpriteFactory(int offset) {
            this.offset = offset;
        }

        @Override
        public Effect create() {
            return new WobbleSprite(offset);
        }
    }
}
