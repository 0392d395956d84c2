package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.GameAssets;
import app.ui.panel.BasePanel;

/**
 * Panel anchored to the bottom right, showing a single info label
 */
public class StatusPanel extends BasePanel {

    private final ChildPanel content = createChild(null);
    private final Label infoLabel;

    @Override
    public void onUpdate(float guiWidth, float guiHeight, float borderMargin) {
        // override so we anchor from right side instead of left side
        setPosition(guiWidth-getWidth(), 0);
    }

    public StatusPanel() {
        super(false);

        add(content);

        infoLabel = new Label("NA", GameAssets.getInstance().labelSmall);
        infoLabel.setPosition(10, 10);
        infoLabel.setWidth(300);
        content.addActor(infoLabel);

        // The 300-wide label plus 10 padding on each side gives 320.
        content.setSize(infoLabel.getWidth() + 20, 10);
        setChildren(content);

        markReady();
    }

}
