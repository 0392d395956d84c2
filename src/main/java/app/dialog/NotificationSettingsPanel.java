/*
 * Shows two check toggles for comment and map notifications under one header. Each click flips its
 * toggle and writes the new state to GameSettings. onReady reads both settings back, so the
 * toggles show the stored values each time the panel is shown. onUpdate centres the panel in its
 * parent.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class NotificationSettingsPanel extends ListPanel {

    private final LabelButton commentToggle;
    private final LabelButton mapToggle;

    public NotificationSettingsPanel() {
        super(true);

        commentToggle = createIconButton(GameAssets.getInstance().checkIcon, Strings.get("set_comment_notif"), true, false);
        commentToggle.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The listener flips the checked state itself before saving, so the stored flag
                // equals what the toggle shows.
                commentToggle.setChecked(!commentToggle.isChecked());
                GameSettings.getInstance().setCommentNotifications(commentToggle.isChecked());
            }
        });

        mapToggle = createIconButton(GameAssets.getInstance().checkIcon, Strings.get("set_map_notif"), true, false);
        mapToggle.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                mapToggle.setChecked(!mapToggle.isChecked());
                GameSettings.getInstance().setMapNotifications(mapToggle.isChecked());
            }
        });

        // Both toggles share one row under the header.
        addHeader(Strings.get("set_notifications"));
        addRow(commentToggle, mapToggle);
        refresh2();
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        super.onUpdate(parentWidth, parentHeight, delta);

        centerInParent(parentWidth, parentHeight, delta);
    }

    @Override
    public void onReady() {
        super.onReady();

        // Reloaded on every onReady, so changes made elsewhere show up when the panel reopens.
        commentToggle.setChecked(GameSettings.getInstance().getCommentNotifications());
        mapToggle.setChecked(GameSettings.getInstance().getMapNotifications());
    }
}
