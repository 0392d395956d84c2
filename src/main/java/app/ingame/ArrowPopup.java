/*
 * Overlay that tints its whole area, shows the layer's message dialog near a point and can draw an
 * arrow from that point toward a target. showMessageAt stores the listener, sets the text and
 * shows the dialog; because it switches the arrow off, showArrowTo has to be called after it to
 * add an arrow. Both position the dialog through placeDialog, which clamps against this panel's
 * size, and onUpdate keeps that size equal to the size passed in before asking the listener to
 * relayout.
 */
package app.ingame;

import app.assets.GameAssets;
import app.ui.TableLayer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import ui.panel.ListPanel;

public class ArrowPopup extends ListPanel {
	/**
	 * Scratch vector shared by the static drawer and the positioning code; drawArrow overwrites
	 * it, so it carries nothing between calls.
	 */
	private static final Vector2 tmpVector = new Vector2();

	private static class ArrowDrawer {
		private boolean active = false;
		private final Vector2 startPoint = new Vector2();
		private final Vector2 endPoint = new Vector2();

		// Draws a dark outline first, then the colored arrow on top.
		public void drawArrow(Batch batch) {
			if (active) {
				tmpVector.set(endPoint).sub(startPoint);
				float angle = tmpVector.angle();
				// Integer division happens before the float conversion: a region 25 pixels wide
				// gives 12, not 12.5.
				float mh = GameAssets.getInstance().frameRegion.getRegionWidth() / 2;
				float mw = GameAssets.getInstance().frameRegion.getRegionHeight() / 2;
				int dot = 5;
				int border = 1;
				float alpha = 0.7f;
				int y = -dot;
				int x = -dot;
				batch.setColor(0.0f, 0.0f, 0.0f, alpha);
				// Shadow bar, 10 units thick and as long as the arrow, rotated about startPoint
				// because its origin (5, 5) undoes the -5 corner shift.
				batch.draw(GameAssets.getInstance().knobRegion, startPoint.x + x, startPoint.y + y, -x, -y, tmpVector.len(), -x * 2, 1.0f, 1.0f, angle);
				// Shadow head, scaled 1.3 about endPoint; the region moves right by border while
				// the origin shrinks by border, so the pivot stays on endPoint.
				batch.draw(GameAssets.getInstance().frameRegion, (endPoint.x - mh) + border, endPoint.y - mw, mh - border, mw, GameAssets.getInstance().frameRegion.getRegionWidth(), GameAssets.getInstance().frameRegion.getRegionHeight(), 1.3f, 1.3f, angle);
				batch.setColor(GameAssets.orangeOpaque);
				// 5 - 2 = 3, so the orange bar is 6 units thick and centred on the line, leaving a
				// 2-unit dark edge on each side.
				int dot2 = dot - border * 2;
				batch.draw(GameAssets.getInstance().knobRegion, startPoint.x - dot2, startPoint.y - dot2, dot2, dot2, tmpVector.len(), dot2 * 2, 1.0f, 1.0f, angle);
				batch.draw(GameAssets.getInstance().frameRegion, endPoint.x - mh, endPoint.y - mw, mh, mw, GameAssets.getInstance().frameRegion.getRegionWidth(), GameAssets.getInstance().frameRegion.getRegionHeight(), 1.0f, 1.0f, angle);
			}
		}

		public void setActive(boolean locked) {
			this.active = locked;
		}
	}

	public interface PopupListener {
		void onDismiss();

		void onRelayout();
	}

	/**
	 * Forwards the dialog's OK press to the listener stored by the latest showMessageAt; with none
	 * stored, OK does nothing here.
	 */
	private final MessageDialog.OkCallback closeListener = new MessageDialog.OkCallback() {
		@Override
		public void onOk() {
			if (callback != null) {
				callback.onDismiss();
			}
		}
	};
	private PopupListener callback;
	private final ArrowDrawer arrow = new ArrowDrawer();
	private final MessageDialog dialog;
	private final TableLayer stage;

	public ArrowPopup(TableLayer frontUi) {
		setContentVisible(false);
		setTouchable(Touchable.enabled);
		this.stage = frontUi;
		this.dialog = (MessageDialog) frontUi.findOrCreate(MessageDialog.class);
	}

	/**
	 * The stored listener is kept, so onRelayout still fires after hiding.
	 */
	public void hide() {
		stage.hide(dialog);
		arrow.setActive(false);
	}

	public MessageDialog placeDialog(float x, float y) {
		// Centres the dialog on the point and clamps it inside this panel: with panel width 800
		// and dialog width 300, x 100 gives max(0, -50) = 0 and x 750 gives min(600, 500) = 500. A
		// dialog wider than the panel gets a negative offset.
		float ox = Math.min(Math.max(0.0f, x - (dialog.getWidth() / 2.0f)), getWidth() - dialog.getWidth());
		float oy = Math.min(Math.max(0.0f, y - (dialog.getHeight() / 2.0f)), getHeight() - dialog.getHeight());
		dialog.setPosition((int) ox, (int) oy);
		return dialog;
	}

	/**
	 * Moves the dialog to (x1, y1) and points the arrow along the ray toward (x2, y2), starting
	 * 160 units out; it does not show the dialog.
	 */
	public MessageDialog showArrowTo(float x1, float y1, float x2, float y2) {
		placeDialog(x1, y1);
		arrow.setActive(true);
		float len = 160;
		tmpVector.set(x2, y2).sub(x1, y1);
		// The tip stops 60 units short of the target but never closer than 161 units to the start
		// point: a target 300 away puts the tip at 240, one 100 away puts it at 161, beyond the
		// target.
		tmpVector.setLength(Math.max(len + 1, tmpVector.len() - 60));
		arrow.endPoint.set(tmpVector).add(x1, y1);
		tmpVector.setLength(len);
		arrow.startPoint.set(tmpVector).add(x1, y1);
		return dialog;
	}

	public MessageDialog showMessageAt(String text, float x, float y, PopupListener callback) {
		arrow.setActive(false);
		this.callback = callback;
		dialog.setText(text);
		placeDialog(x, y);
		dialog.setOkCallback(closeListener);
		stage.show(dialog);
		return dialog;
	}

	/**
	 * Covers the panel with the knob region in white at 0.3 alpha, then draws the arrow on top.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(1.0f, 1.0f, 1.0f, 0.3f);
		batch.draw(GameAssets.getInstance().knobRegion, 0.0f, 0.0f, getWidth(), getHeight());
		arrow.drawArrow(batch);
	}

	/**
	 * placeDialog clamps against this size, so it is refreshed before the listener repositions
	 * anything.
	 */
	@Override
	public void onUpdate(float width, float height, float dt) {
		super.onUpdate(width, height, dt);
		setSize(width, height);
		if (callback != null) {
			callback.onRelayout();
		}
	}

}
