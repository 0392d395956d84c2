package se.nornevan.software.trafficbuilder.model.environment;

import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Debris sprite drawn as an unrotated square.
 */
public class DebrisSprite extends FloatingSprite {

    public DebrisSprite() {
        super(null);

    }

    @Override
    public void draw(DrawContext context) {
        context.setAlpha(depth);
        Batch batch = context.getBatch();
        // Width and height are both scale, which is 10 × depth.
        batch.draw(texture, screenX, screenY, 0, 0, scale, scale, 1, 1, 0);
    }

    @Override
    public void setDepth(float dD) {
        // The 0.98 factor makes debris approach the centre slightly more slowly than clouds for
        // the same dD.
        decay(dD * 0.98f);
    }
}
