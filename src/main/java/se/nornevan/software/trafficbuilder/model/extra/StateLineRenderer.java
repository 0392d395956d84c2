/*
 * Draws colored line segments from a reusable pool of vertex arrays. addLine converts both points
 * to screen coordinates through the PosTranslator and fills the next array, growing the list only
 * when every existing array is in use. clear just resets the count so the arrays are reused, and
 * drawMain draws the first mVertIndex arrays in sprite mode. It has no effect type, and scale,
 * play and on-screen updates are ignored.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.view.graphics.MeshUtil;
import se.nornevan.software.trafficbuilder.view.graphics.PosTranslator;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

/**
 * For fast drawing of colored lines to show the state of the level
 */
public class StateLineRenderer extends EffectWorldObject {
    private static final long serialVersionUID = -2638846454983005250L;
    private final List<float[]> mVertList = new ArrayList<float[]>();
    /**
     * Number of lines in use; arrays past it are kept for reuse but not drawn.
     */
    private int mVertIndex = 0;
    private final PosTranslator mPosTranslator;

    public StateLineRenderer(final PosTranslator posTranslator) {
        super(null);
        mPosTranslator = posTranslator;
    }

    @Override
    public void setScale(final float scale) {
        // NOP
    }

    @Override
    public void setPlaying(final boolean flag) {
        // NOP
    }

    @Override
    public void checkOnScreen(final float x, final float y, final float w, final float h) {
        // NOP
    }


    @Override
    public void drawMain(final RenderContext context) {
        context.setMode(RenderContext.SPRITE_MODE);
        for (int i = 0; i < mVertIndex; i++) {
            MeshUtil.draw(context.getBatch(), 0, 0, mVertList.get(i), Assets.getInstance().lineRegion);
        }
    }

    public void addLine(final Vector2 point, final Vector2 point2) {
        // First up, check that we've got enough line segments
        while (mVertIndex >= mVertList.size()) {
            mVertList.add(MeshUtil.createLine());
        }
        final float[] lineVerts = mVertList.get(mVertIndex);
        // Add the segment
        MeshUtil.setLine(Color.BLUE,
                mPosTranslator.toScreenX(point.x, point.y),
                mPosTranslator.toScreenY(point.x, point.y),
                mPosTranslator.toScreenX(point2.x, point2.y),
                mPosTranslator.toScreenY(point2.x, point2.y),
                4, Assets.getInstance().lineRegion, lineVerts);
        mVertIndex++;
    }

    public void clear() {
        // Keeps the arrays, so refilling up to the same count allocates nothing.
        mVertIndex = 0;
    }

}
