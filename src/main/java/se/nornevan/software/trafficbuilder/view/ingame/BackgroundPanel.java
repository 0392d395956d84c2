/*
 * Full-screen panel holding one Image with no drawable set here; every onUpdate resizes the panel
 * to the GUI size and stretches the image over it from the origin.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ui.panel.ListPanel;

public class BackgroundPanel extends ListPanel {

    private final Image background;

    @Override
    public void onUpdate(float guiWidth, float guiHeight, float scaleFactor) {
        super.onUpdate(guiWidth, guiHeight, scaleFactor);

        setSize(guiWidth, guiHeight);
        background.setPosition(0, 0);
        background.setSize(getWidth(), getHeight());
    }


    public BackgroundPanel() {

        setLayoutEnabled(false);
        background = new Image();
        addActor(background);
    }


}
