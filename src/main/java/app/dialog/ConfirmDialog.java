package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import norverix.Strings;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

/**
 * General selection to confirm/deny the current message in the program.
 */
public class ConfirmDialog extends ListPanel {
	private final HeaderSection titleLabel;
	private final LabelSection messageLabel;
	private final LabelButton yesButton;
	private final LabelButton noButton;

	private ConfirmListener listener;

	/**
	 * Create a new confirmation dialog
	 */
	public ConfirmDialog() {
		super(true);

		setWidth(400);

		yesButton = ListPanel.createIconButton(GameAssets.getInstance().acceptIcon, "NA", true,false);
		yesButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onYes();
				}
			}
		});

		noButton = ListPanel.createIconButton(GameAssets.getInstance().rejectIcon, "NA", true,false);
		noButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onNo();
				}
			}
		});

		titleLabel = addHeader("NA");
		addSpacer();
		messageLabel = addLabel("NA", GameAssets.getInstance().labelStyle);

		refresh2();

		// The buttons are added after refresh2 and placed by hand in onUpdate.
		add(yesButton);
		add(noButton);
	}

	/**
	 * Set a callback to be used upon completion.
	 */
	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public void setContent(String title, String content, String yes, String no) {
		// Aligns the message label before its text is set.
		GameMath.alignMultiLabel(messageLabel.getLabel());
		titleLabel.setTitle(title);
		messageLabel.setText(content);
		yesButton.setText(yes);
		noButton.setText(no);
	}

	@Override
	public void onUpdate(float layoutWidth, float layoutHeight, float delta) {
		// The layout gets a height 100 less than given, and y = layoutHeight - 100 becomes the
		// button row. The dialog is pinned 10 px from the bottom and centred horizontally.
		float centerY = layoutHeight - 100;
		super.onUpdate(layoutWidth, centerY, delta);
		setPosition((layoutWidth - getWidth()) / 2, 10);

		// Button centres sit 100 px either side of the dialog's middle, so at width 400 they are
		// at x 100 and 300.
		yesButton.setPosition(getWidth() / 2 - 100 - yesButton.getWidth() / 2, centerY);
		noButton.setPosition(getWidth() / 2 + 100 - noButton.getWidth() / 2, centerY);
	}

	/**
	 * Set the message to be shown in the confirmation dialog
	 */
	public void setText(String text) {
		// Uses the disclaimer title with localized yes and no labels.
		setContent(Strings.n("mm_disclaimer"), text, Strings.n("qYes"), Strings.n("qNo"));
	}

	public static abstract class ConfirmListener {

		/**
		 * Result callback for the case where yes was selected
		 */
		public abstract void onYes();

		/**
		 * Result callback for the case where no was selected.
		 */
		public abstract void onNo();
	}
}
