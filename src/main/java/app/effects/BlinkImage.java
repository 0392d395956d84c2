/*
 * Draws the dot region and blinks it on two clocks. A slow one toggles enabled every period
 * seconds and a fast one toggles drawThis every 0.05 seconds, and the image draws only while both
 * are on; the constructor's elapsed sets the slow clock's starting phase.
 */
package app.effects;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BlinkImage extends Image {

    public static final Color RED = new Color(1f, 0.1f, 0, 1f);
    public static final Color BLUE = new Color(0, 0.5f, 1f, 1f);
    public static final Color ORANGE = new Color(1f, 0.5f, 0, 1f);

    private final float blinkInterval = 0.05f;
    private final float period;
    private float elapsed;
    private boolean enabled;
    private float blinkTimer;
    private boolean drawThis;


    public BlinkImage(Color tint, float period, float elapsed) {
        super(GameAssets.getInstance().dotRegion);
        enabled = true;
        drawThis = true;
        setColor(tint);
        this.period = period;
        this.elapsed = elapsed;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // A while loop, so a long frame flips once per whole period passed; e.g. period 0.5,
        // elapsed 0.4, delta 0.7 gives 1.1, then 0.6, then 0.1, with two flips that leave enabled
        // unchanged.
        while(elapsed >= period) {
            elapsed -= period;
            enabled = !enabled;
        }

        blinkTimer += delta;
        while(blinkTimer >= blinkInterval) {
            blinkTimer -= blinkInterval;
            drawThis = !drawThis;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (enabled && drawThis) {
            // Passes 1.0 in place of parentAlpha, so a parent's fade does not dim the blink.
            super.draw(batch, 1.0f);
        }
    }
}
