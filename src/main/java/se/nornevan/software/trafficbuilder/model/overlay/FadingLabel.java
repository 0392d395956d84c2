/*
 * Shows a pooled text label that fades out and shifts position as time passes. Each setDepth call
 * adds its delta to the age, and updateLabel turns that age into the label's alpha and a y offset;
 * setColor, setText and setPosition also call updateLabel so the label reflects them at once.
 * setPool resets the age for reuse, isExpired reports when the fade has finished, and release
 * hands the label back to its pool.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;

import app.pool.Effectable;

import app.pool.ObjectPool;

import app.traffic.DrawContext;

public class FadingLabel extends PositionedOverlay implements Effectable {
    public static final Color WHITE = Color.WHITE;
    public static final Color GREEN = Color.GREEN;
    public static final Color RED = Color.RED;

    /**
     * The full fade lasts this long; when age reaches it, alpha is 0 and the label is 80 units
     * from its start.
     */
    private static final float FADE_TIME = 1.5f;
    private static final float RISE_HEIGHT = 80;

    private ObjectPool pool;

    private float age = 0.0f;

    private final Label label = new Label("0", GameAssets.getInstance().labelFull);
    private Color color = Color.WHITE;

    public FadingLabel() {
        label.setSize(50, 50);
        label.setAlignment(Align.center);
    }

    private void updateLabel() {
        // Alpha falls in a straight line from 1 to 0: at age 0.75, alpha is (1.5 - 0.75) / 1.5 =
        // 0.5 and the y offset is 0.75 / 1.5 * 80 = 40.
        label.setColor(color.r, color.g, color.b, (FADE_TIME - age) / FADE_TIME);
        label.setPosition(getX(), getY() - age / FADE_TIME * RISE_HEIGHT);
    }

    @Override
    public void setPool(ObjectPool objectPool) {
        this.pool = objectPool;
        // Setting the age back to zero lets a pooled label start a fresh fade.
        this.age = 0.0f;
    }

    @Override
	public void setPosition(float x, float y) {
        // Moves the label so that its centre sits on (x, y). With the 50x50 size set in the
        // constructor, (100, 100) is stored as (75, 75).
        super.setPosition(x - label.getWidth() / 2.0f, y - label.getHeight() / 2.0f);
        updateLabel();
    }

    public boolean isExpired() {
        return age >= FADE_TIME;
    }

    public void draw(DrawContext dc) {
        label.draw(dc.getBatch(), 1.0f);
    }

    public void release() {
        pool.free(this);
    }

    public void setColor(Color color) {
        this.color = color;
        updateLabel();
    }

    public void setText(String text) {
        label.setText(text);
        updateLabel();
    }

    @Override
    public void setDepth(float delta) {
        age += delta;

        if (age >= FADE_TIME) {
            // Capping the age keeps alpha from going below 0 and keeps isExpired true from here
            // on.
            age = FADE_TIME;
        }

        updateLabel();
    }
}
