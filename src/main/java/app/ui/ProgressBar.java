/*
 * A horizontal bar with a full-size track at 20% alpha and a fill image whose width is the bar's
 * width times a stored progress fraction. refresh re-fits both images to the bar and re-applies
 * the stored progress, so the fill follows any change in size.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ProgressBar extends ReactiveTable {

    private float progress;
    private final Actor track;
    private final Actor fill;

    public ProgressBar() {
        this.setLayoutEnabled(false);

        this.track = new Image(GameAssets.getInstance().knobRegion);
        this.track.setColor(1, 1, 1, .2f);
        this.addActor(this.track);

        this.fill = new Image(GameAssets.getInstance().knobRegion);
        this.addActor(this.fill);

        this.markReady();
    }

    @Override
    public void refresh() {
        super.refresh();
        this.track.setSize(this.getWidth(), this.getHeight());
        this.fill.setHeight(this.getHeight());
        this.setProgress(this.progress);
    }

    /**
     * The value is clamped to [0, 1], so 1.3 becomes 1 and -0.2 becomes 0. On a 200-wide bar, a
     * progress of 0.25 gives a 50-wide fill.
     */
    public void setProgress(float progress) {
        if (progress > 1) {
            progress = 1;
        }
        else if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        this.fill.setWidth(this.getWidth() * this.progress);
    }
}
