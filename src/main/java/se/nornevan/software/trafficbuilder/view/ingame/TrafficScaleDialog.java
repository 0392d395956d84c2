/*
 * Builds a centered dialog with a header and one padded ValueSlider, and passes every value the
 * slider reports to the optional ScaleListener.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.ui.PaddedActor;
import app.widget.PercentScale;
import app.ui2.ValueSlider;
import norverix.Strings;
import ui.panel.ListPanel;

/**
    Allows changing the traffic scale

 */
public class TrafficScaleDialog extends ListPanel {
    public static abstract class ScaleListener {
        public abstract void onScaleChanged(float value);
    }

    private final ValueSlider slider;
    private ScaleListener listener;

    public void setScaleValue(float scale) {
        slider.setValue(scale);
    }

    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        centerInParent(frameWidth, frameHeight, delta);
    }

    public TrafficScaleDialog() {
        // The slider is narrower than the panel by 10 to make room for the 5 padding on each side.
        // Its scale is a PercentScale built with 0, 4 and 0.1f.
        slider = new ValueSlider((int) getWidth() - 10, new PercentScale(0, 4, 0.1f));
        slider.setListener(new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                // The listener field is read on each change, so changes made before a listener is
                // set are dropped.
                if (listener != null)
                    listener.onScaleChanged(value);
            }
        });

        addHeader(Strings.get("gm_trafficscale"));
        addRow(new PaddedActor(slider, 5, 5, 5, 5));

        refresh2();
    }
}
