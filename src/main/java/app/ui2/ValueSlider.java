/*
 * Horizontal slider widget with a translucent track, a 30-wide draggable handle, a centred value
 * label and a small caption above it. Dragging moves the handle, maps its position onto the
 * model's min..max scale snapped to step, sends the raw value to the listener and updates the
 * label; releasing calls setValue so the handle jumps to the snapped value. value is held in scale
 * units, and the model's toRaw and fromRaw convert between those units and the raw values that
 * getValue and setValue use.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.widget.Slider;

public class ValueSlider extends Table {
  private final Actor track;
  private final Image handle;
  private final Label valueLabel;
  private final Label nameLabel;

  private float value;
  private Slider.SliderScale model;

  private ValueListener listener;

  public ValueSlider(int width, Slider.SliderScale model) {
    this.model = model;

    // Height is fixed at 40, and the track, handle and value label take their height from it.
    setSize(width, 40);
    setLayoutEnabled(false);

    track = new Image(GameAssets.getInstance().knobRegion);
    track.setColor(GameAssets.blackTranslucent);
    track.setPosition(0, 0);
    track.setSize(width, getHeight());
    addActor(track);

    handle = new Image(GameAssets.getInstance().knobRegion);
    // Handle uses the orange colour at 80% alpha.
    handle.setColor(GameAssets.orangeOpaque.r, GameAssets.orangeOpaque.g, GameAssets.orangeOpaque.b, 0.8f);
    handle.setY(track.getY());
    handle.setSize(30, getHeight());
    addActor(handle);

    valueLabel = new Label("000", GameAssets.getInstance().labelLarge);
    valueLabel.setPosition(track.getX(), track.getY());
    valueLabel.setSize(track.getWidth(), track.getHeight());
    valueLabel.setAlignment(Align.center);

    addActor(valueLabel);

    nameLabel = new Label("NA", GameAssets.getInstance().labelSmall);
    // The caption sits near the top edge, 2 units above where its own height would put it.
    nameLabel.setPosition(valueLabel.getX(), getHeight() - nameLabel.getHeight() + 2);
    nameLabel.setWidth(track.getWidth());
    nameLabel.setAlignment(Align.center);

    addActor(nameLabel);

    setCaption(this.model.getUnit());

    addListener(new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return true;
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // place at relative position
        float newX = x - (handle.getWidth() / 2);
        // Keeps the handle on the track; with width 200 and handle 30, x stays within 0..170, and
        // a touch at 100 centres the handle at 85.
        if (newX < track.getX()) {
          newX = track.getX();
        }
        else if (newX > track.getX() + track.getWidth() - handle.getWidth()) {
          newX = track.getX() + track.getWidth() - handle.getWidth();
        }

        handle.setX(newX);

        updateFromHandle();
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        updateFromHandle();

        // Round-trips through toRaw and fromRaw, so setValue moves the handle to the snapped
        // value.
        setValue(getValue());
      }

    });

  }

  private void updateFromHandle() {
    // get actual value
    float normalized = (handle.getX() - track.getX()) / (track.getWidth() - handle.getWidth());
    float currentOnScale = model.getMin() + (model.getMax() - model.getMin()) * normalized;
    value = Math.round(currentOnScale / model.getStep()) * model.getStep();
    if (listener != null) {
      // The listener gets the raw value on every drag step as well as on release.
      listener.onValueChanged(model.toRaw(value));
    }
    valueLabel.setText(model.format(value));
  }

  public float getValue() {
    return model.toRaw(value);
  }

  public void setListener(ValueListener listener) {
    this.listener = listener;
  }

  public void setCaption(String value) {
    nameLabel.setText(value);
    // With a caption, the value label drops to -8 so both texts fit; null or empty keeps it on the
    // track.
    valueLabel.setY((value == null || value.length() <= 0) ? track.getY() : -8);
  }

  /**
   * Takes a raw value and does not notify the listener; 55 on a 0..100 scale puts the handle at
   * 0.55 * 170 = 93.5.
   */
  public void setValue(float value) {
    this.value = model.fromRaw(value);
    valueLabel.setText(model.format(this.value));

    float normalizedValue = (this.value - model.getMin()) / (model.getMax() - model.getMin());
    handle.setX(track.getX() + (normalizedValue * (track.getWidth() - handle.getWidth())));
  }

  public static abstract class ValueListener {
    public abstract void onValueChanged(float value);
  }
}
