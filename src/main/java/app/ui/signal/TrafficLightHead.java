/*
 * Draws one three-lamp signal head at a given position. Each lamp's state picks either its signal
 * colour or black, the housing is drawn over the lamps in dark gray, and state 2 adds a coloured
 * glow on top. The batch is left tinted with the last colour used, so callers set their own colour
 * before drawing more.
 */
package app.ui.signal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;

import app.trafficlight.TrafficLight;

public class TrafficLightHead {

    private final int topState;
    private final int middleState;
    private final int bottomState;

    public TrafficLightHead(int lState, int mState, int rState) {
        this.topState = lState;
        this.middleState = mState;
        this.bottomState = rState;
    }

    /**
     * Lamps are 16 by 16 at offsets 3, 20 and 37 from y, so the first state sits nearest y and the
     * three together span 53 units, inside the 56 that TrafficSignalActor reserves for a head.
     */
    public void draw(Batch batch, float x, float y) {
        // draw the "knobs" in the housing
        batch.setColor(this.topState != 0 ? TrafficLight.RED : Color.BLACK);
        TextureRegion region = GameAssets.getInstance().knobRegion;
        batch.draw(region, x + 3, y + 3, 16, 16);
        batch.setColor(this.middleState != 0 ? TrafficLight.YELLOW : Color.BLACK);
        batch.draw(GameAssets.getInstance().knobRegion, x + 3, y + 20, 16, 16);
        batch.setColor(this.bottomState != 0 ? TrafficLight.GREEN : Color.BLACK);
        batch.draw(GameAssets.getInstance().knobRegion, x + 3, y + 37, 16, 16);
        // draw the housing mask over everything
        batch.setColor(Color.DARK_GRAY);
        batch.draw(GameAssets.getInstance().housingRegion, x, y);
        // draw "glow" for lights in state 2
        if (this.topState == 2) {
            batch.setColor(TrafficLight.RED);
            batch.draw(GameAssets.getInstance().glowRegion, x - 7, y - 7);
        }
        if (this.middleState == 2) {
            batch.setColor(TrafficLight.YELLOW);
            batch.draw(GameAssets.getInstance().glowRegion, x - 7, y + 10);
        }
        if (this.bottomState == 2) {
            batch.setColor(TrafficLight.GREEN);
            batch.draw(GameAssets.getInstance().glowRegion, x - 7, y + 27);
        }
    }
}
