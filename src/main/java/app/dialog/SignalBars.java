/*
 * Draws a fixed 120x120 actor with four SpinningIcon actors stacked on its centre, laid out by
 * hand, and centres itself in its parent on each update.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.ui.ReactiveTable;
import app.ui.SpinningIcon;

public class SignalBars extends ReactiveTable {

    private final Actor[] bars;

    public SignalBars() {
        setLayoutEnabled(false);
        setSize(120f, 120f);

        bars = new Actor[4];

        for (int i = 0; i < bars.length; i++) {
            // The first argument shrinks by 20 per index (120, 100, 80, 60) and the second grows
            // by 150 (150, 300, 450, 600).
            bars[i] = new SpinningIcon((float) (getWidth() - i * 20), (i + 1) * 150);
            // Each icon is centred in the 120x120 box using its own size.
            bars[i].setPosition((getWidth() - bars[i].getWidth()) / 2f, (getHeight() - bars[i].getHeight()) / 2f);

            addActor(bars[i]);
        }

        markReady();
    }

    @Override
    public void onUpdate (float parentWidth, float parentHeight, float delta) {
        setPosition((parentWidth - getWidth()) / 2f, (parentHeight - getHeight()) / 2f);
    }
}
