/*
 * Draws its children with layout turned off, then paints a region tinted black from its own height
 * up to limitHeight; GameStage sets limitHeight to the full screen height.
 */
package app.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.assets.GameAssets;
import app.ui.ReactiveTable;

public class RoadBackdrop extends ReactiveTable {

    private float limitHeight;

    public RoadBackdrop() {
        setLayoutEnabled(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.setColor(0, 0, 0, 1);
        batch.draw(GameAssets.getInstance().knobRegion, 0, getHeight(), getWidth(), limitHeight - getHeight());
    }

    public void setLimitHeight(float limitHeight) {
        this.limitHeight = limitHeight;
    }
}
