/*
 * Builds a stepper control placed by hand: a minus button, a tinted value box with a large value
 * label and a small unit label above it, then a plus button. Each button press asks the
 * SliderScale for the next value, clamps it to the scale's range, reports the raw form to the
 * listener and redraws the label. setValueNoCallback goes the other way, turning a raw value into
 * the shown one without clamping or notifying anyone.
 */
package app.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.ui.FittingLabel;
import app.ui.RepeatButton;
import app.ui.TintedLabel;

public class Slider extends Table {

    public abstract static class ValueListener {

        public abstract void onChanged(float value);
    }

    /**
     * Strategy for one kind of value. The Slider keeps the shown value, and toRaw and fromRaw
     * convert it to and from the value the listener and setValueNoCallback deal in. stepUp and
     * stepDown add or subtract getStep unless a subclass overrides them, for example to wrap
     * around.
     */
    public abstract static class SliderScale {

        public float stepUp(float value) {
            return value + getStep();
        }

        public float stepDown(float value) {
            return value - getStep();
        }

        public abstract float getStep();

        public abstract float getMax();

        public abstract float getMin();

        public abstract String getUnit();

        public abstract float toRaw(float value);

        public abstract float fromRaw(float value);

        public abstract String format(float value);
    }

    private final RepeatButton minusButton;
    private final RepeatButton plusButton;
    private final FittingLabel valueLabel;
    private final FittingLabel naLabel;
    private ValueListener listener;
    private SliderScale scale;
    /**
     * Shown (not raw) value; it starts at 0 until setValueNoCallback is called, so the first press
     * steps from 0.
     */
    private float value;

    public Slider(int buttonWidth, int height, int valueWidth, SliderScale scale) {
        this.scale = scale;

        // Layout is turned off so the explicit positions and sizes below are kept as set.
        setLayoutEnabled(false);

        minusButton = new TintedLabel("-", GameAssets.whiteFaint, GameAssets.orangeBright);
        minusButton.setSize(buttonWidth, height);
        minusButton.setPosition(0, 0);
        addActor(minusButton);
        minusButton.setListener(new RepeatButton.ActivateListener() {

            @Override
            public void onActivate(RepeatButton button) {
                updateValue(readScale().stepDown(readValue()));
            }
        });

        // The value box starts right after the minus button; with buttonWidth 40 and valueWidth
        // 100 it spans x 40 to 140.
        int x = (int) (0 + minusButton.getWidth());
        Image tintImage = new Image(GameAssets.getInstance().knobRegion);
        tintImage.setColor(GameAssets.blackTranslucent);
        tintImage.setPosition(x, 0);
        tintImage.setSize(valueWidth, height);
        addActor(tintImage);

        valueLabel = new FittingLabel("000", GameAssets.getInstance().labelLarge);
        valueLabel.setPosition(x, 0);
        valueLabel.setSize(tintImage.getWidth(), tintImage.getHeight());
        valueLabel.setAlignment(Align.center);
        addActor(valueLabel);

        // Advances x past the value box, where the plus button is placed.
        x = (int) (x + valueLabel.getWidth());
        naLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
        // The unit label sits at the top of the value box, using its own height from construction.
        naLabel.setPosition(valueLabel.getX(), height - naLabel.getHeight());
        naLabel.setWidth(tintImage.getWidth());
        naLabel.setAlignment(Align.center);
        addActor(naLabel);

        // Runs before the plus button exists, which is fine because setNaLabel only touches the
        // two labels.
        setNaLabel(this.scale.getUnit());

        plusButton = new TintedLabel("+", GameAssets.whiteFaint, GameAssets.orangeBright);
        plusButton.setSize(buttonWidth, height);
        plusButton.setPosition(x, 0);
        addActor(plusButton);
        plusButton.setListener(new RepeatButton.ActivateListener() {

            @Override
            public void onActivate(RepeatButton button) {
                updateValue(readScale().stepUp(readValue()));
            }
        });

        // Total width is two button widths plus valueWidth, 180 in the example above.
        setSize((int) (x + plusButton.getWidth()), height);

        // Give it width.
        naLabel.setTargetWidth(valueWidth);
        valueLabel.setTargetWidth(valueWidth);
    }

    private SliderScale readScale() {
        return scale;
    }

    private float readValue() {
        return value;
    }

    /**
     * Clamping runs after the scale's stepUp or stepDown, so a non-wrapping scale stops at its
     * bounds, while wrapping scales already return in-range values. The listener is called before
     * the label text changes, and always receives the raw form.
     */
    private void updateValue(float value) {
        if (value > scale.getMax()) {
            value = scale.getMax();
        } else if (value < scale.getMin()) {
            value = scale.getMin();
        }

        this.value = value;
        if (listener != null) {
            listener.onChanged(scale.toRaw(this.value));
        }
        valueLabel.setText(scale.format(this.value));
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setNaLabel(String string) {
        naLabel.setText(string);
        // A non-empty unit moves the value label down 7 to make room for the unit text; null or
        // empty leaves it at 0.
        valueLabel.setY(string != null && string.length() > 0 ? -7 : 0);
    }

    /**
     * Takes a raw value and converts it to the shown value with fromRaw; unlike button presses it
     * skips both the clamp and the listener.
     */
    public void setValueNoCallback(float value) {
        this.value = scale.fromRaw(value);
        valueLabel.setText(scale.format(this.value));
    }

}
