/*
 * Touchable scene actor that shows one signal layout as a row of heads. Its checked flag paints a
 * highlight behind the heads, and its id identifies the layout to the selection code.
 */
package app.ui.signal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.assets.GameAssets;

import app.ui.selection.Checkable;
import app.ui.selection.Identifiable;

public class TrafficSignalActor extends Actor implements Identifiable, Checkable {

    private final int signalId;
    private final TrafficLightHead[] heads;
    private boolean highlighted = false;

    public TrafficSignalActor(int id, TrafficLightHead... heads) {
        this.setTouchable(Touchable.enabled);
        this.signalId = id;
        this.heads = heads;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // HIGHLIGHT
        if (isChecked()) {
            // The knob texture, stretched over the actor's full bounds in the highlight colour,
            // forms the selection background; it is drawn first so the lights appear over it.
            batch.setColor(GameAssets.orangeOpaque);
            batch.draw(GameAssets.getInstance().knobRegion, getX(), getY(), getWidth(), getHeight());
        }
        // CENTER LIGHTS
        final float shiftY = ((getHeight() - 56f) / 2f);
        // Heads sit 64 units apart, and separators go between neighbouring heads, one fewer than
        // there are heads. They are drawn in their own pass before the heads, so the heads overlap
        // them.
        for (int i = 0; i < this.heads.length; i++) {
            float x = i * 64;
            if (i != this.heads.length - 1) {
                batch.setColor(Color.WHITE);
                batch.draw(GameAssets.getInstance().separatorRegion, getX() + x + 22, getY() + shiftY + 22);
            }
        }
        for (int i = 0; i < this.heads.length; i++) {
            this.heads[i].draw(batch, getX() + i * 64, getY() + shiftY);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.highlighted = checked;
    }

    @Override
    public boolean isChecked() {
        return this.highlighted;
    }

    @Override
    public int getId() {
        return this.signalId;
    }
}
