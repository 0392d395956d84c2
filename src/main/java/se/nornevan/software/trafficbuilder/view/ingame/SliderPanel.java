/*
 * Builds a 160-wide panel with one 29-high row in which an icon and a ProgressBar are placed by
 * hand. The row's refresh lays both out again from its current size.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.ui.ProgressBar;
import app.ui.ReactiveTable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import ui.panel.ListPanel;

/**
    UI Panel with a single row holding an icon and a progress bar

 */
public class SliderPanel extends ListPanel {
    private final SliderRow slider;

    private class SliderRow extends ReactiveTable {
        private final Image icon;
        private final ProgressBar bar;

        @Override
        public void refresh() {
            super.refresh();

            // The bar starts at x = 50 and leaves 5 on the right and 5 above and below. A 160 by
            // 29 row gives a bar of 105 by 19.
            bar.setSize(getWidth() - 15 - 40, getHeight() - 10);
            bar.setPosition(50, 5);

            // The icon is centered in the 50-wide gap to the left of the bar and vertically in the
            // row.
            icon.setPosition(((bar.getX() - icon.getWidth()) / 2f), (getHeight() - icon.getHeight()) / 2f);
        }

        public SliderRow() {
            // Automatic table layout is off, so only the positions set in refresh apply.
            setLayoutEnabled(false);

            icon = new Image(GameAssets.getInstance().sliderIcon);
            addActor(icon);

            bar = new ProgressBar();
            addActor(bar);

            markReady();
        }
    }

    public SliderPanel() {
        setWidth(160);

        slider = new SliderRow();
        slider.setSize(getWidth(), 29);
        addRow(slider);

        refresh2();
    }

}
