/*
 * Keeps 60 pre-allocated line meshes in a ring. addMark overwrites the next slot and tags it with
 * a lane and alpha 40. renderMarks draws each slot tagged with the requested lane at opacity
 * alpha/40 × 0.6. updateMarks fades every live slot by 0.5 per half unit of delta, and a tag of
 * -100 marks a slot as unused.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;

import java.util.Arrays;

/**
 * tire skid marks
 */
public class SkidMarkPool {
	
	private float timer;
	
	/**
	 * The three arrays share an index; next is the slot the following addMark overwrites.
	 */
	private final float[][] segments;
	private final int[] ids;
	private final float[] alphas;
	
	private int next;
	
	
	public SkidMarkPool() {
		segments = new float[60][];
		ids = new int[60];
		alphas = new float[60];
		
		next = 0;
		
		timer = 0;
		
		for (int i = 0; i < segments.length; i++) {
			segments[i] = MeshDrawer.newBatchBuffer();
		}
	}
	
	
	public void addMark(float x1, float y1, float x2, float y2, int lane) {
		MeshDrawer.fillLine(Color.BLACK, x1, y1, x2, y2, 2, GameAssets.getInstance().knobRegion, segments[next]);
		ids[next] = lane;
		alphas[next] = 40;
		// Wraps to 0 after slot 59, so the 61st mark replaces the first whether or not it has
		// faded.
		next = (next + 1) % ids.length;
	}
	
	/**
	 * Only the tags are reset; meshes and alphas stay until addMark overwrites them.
	 */
	public void clearMarks() {
		Arrays.fill(ids, -100);
	}
	
	/**
	 * render all active marks in given lane
	 */
	public void renderMarks(DrawContext context, int lane) {
		
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == lane) {
				// Alpha 40 gives opacity 0.6 and alpha 20 gives 0.3.
				context.getBatch().setColor(0, 0, 0, alphas[i] / 40f * 0.6f);
				MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, segments[i], GameAssets.getInstance().knobRegion);
			}
		}
	}
	
	public void updateMarks(float delta) {
		if ((timer = timer + delta) < 0.5f)
			return;
		
		// The timer restarts at 0 rather than carrying the excess, so each fade step is at least
		// 0.5 of delta apart.
		timer = 0;
		
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == -100) {
				continue;
			}
			// Starting at 40 and dropping 0.5 per step, a mark is freed after 80 steps.
			if ((alphas[i] = alphas[i] - 0.5f) <= 0) {
				ids[i] = -100;
			}
		}
	}

}
