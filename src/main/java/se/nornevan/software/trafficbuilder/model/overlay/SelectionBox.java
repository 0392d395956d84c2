/*
 * Keeps a rectangle that stays aligned to the axes, made from four draggable corner points. Moving
 * one corner and calling its reset copies that corner's coordinates to its two neighbours. Every
 * change notifies the listener and rebuilds four edge vertex buffers, which onTouchUp then draws.
 * The box's own reset moves all four corners by however far x and y have changed since the last
 * reset.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import app.ingame.MeshDrawer;

import app.assets.GameAssets;

import app.traffic.DrawContext;

import app.trafficlight.MapEntity;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

import se.nornevan.software.trafficbuilder.model.extra.impl.CornerOwnedPoint;

/**
 * An object that marks an area.
 */
public class SelectionBox extends TrafficElement {
    private static final long serialVersionUID = -5620941371872365554L;

    private static final Color COLOR = Color.RED;

    public abstract static class ChangeListener {
        public abstract void onChanged();
    }

    private ChangeListener mListener;

    private float mOldX;

    private float mOldY;

    /**
     * The four corner resets make up a ring: each copies its y to the corner across the same
     * horizontal edge and its x to the corner across the same vertical edge. This keeps the shape
     * a rectangle after any single corner moves.
     */
    private final CornerOwnedPoint mCornerTL = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return SelectionBox.this;
        }

        @Override
        public void reset() {
            mCornerTR.y = this.y;
            mCornerBL.x = this.x;
            notifyChanged();
        }
    };

    private final CornerOwnedPoint mCornerTR = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return SelectionBox.this;
        }

        @Override
        public void reset() {
            mCornerTL.y = this.y;
            mCornerBR.x = this.x;
            notifyChanged();
        }
    };

    private final CornerOwnedPoint mCornerBR = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return SelectionBox.this;
        }

        @Override
        public void reset() {
            mCornerBL.y = this.y;
            mCornerTR.x = this.x;
            notifyChanged();
        }
    };

    private final CornerOwnedPoint mCornerBL = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return SelectionBox.this;
        }

        @Override
        public void reset() {
            mCornerBR.y = this.y;
            mCornerTL.x = this.x;
            notifyChanged();
        }
    };

    /**
     * Starts from BR and switches to any corner whose x and y are both at least as large as the
     * current pick. For the default square (-100..100), BR stays the result, because no other
     * corner beats it on both axes.
     */
    public CornerOwnedPoint findMaxCorner() {
        CornerOwnedPoint maxPoint = mCornerBR;

        if (mCornerBL.x >= maxPoint.x && mCornerBL.y >= maxPoint.y) {
            maxPoint = mCornerBL;
        }

        if (mCornerTL.x >= maxPoint.x && mCornerTL.y >= maxPoint.y) {
            maxPoint = mCornerTL;
        }

        if (mCornerTR.x >= maxPoint.x && mCornerTR.y >= maxPoint.y) {
            maxPoint = mCornerTR;
        }

        return maxPoint;
    }

    /**
     * Mirrors findMaxCorner: it starts from TL and switches to any corner that is no larger on
     * both axes. For the default square, TL is returned.
     */
    public CornerOwnedPoint findMinCorner() {
        CornerOwnedPoint minPoint = mCornerTL;

        if (mCornerBL.x <= minPoint.x && mCornerBL.y <= minPoint.y) {
            minPoint = mCornerBL;
        }

        if (mCornerBR.x <= minPoint.x && mCornerBR.y <= minPoint.y) {
            minPoint = mCornerBR;
        }

        if (mCornerTR.x <= minPoint.x && mCornerTR.y <= minPoint.y) {
            minPoint = mCornerTR;
        }

        return minPoint;
    }

    /**
     * This field is declared after the four corners, so its initializer sees them already built.
     * Declared earlier, it would hold nulls.
     */
    private final MapEntity[] mCorners = new CornerOwnedPoint[]{mCornerTL, mCornerTR, mCornerBR, mCornerBL};

    /**
     * Each buffer holds the vertices of one edge: TL-TR, TR-BR, BR-BL and BL-TL. updateEdges fills
     * them and onTouchUp draws them.
     */
    private final float[] mVerts1 = MeshDrawer.newBatchBuffer();

    private final float[] mVerts2 = MeshDrawer.newBatchBuffer();

    private final float[] mVerts3 = MeshDrawer.newBatchBuffer();

    private final float[] mVerts4 = MeshDrawer.newBatchBuffer();

    public void setListener(ChangeListener listener) {
        mListener = listener;
    }

    /**
     * A null listener is allowed. The edges are still rebuilt, so the drawn box never lags behind
     * the corners.
     */
    private void notifyChanged() {
        if (mListener != null) {
            mListener.onChanged();
        }

        updateEdges();
    }

    private void updateEdges() {
        final Color color = COLOR;
        final float lineWidth = 2f;

        // Edges
        MeshDrawer.fillLine(color, mCornerTL.x, mCornerTL.y, mCornerTR.x, mCornerTR.y, lineWidth, GameAssets.getInstance().lineRegion, mVerts1);
        MeshDrawer.fillLine(color, mCornerTR.x, mCornerTR.y, mCornerBR.x, mCornerBR.y, lineWidth, GameAssets.getInstance().lineRegion, mVerts2);
        MeshDrawer.fillLine(color, mCornerBR.x, mCornerBR.y, mCornerBL.x, mCornerBL.y, lineWidth, GameAssets.getInstance().lineRegion, mVerts3);
        MeshDrawer.fillLine(color, mCornerBL.x, mCornerBL.y, mCornerTL.x, mCornerTL.y, lineWidth, GameAssets.getInstance().lineRegion, mVerts4);
    }

    @Override
    public boolean isOnScreen() {
        return true;
    }

    @Override
    public void onTouchUp(DrawContext dc) {
        // Draw the four edges of the box
        dc.getBatch().setColor(COLOR);
        MeshDrawer.drawVerticesTexture(dc.getBatch(), mVerts1, GameAssets.getInstance().lineRegion);
        MeshDrawer.drawVerticesTexture(dc.getBatch(), mVerts2, GameAssets.getInstance().lineRegion);
        MeshDrawer.drawVerticesTexture(dc.getBatch(), mVerts3, GameAssets.getInstance().lineRegion);
        MeshDrawer.drawVerticesTexture(dc.getBatch(), mVerts4, GameAssets.getInstance().lineRegion);
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public boolean acceptsLayer(int layer) {
        return true;
    }

    @Override
    public void setDepth(float delta) {
    }

    /**
     * Resetting to the default square first means the two reset calls leave all four corners
     * consistent. Example: topLeft (0,0) with bottomRight (10,20) gives TL (0,0), TR (100,0) and
     * BL (0,100). BR's reset then sets BL.y to 20 and TR.x to 10, giving TR (10,0) and BL (0,20).
     */
    public void setCorners(Vector2 topLeft, Vector2 bottomRight) {
        // Start from the default square
        mCornerTL.set(-100, -100);
        mCornerTR.set(100, -100);
        mCornerBR.set(100, 100);
        mCornerBL.set(-100, 100);

        mCornerTL.set(topLeft);
        mCornerTL.reset();

        mCornerBR.set(bottomRight);
        mCornerBR.reset();
    }

    @Override
    public void reset() {
        super.reset();

        // Moves the corners by how far x and y have changed since the last reset, not to absolute
        // positions, so corner edits made in the meantime are kept.
        float diffX = x - mOldX;
        float diffY = y - mOldY;

        for (int i = 0; i < mCorners.length; i++) {
            mCorners[i].nudge(diffX, diffY);
        }

        // Storing the current position here makes the next reset move the corners only by later
        // movement.
        mOldX = x;
        mOldY = y;

        updateEdges();
    }

    public SelectionBox() {
        super(null);
        setEditorPoints(mCornerTL, mCornerTR, mCornerBR, mCornerBL);

        // Start from the default square
        mCornerTL.set(-100, -100);
        mCornerTR.set(100, -100);
        mCornerBR.set(100, 100);
        mCornerBL.set(-100, 100);

        // The constructor ends with reset to build the first edge buffers and to store the
        // starting position that later moves are measured from.
        reset();
    }
}
