/*
 * A panel showing a track image stretched to its full size, with a ConcentricRings actor centered
 * on top. Layout is manual: refresh re-stretches the image and re-centers the rings, which keep
 * their own size.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class IconPanel extends ReactiveTable {

    private final Image icon;
    private final ConcentricRings content;

    public IconPanel() {
        this.setLayoutEnabled(false);

        this.icon = new Image(GameAssets.getInstance().trackRegion);
        this.addActor(this.icon);

        this.content = new ConcentricRings();
        this.addActor(this.content);

        this.markReady();
    }

    @Override
    public void refresh() {
        super.refresh();
        this.icon.setSize(this.getWidth(), this.getHeight());
        // For example, a 200 by 100 panel with 60 by 60 rings places them at (70, 20).
        this.content.setPosition(
                (this.getWidth() - this.content.getWidth()) / 2.f,
                (this.getHeight() - this.content.getHeight()) / 2.f);
    }
}
