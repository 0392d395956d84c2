/*
 * Floating length labels: each show method measures a span, writes its length into a label at the
 * middle of that span, and records in mCalc which labels drawMain should draw. Straight and path
 * spans use one label, and curved spans use two, one for each leg between their three points.
 * Every show call also moves the two layer labels beside the start and end points, but drawMain
 * only draws them while Session.autoPlay is set. update does nothing, so labels change only when a
 * show method or hide runs.
 */
package se.nornevan.software.trafficbuilder.view.ingame.floating;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.resources.assets.Assets;

public class BuildDistanceIndicators extends EffectWorldObject {
    private static final long serialVersionUID = -6907222317308674395L;
    /**
     * Display mode read by drawMain: 0 draws nothing, 1 draws the single straight label, 2 draws
     * the two curved labels.
     */
    private int mCalc = 0;
    /**
     * The labels are built from Assets as the object is constructed, so Assets must already be
     * loaded at that point.
     */
    private final Label mStraightLabel = new Label("0", Assets.get().labelStyle);
    private final Label mCurvedLabelA = new Label("0", Assets.get().labelStyle);
    private final Label mCurvedLabelB = new Label("0", Assets.get().labelStyle);
    private final Label mLayerStartLabel = new Label("0", Assets.get().labelStyle);
    private final Label mLayerEndLabel = new Label("0", Assets.get().labelStyle);

    public BuildDistanceIndicators() {
        super(null);
        this.mStraightLabel.c(50, 50);
        this.mStraightLabel.d(1);
        this.mCurvedLabelA.c(50, 50);
        this.mCurvedLabelA.d(1);
        this.mCurvedLabelB.c(50, 50);
        this.mCurvedLabelB.d(1);
        this.mLayerStartLabel.c(50, 1);
        this.mLayerStartLabel.d(8);
        this.mLayerEndLabel.c(50, 1);
        this.mLayerEndLabel.d(8);
    }

    @Override
    public void update(float delta) { }

    public void showStraightDistance(Vector2 pIntersection, Vector2 pOldIntersection, int pStartLayer, int pEndLayer) {
        this.mCalc = 1;
        final Vector2 point = AngleUtil.midpoint(pIntersection, pOldIntersection);
        float s = AngleUtil.distance(pIntersection, pOldIntersection);

        // Text is the converted length divided by 100 and rounded: a converted length of 1250
        // gives 12.5, which rounds to 13 and is shown as "13m".
        this.mStraightLabel.a(Math.round(MathUtil.convertLength(s) / 100) + "m");
        // Shifts the midpoint back by half of the label's q() and r() values.
        this.mStraightLabel.a(point.x - (mStraightLabel.q() / 2), point.y - (mStraightLabel.r() / 2));

        updateLayerLabels(pIntersection, pOldIntersection, pStartLayer, pEndLayer);
    }

    public void showCurvedDistance(Vector2 pPoint1, Vector2 pPoint2, Vector2 pPoint3, int pStartLayer, int pEndLayer) {
        this.mCalc = 2;
        // Each leg gets its own label at that leg's midpoint: pPoint1 to pPoint2 here, and pPoint2
        // to pPoint3 below.
        final Vector2 point1 = AngleUtil.midpoint(pPoint1, pPoint2);
        float s1 = AngleUtil.distance(pPoint1, pPoint2);

        this.mCurvedLabelA.a(Math.round(MathUtil.convertLength(s1) / 100) + "m");
        this.mCurvedLabelA.a(point1.x - (mCurvedLabelA.q() / 2), point1.y - (mCurvedLabelA.r() / 2));

        final Vector2 point2 = AngleUtil.midpoint(pPoint2, pPoint3);
        float s2 = AngleUtil.distance(pPoint2, pPoint3);

        this.mCurvedLabelB.a(Math.round(MathUtil.convertLength(s2) / 100) + "m");
        this.mCurvedLabelB.a(point2.x - (mCurvedLabelB.q() / 2), point2.y - (mCurvedLabelB.r() / 2));

        // The layer labels go on the outer points, so the middle point pPoint2 gets none.
        updateLayerLabels(pPoint1, pPoint3, pStartLayer, pEndLayer);
    }

    public void showPathDistance(
            final Vector2 pA,
            final Vector2 pB,
            final int pStartLayer,
            final int pEndLayer,
            final PathSegment pPathSegment) {
        // Reuses mode 1 and the straight label, but the text comes from the segment's own length
        // instead of the straight distance from pA to pB; the label still sits at the midpoint of
        // pA and pB.
        mCalc = 1;
        final Vector2 point = AngleUtil.midpoint(pA, pB);
        float s = pPathSegment.getLength();

        this.mStraightLabel.a(Math.round(MathUtil.convertLength(s) / 100) + "m");
        this.mStraightLabel.a(point.x - (mStraightLabel.q() / 2), point.y - (mStraightLabel.r() / 2));

        updateLayerLabels(pA, pB, pStartLayer, pEndLayer);
    }

    private void updateLayerLabels(final Vector2 pPointA, final Vector2 pPointB, int pStartLayer, int pEndLayer) {
        this.mLayerStartLabel.a(String.valueOf(pStartLayer));
        // Placed 7 units further along x than the point, at the same y.
        this.mLayerStartLabel.a(pPointA.x + 7, pPointA.y);

        this.mLayerEndLabel.a(String.valueOf(pEndLayer));
        this.mLayerEndLabel.a(pPointB.x + 7, pPointB.y);
    }

    /**
     * Only the mode is cleared; label texts and positions stay until the next show call.
     */
    public void hide() {
        mCalc = 0;
    }

    @Override
    public void drawMain(RenderContext pContext) {
        // Any other mCalc value, including 0 after hide, matches no case and draws nothing.
        switch (this.mCalc) {
            case 1: {
                this.mStraightLabel.a(pContext.getBatch(), 1);
                // Layer numbers appear only while Session.autoPlay is set.
                if (Session.autoPlay) {
                    this.mLayerStartLabel.a(pContext.getBatch(), 1);
                    this.mLayerEndLabel.a(pContext.getBatch(), 1);
                }
                break;
            }
            case 2: {
                this.mCurvedLabelA.a(pContext.getBatch(), 1);
                this.mCurvedLabelB.a(pContext.getBatch(), 1);
                if (Session.autoPlay) {
                    this.mLayerStartLabel.a(pContext.getBatch(), 1);
                    this.mLayerEndLabel.a(pContext.getBatch(), 1);
                }
                break;
            }
        }
    }

    @Override
    public void setPlaying(boolean pPlaying) { }

    @Override public void checkOnScreen(float pX, float pY, float pW, float pH) { } /* do nothing */
}
