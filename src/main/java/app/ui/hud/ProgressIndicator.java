/*
 * Pooled marker that draws a cropped progress fill over a base region, together with a shadow that
 * points toward a target position. The setRegion methods pick the base region, tint and overlay,
 * then re-crop the fill for the current progress. setProgress clamps the value and crops the fill
 * region, and setAnchorAndTarget rebuilds the two shadow meshes that draw replays each frame.
 * setPool stores the pool and resets visibility, progress and tint, and notifyCallback frees the
 * marker back into that pool. A region must be set before setProgress runs, because the crop reads
 * both regions.
 */
package app.ui.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.pool.Effectable;
import app.pool.ObjectPool;
import app.ui.ReactiveTable;

public class ProgressIndicator extends ReactiveTable implements Effectable
{

	/** 10% opaque */
	private static final Color shadowColor = new Color(0.0f, 0.0f, 0.0f, 0.1f);

	/** White at 20% opacity */
	private static final Color highlightColor = new Color(1.0f, 1.0f, 1.0f, 0.2f);

	private static final Vector2 scratch = new Vector2();

	private TextureRegion region;
	private TextureRegion overlayRegion;

	private float targetX, targetY;
	private float anchorX, anchorY;

	/** Where to put the object when freeing */
	private ObjectPool callback;

	/** Shadow models */
	private final float[] topVertices = MeshDrawer.newBatchBuffer();
	private final float[] bottomVertices = MeshDrawer.newBatchBuffer();

	private final TextureRegion baseRegion = new TextureRegion();
	private final TextureRegion fillRegion = new TextureRegion();
	private Color tint = highlightColor;

	private boolean showOverlay = false;
	private float progress = 0.6f;

	public ProgressIndicator()
	{
		setLayoutEnabled(false);
		markReady();
	}

	private void updateVertices()
	{
		// Example: position (100, 0) and target (0, 0) give the vector (100, 0) pointing away from
		// the target; scaled to length 44, it puts the centre at (78, 0), 22 units toward the
		// target.
		scratch.set(targetX - getX(), targetY - getY());

		scratch.scl(-1);

		scratch.setLength(44);

		float lCX = getX() - scratch.x / 2;
		float lCY = getY() - scratch.y / 2;

		// Shadow
		// Top
		MeshDrawer.fillQuad(shadowColor,
				GameAssets.getInstance().progressTrack,
				topVertices,
				lCX - scratch.y / 2, lCY + scratch.x / 2,
				lCX + scratch.y / 2, lCY - scratch.x / 2,
				lCX + scratch.y / 2 + scratch.x, lCY - scratch.x / 2 + scratch.y,
				lCX + scratch.y / 2 + scratch.x - scratch.y, lCY - scratch.x / 2 + scratch.y + scratch.x);

		// Bottom
		MeshDrawer.fillDegenerateQuad(shadowColor,
				lCX + scratch.y / 2,
				lCY - scratch.x / 2,
				lCX - scratch.y / 2,
				lCY + scratch.x / 2,
				targetX,
				targetY,
				GameAssets.getInstance().knobRegion,
				bottomVertices);
	}

	@Override
	public void setPool(ObjectPool pCallback)
	{
		this.callback = pCallback;
		onReady();

		// Set tint to default
		tint = highlightColor;
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		if (isVisible())
		{
			// Draw shadow
			batch.setColor(shadowColor);
			MeshDrawer.drawVerticesTexture(batch, topVertices, GameAssets.getInstance().progressTrack);
			MeshDrawer.drawVerticesTexture(batch, bottomVertices, GameAssets.getInstance().knobRegion);

			// Apply tint and draw fill
			batch.setColor(tint);

			// The fill is raised by the difference in height, so its top edge lines up with the
			// base's top edge; both use the same 20-unit offset from the position.
			batch.draw(fillRegion, getX() - 20f, getY() - 20f + baseRegion.getRegionHeight() - fillRegion.getRegionHeight());

			// Color to 35% opaque
			batch.setColor(1, 1, 1, 0.35f);

			batch.draw(baseRegion, getX() - 20f, getY() - 20f);

			// Draw overlay
			if (showOverlay)
			{
				batch.draw(GameAssets.getInstance().progressOverlay, getX() - 20f, getY() - 20f);
			}
		}
	}

	@Override
	public void onReady()
	{
		super.onReady();

		setVisible(true);
		progress = 0f;
	}

	public float getAnchorX()
	{
		return anchorX;
	}

	public float getAnchorY()
	{
		return anchorY;
	}

	public float getProgress()
	{
		return progress;
	}

	/**
	 * Called every update while the marker's cause persists, so the marker stays shown.
	 */
	public void keepAlive()
	{
		setVisible(true);
	}

	public void notifyCallback()
	{
		callback.free(this);
	}

	public void setRegion(TextureRegion pRegion)
	{
		setRegionAndTint(pRegion, tint);
	}

	public void setRegionAndTint(TextureRegion pRegion, Color pTint)
	{
		setRegionWithOverlay(pRegion, pTint, false);
	}

	public void setRegionWithOverlay(TextureRegion pRegion, Color pTint, boolean pOverlay)
	{
		this.showOverlay = pOverlay;
		this.tint = pTint;
		this.region = pRegion;

		this.overlayRegion = GameAssets.getInstance().progressFill;

		baseRegion.setRegion(region);

		// Set fill region to new size
		fillRegion.setRegion(overlayRegion);
		// This re-crops the freshly reset fill to the stored progress, so the shown level survives
		// a change of region or tint.
		setProgress(progress);
	}

	public void setProgress(float pProgress)
	{
		if (pProgress > 1.0f)
		{
			this.progress = 1.0f;
		}
		else if (pProgress < 0.0f)
		{
			this.progress = 0.0f;
		}
		else
		{
			this.progress = pProgress;
		}

		// Crop the fill region to the current progress
		int yOffset = ((int) ((1 - this.progress) * region.getRegionHeight()));
		int newHeight = overlayRegion.getRegionHeight() - yOffset;
		fillRegion.setRegion(overlayRegion.getRegionX(),
				overlayRegion.getRegionY(),
				overlayRegion.getRegionWidth(),
				newHeight);
	}

	public void setAnchorAndTarget(float pAncX, float pAncY, float pTargetX, float pTargetY)
	{
		this.anchorX = pAncX;
		this.anchorY = pAncY;
		this.targetX = pTargetX;
		this.targetY = pTargetY;

		updateVertices();
	}

	public void setBoundsAndTarget(float pPosX, float pPosY, float pAncX, float pAncY, float pTargetX, float pTargetY)
	{
		// The position is set first, so updateVertices, which runs inside setAnchorAndTarget,
		// measures from the new position.
		setPosition(pPosX, pPosY);
		setAnchorAndTarget(pAncX, pAncY, pTargetX, pTargetY);
		updateVertices();
	}
}
