/*
 * Shows distance labels and layer labels for a segment. showStraight, showCurved and
 * showStraightAt set the label texts and positions and record which mode is active, hide clears
 * the mode, and onTouchUp draws the labels of that mode onto the context's batch. The straight
 * mode shows one distance label, and the curved mode shows one label per leg through the control
 * point. Both modes add the start and end layer numbers when GameSettings.isShadowsEnabled is set.
 */
package app.ui.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * An overlay that shows distance labels and layer labels.
 */
public class DistanceOverlay extends TrafficElement
{
	private static final long serialVersionUID = -6907222317308674395L;

	/** Pre alloc */
	private static final Vector2 scratch = new Vector2();

	/**
	 * Display mode: 0 draws nothing, 1 draws the straight label and 2 draws the two curved labels;
	 * onTouchUp ignores any other value.
	 */
	private int mCalc = 0;

	private final Label mStraightLabel = new Label("0", GameAssets.getInstance().labelFull);

	private final Label mCurvedLabelA = new Label("0", GameAssets.getInstance().labelFull);

	private final Label mCurvedLabelB = new Label("0", GameAssets.getInstance().labelFull);

	// Layer labels
	private final Label mLayerStartLabel = new Label("0", GameAssets.getInstance().labelFull);

	private final Label mLayerEndLabel = new Label("0", GameAssets.getInstance().labelFull);

	public DistanceOverlay()
	{
		super(null);

		mStraightLabel.setSize(50, 50);
		mStraightLabel.setAlignment(Align.center);

		mCurvedLabelA.setSize(50, 50);
		mCurvedLabelA.setAlignment(Align.center);

		mCurvedLabelB.setSize(50, 50);
		mCurvedLabelB.setAlignment(Align.center);

		mLayerStartLabel.setSize(50, 1);
		mLayerStartLabel.setAlignment(Align.left);

		mLayerEndLabel.setSize(50, 1);
		mLayerEndLabel.setAlignment(Align.left);
	}


	@Override
	public void setPlaying(boolean pYes)
	{
		// Ignore
	}

	@Override
	public void updateOnScreen(float pWX, float pWY, float pW2X, float pW2Y)
	{
		// Ignore
	}

	private void updateLayerLabels(Vector2 pFromPoint, Vector2 pToPoint, int pFromLayer, int pToLayer)
	{
		mLayerStartLabel.setText(String.valueOf(pFromLayer));
		// Each layer label is shifted 7 units right of its endpoint, so the number starts just
		// beside the point.
		mLayerStartLabel.setPosition(pFromPoint.x + 7, pFromPoint.y);

		mLayerEndLabel.setText(String.valueOf(pToLayer));
		mLayerEndLabel.setPosition(pToPoint.x + 7, pToPoint.y);
	}

	@Override
	public void onTouchUp(DrawContext pDrawContext)
	{
		switch (mCalc)
		{
			case 1:
				mStraightLabel.draw(pDrawContext.getBatch(), 1.0f);

				// Layer labels are drawn only while shadows are enabled, but the show methods
				// update their text and positions either way.
				if (GameSettings.isShadowsEnabled)
				{
					mLayerStartLabel.draw(pDrawContext.getBatch(), 1.0f);
					mLayerEndLabel.draw(pDrawContext.getBatch(), 1.0f);
				}
				break;

			case 2:
				mCurvedLabelA.draw(pDrawContext.getBatch(), 1.0f);
				mCurvedLabelB.draw(pDrawContext.getBatch(), 1.0f);

				if (GameSettings.isShadowsEnabled)
				{
					mLayerStartLabel.draw(pDrawContext.getBatch(), 1.0f);
					mLayerEndLabel.draw(pDrawContext.getBatch(), 1.0f);
				}
				break;
		}
	}

	@Override
	public void setDepth(float pDepth)
	{
		// Ignore
	}

	public void showStraight(Vector2 pFromPoint, Vector2 pToPoint, int pFromLayer, int pToLayer, PathElement pPathElement)
	{
		this.mCalc = 1;

		// lMid is used right away because every later midpointInto call is handed the same shared
		// static scratch vector.
		Vector2 lMid = GeometryUtils.midpointInto(pFromPoint, pToPoint, scratch);
		float lLength = pPathElement.getLength();
		// Example: if GameMath.internalScaleUp returns 12345 for the length, dividing by 100.0
		// gives 123.45, which rounds to 123 and displays as "123m".
		String lValue = String.valueOf(Math.round(GameMath.internalScaleUp(lLength) / 100.0));

		mStraightLabel.setText(lValue + "m");
		// This centres the 50 by 50 label on the midpoint: a midpoint at (100, 200) puts the
		// label's corner at (75, 175).
		mStraightLabel.setPosition(lMid.x - (mStraightLabel.getWidth() / 2), lMid.y - (mStraightLabel.getHeight() / 2));

		// Layers
		updateLayerLabels(pFromPoint, pToPoint, pFromLayer, pToLayer);
	}

	public void showCurved(Vector2 pStart, Vector2 pCP, Vector2 pEnd, int pFromLayer, int pToLayer)
	{
		this.mCalc = 2;

		// Start-CP
		Vector2 lMid = GeometryUtils.midpointInto(pStart, pCP, scratch);
		// This measures the straight leg from the start to the control point, not the length along
		// the curve.
		float lLength = GeometryUtils.distance(pStart, pCP);
		String lValue = String.valueOf(Math.round(GameMath.internalScaleUp(lLength) / 100.0));

		mCurvedLabelA.setText(lValue + "m");
		mCurvedLabelA.setPosition(lMid.x - (mCurvedLabelA.getWidth() / 2), lMid.y - (mCurvedLabelA.getHeight() / 2));

		// CP-End
		lMid = GeometryUtils.midpointInto(pCP, pEnd, scratch);
		lLength = GeometryUtils.distance(pCP, pEnd);
		lValue = String.valueOf(Math.round(GameMath.internalScaleUp(lLength) / 100.0));

		mCurvedLabelB.setText(lValue + "m");
		mCurvedLabelB.setPosition(lMid.x - (mCurvedLabelB.getWidth() / 2), lMid.y - (mCurvedLabelB.getHeight() / 2));

		// Layers
		updateLayerLabels(pStart, pEnd, pFromLayer, pToLayer);
	}

	public void hide()
	{
		this.mCalc = 0;
	}

	/**
	 * Unlike showStraight, the label goes at the caller's point (pPX, pPY), and its text comes
	 * from the distance between the endpoints rather than from a path element's length.
	 */
	public void showStraightAt(Vector2 pStart, Vector2 pEnd, float pPX, float pPY, int pFromLayer, int pToLayer)
	{
		this.mCalc = 1;

		float lLength = GeometryUtils.distance(pStart, pEnd);
		String lValue = String.valueOf(Math.round(GameMath.internalScaleUp(lLength) / 100.0));

		mStraightLabel.setText(lValue + "m");
		mStraightLabel.setPosition(pPX - (mStraightLabel.getWidth() / 2), pPY - (mStraightLabel.getHeight() / 2));

		// Layers
		updateLayerLabels(pStart, pEnd, pFromLayer, pToLayer);
	}
}
