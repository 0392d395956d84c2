package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.assets.GameAssets;
import app.ui.ReactiveTable;

/**
 * General purpose fade overlay that is used as an overlay for screens.
 */
public class FadeOverlay extends ReactiveTable {
	private float elapsed = 0;
	private boolean fading;

	private boolean fadingIn;
	private float alpha = 1;

	/**
	 * Create a new fade overlay.
	 */
	public FadeOverlay() {
		setLayoutEnabled(false);
		setTransform(false);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The fade is linear over 2 s. Elapsed is clamped so alpha ends at exactly 0 or 1; a
		// fade-out 0.5 s in has alpha 0.75.
		if (fading) {
			elapsed += delta;

			// The fade lasts two seconds
			if (elapsed >= 2) {
				elapsed = 2;
				fading = false;
			}

			if (fadingIn) {
				alpha = elapsed / 2;
			} else {
				alpha = 1 - elapsed / 2;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float f;

		// Nothing is drawn at alpha 0. Otherwise a black cover is drawn over the children.
		if ((f = alpha) > 0) {
			batch.setColor(0, 0, 0, f);
			batch.draw(GameAssets.getInstance().whitePixel, getX(), getY(), getWidth(), getHeight());
		}
	}

	/**
	 * Start fade-out.
	 */
	public void fadeOut() {
		fading = true;
		alpha = 1;
		fadingIn = false;
		elapsed = 0;
	}

	/**
	 * Cancel any active fading.
	 */
	public void cancelFade() {
		// Leaves the overlay fully opaque.
		fading = false;
		alpha = 1;
	}
}
