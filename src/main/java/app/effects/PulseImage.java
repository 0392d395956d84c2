/*
 * Draws a dot image whose alpha rises linearly from 0 to 1 over the first half of each period and
 * falls back to 0 over the second. The constructor's elapsed sets the starting phase.
 */
package app.effects;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PulseImage extends Image {

    public static final Color RED = new Color(1f, 0.1f, 0, 1f);
    public static final Color BLUE = new Color(0, 0.5f, 1f, 1f);
    public static final Color ORANGE = new Color(1f, 0.5f, 0, 1f);

    private final float period;
    private final float half_period;
    private float elapsed;


    public PulseImage(Color tint, float period, float elapsed) {
        super(GameAssets.getInstance().dotRegion);
        setColor(tint);
        this.period = period;
        this.half_period = period / 2f;
        this.elapsed = elapsed;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // Subtracts one period per call, which keeps elapsed below period as long as each delta is
        // shorter than a period.
        if (elapsed >= period) {
            elapsed -= period;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With period 1 and elapsed 0.75 the alpha is 1 - 0.25 / 0.5 = 0.5, and this value
        // replaces parentAlpha.
        super.draw(batch, elapsed > half_period ? 1.0f - (elapsed - half_period) / half_period : elapsed / half_period);
    }
}
