/*
 * Holds a list of vector pairs, each drawn as a line with an icon centred on its end point.
 * Untimed pairs stay until clearPairs is called. Timed pairs start at half opacity and fade to
 * nothing over FLASH_PERIOD. setDepth counts their timers down and removes each pair once its
 * timer runs out. The vectors are stored by reference, so later changes to them show up in the
 * next draw.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

import com.badlogic.gdx.math.Vector2;

import app.ingame.MeshDrawer;

import app.assets.GameAssets;

import app.collect2.SwapRemoveList;

import app.traffic.DrawContext;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

import java.util.List;

/**
 * Draws a line for each pair of vectors with a marker at its end. Timed pairs fade out
 * and are removed when their timer runs out.
 */
public class VectorPairOverlay extends TrafficElement {
    private static final float FLASH_PERIOD = 0.4f;

    private class VectorPair {
        private Vector2 from;
        private Vector2 to;
        private boolean active = false;
        private float timer = 0;

        public VectorPair(Vector2 from, Vector2 to) {
            this.from = from;
            this.to = to;
        }
    }

    private final List<VectorPair> vectorPairs = new SwapRemoveList();

    @Override
    public void onTouchUp(DrawContext dc) {
        // Both sizes are divided by the line width, so a line width of 2 gives a 20x20 marker and
        // a line of thickness 2.
        final int size = (int) (40f / dc.getLineWidth());
        float lineSize = 4f / dc.getLineWidth();

        for (int i = 0; i < vectorPairs.size(); i++) {
            VectorPair vp = vectorPairs.get(i);

            if (vp.active) {
                // The alpha goes from 0.5 when a timed pair is added down to 0 as its timer runs
                // out; for example, with 0.2 left the alpha is 0.25.
                dc.applyStyleWithAlpha(DrawContext.clearStyle, vp.timer / FLASH_PERIOD * 0.5f);
            } else {
                dc.applyStyle(DrawContext.clearStyle);
            }

            MeshDrawer.drawLine(dc.getBatch(), vp.from.x, vp.from.y, vp.to.x, vp.to.y, lineSize, GameAssets.getInstance().knobRegion);
            dc.getBatch().draw(GameAssets.getInstance().iconRegionA, vp.to.x - size / 2f, vp.to.y - size / 2f, size, size);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    public void addPair(Vector2 from, Vector2 to) {
        // Untimed pairs are never active, so setDepth never removes them.
        vectorPairs.add(new VectorPair(from, to));
    }

    public void addTimedPair(Vector2 from, Vector2 to) {
        VectorPair vp = new VectorPair(from, to);
        vp.timer = FLASH_PERIOD;
        vp.active = true;
        vectorPairs.add(vp);
    }

    public void clearPairs() {
        vectorPairs.clear();
    }

    @Override
    public void setDepth(float delta) {
        int i = 0;
        while (i < vectorPairs.size()) {
            VectorPair vp = vectorPairs.get(i);

            if (vp.active) {
                vp.timer -= delta;

                // After removing a pair, i is not increased, so whatever the list now holds at
                // index i is checked next instead of being skipped.
                if (vp.timer <= 0) {
                    vectorPairs.remove(i);
                    continue;
                }
            }

            i++;
        }
    }

    public VectorPairOverlay() {
        super(null);
    }
}
