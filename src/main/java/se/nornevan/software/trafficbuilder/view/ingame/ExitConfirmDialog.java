/*
 * Builds a 300-wide panel with a header, a StatsPanel sized to the panel width, a separator and an
 * exit icon button, and re-centers it in the frame on every update.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.mapinfo.StatsPanel;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class ExitConfirmDialog extends ListPanel {
    private final LabelButton exitButton;
    private final StatsPanel panel;

    private final StatsPanel.StatsListener listener = new StatsPanel.StatsListener() {
        @Override
        public void onArrow(boolean gone) {

        }

        @Override
        public void onToggle(boolean visible) {

        }
    };

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        // Centers from the current size: in a 1280 by 720 frame, a 300-wide panel sits at x = 490.
        setPosition((frameWidth - getWidth()) / 2f, (frameHeight - getHeight()) / 2f);
    }

    public ExitConfirmDialog() {
        setWidth(300);

        // The width must be set before this line, because the stats panel takes its width from
        // getWidth at construction.
        panel = new StatsPanel(getWidth());
        panel.setListener(listener);

        exitButton = ListPanel.createIconButton(GameAssets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        // Rows appear in the order added: header, stats, separator, exit button.
        addHeader(Strings.get("im_exit"));
        addRow(panel);
        createSeparator();
        addRow(exitButton);

        // Called last, after all rows are in place.
        refresh2();
    }
}
