/*
 * Cloud sprite that uses the shared cloud texture region and draws itself rotated along its travel
 * direction.
 */
package se.nornevan.software.trafficbuilder.model.environment;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.g2d.Batch;

public class CloudSprite extends FloatingSprite {

    public CloudSprite() {
        super(GameAssets.getInstance().cloudRegion);
    }

    @Override
    public void draw(DrawContext context) {
        // Depth runs from about 1 at the spawn edge towards 0 at the centre, so clouds fade as
        // they approach the centre.
        context.setAlpha(depth);
        Batch batch = context.getBatch();
        // Width grows with scale but height stays at 2 × scaleFactor, so clouds stretch only along
        // their length.
        batch.draw(texture, screenX, screenY, 0, 0, scale * 2f * scaleFactor, scaleFactor * 2f, 1f, 1f, angle);
    }

    @Override
    public void setDepth(float dD) {
        decay(dD);
    }
}
