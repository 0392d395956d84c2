package app.status;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.ConcentricRings;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

/**
 * Start-up and diagnosis status: a message, a progress spinner while a request runs, and a button
 * that lets the player go on once the start cannot complete.
 */
public class StatusPanel extends ListPanel {

	private final LabelSection messageLabel;
	private final FlowRow progressRow;
	private final FlowRow retryRow;

	private StatusPanelListener listener;

	public StatusPanel() {
		LabelButton retryButton = ListPanel.createIconButton(GameAssets.getInstance().okIcon, Strings.get("im_continue"), true, true);
		retryButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onContinue();
				}
			}
		});

		messageLabel = addLabel("", GameAssets.getInstance().labelStyleLarge);
		GameMath.alignMultiLabel(messageLabel.getLabel());
		addSpacer();
		progressRow = addActorRow(new ConcentricRings());
		retryRow = addActorRow(retryButton);
		addSpacer();

		refresh2();

		// Starts as progress only: no message and no button.
		messageLabel.setEnabled(false);
		retryRow.setEnabled(false);
	}

	public void setListener(StatusPanelListener listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty message hides the message row.
	 */
	public void setMessage(String message) {
		messageLabel.setText(message == null ? "" : message);
		messageLabel.setEnabled(message != null && message.length() > 0);
		recenter();
	}

	public void setRetryVisible(boolean visible) {
		retryRow.setEnabled(visible);
		recenter();
	}

	public void setProgressVisible(boolean visible) {
		progressRow.setEnabled(visible);
		recenter();
	}

	/**
	 * The height follows the rows shown, so the panel is centred again after each change.
	 */
	private void recenter() {
		Group parent = getParent();
		if (parent != null) {
			onUpdate(parent.getWidth(), parent.getHeight(), parent.getScaleX());
		}
	}

	/**
	 * The login screens add this panel straight to the panel layer, so it centres itself when it
	 * gets its parent instead of waiting for the layer's next resize.
	 */
	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		recenter();
	}

	@Override
	public void onUpdate(float parentWidth, float parentHeight, float delta) {
		super.onUpdate(parentWidth, parentHeight, delta);
		centerInParent(parentWidth, parentHeight, delta);
	}

	public interface StatusPanelListener {
		/**
		 * The player chose to go on after the start stopped (server down, error or disclaimer
		 * declined).
		 */
		void onContinue();
	}
}
