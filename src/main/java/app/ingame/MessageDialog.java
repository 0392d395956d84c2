/*
 * Panel 300 units wide with a text label above an OK button. A click on OK calls the OkCallback
 * set last, or does nothing if none is set.
 */
package app.ingame;

import app.assets.GameAssets;
import app.game.GameMath;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

public class MessageDialog extends ListPanel {
	private OkCallback okCallback;
	private final LabelButton okButton;
	private final LabelSection messageLabel;

	public MessageDialog() {
		setWidth(300);
		okButton = ListPanel.createIconButton(GameAssets.getInstance().okIconRegion, Strings.get("mm_ok"), true, false);
		okButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (okCallback != null) {
					okCallback.onOk();
				}
			}

		});
		// Rows go in the order spacer, message label (placeholder until setText), spacer, OK row;
		// refresh2 runs once after all of them are added.
		addSpacer();
		messageLabel = addLabel("NA", GameAssets.getInstance().labelSmall);
		addSpacer();
		addRow(okButton);
		refresh2();
	}

	public void setOkCallback(OkCallback callback) {
		this.okCallback = callback;
	}

	public void setText(String text) {
		// Alignment is applied to the label before the new text is set.
		GameMath.alignMultiLabel(messageLabel.getLabel());
		messageLabel.setText(text);
	}

	public abstract static class OkCallback {
		public abstract void onOk();
	}

}
