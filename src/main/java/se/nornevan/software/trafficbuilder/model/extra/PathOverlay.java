/*
 * Collects segments as blue lines of width 4 in flipped stage coordinates and draws the first
 * mVertIndex of them with the knob texture when onTouchUp runs. clear only rewinds the count, so
 * later segments reuse the buffers already in the list.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.ingame.ViewTransform;
import app.traffic.DrawContext;

public class PathOverlay extends TrafficElement {
    private static final long serialVersionUID = -2638846454983005250L;
    private final ViewTransform mPosTranslator;
    /**
     * Grows on demand and never shrinks; entries at or past mVertIndex hold old data and are not
     * drawn.
     */
    private final List<float[]> mVertList = new ArrayList<>();
    private int mVertIndex = 0;

    public PathOverlay(ViewTransform posTranslator) {
        super(null);
        mPosTranslator = posTranslator;
    }

    @Override
    public void onTouchUp(DrawContext drawContext) {
        drawContext.applyStyle(DrawContext.clearStyle);
        for (int i = 0; i < mVertIndex; i++) {
            MeshDrawer.drawVerticesShifted(drawContext.getBatch(), 0f, 0f, mVertList.get(i), GameAssets.getInstance().knobRegion);
        }
    }

    /**
     * Does nothing, as do setDepth and setPlaying.
     */
    @Override
    public void updateOnScreen(float l, float b, float r, float t) {
    }

    public void addSegment(Vector2 a, Vector2 b) {
        // Allocates a buffer only once the count reaches the list size. Example: after three
        // segments and a clear, the next three reuse buffers 0 to 2 and a fourth adds a new one.
        while (mVertIndex >= mVertList.size()) {
            mVertList.add(MeshDrawer.newBatchBuffer());
        }

        float[] v = mVertList.get(mVertIndex);
        MeshDrawer.fillLine(Color.BLUE,
                mPosTranslator.toStageXFlipped(a.x, a.y),
                mPosTranslator.toStageYFlipped(a.x, a.y),
                mPosTranslator.toStageXFlipped(b.x, b.y),
                mPosTranslator.toStageYFlipped(b.x, b.y),
                4f, GameAssets.getInstance().knobRegion, v);
        mVertIndex++;
    }

    public void clear() {
        mVertIndex = 0;
    }

    @Override
    public void setDepth(float depthIndex) {
    }

    @Override
    public void setPlaying(boolean isPlaying) {
    }
}
