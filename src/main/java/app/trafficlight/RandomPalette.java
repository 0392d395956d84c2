/*
 * Palette that picks from a color list through pickRandomFromList; getColors returns that same
 * list, so additions to it change later picks.
 */
package app.trafficlight;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import app.game.GameMath;

public class RandomPalette extends Palette {

	private float jitterRange;
	private List colors;

	protected RandomPalette(float jitterRange, List colors) {
		super();

		this.colors = colors;
		this.jitterRange = jitterRange;
	}

	@Override
	public Color pickColor() {
		return pickRandomFromList(colors);
	}

	@Override
	public void applyTo(Color color) {
		Color raw = pickColor();
		float jitter = jitterRange;
		// The brightness delta is centred on zero: with jitterRange 0.4 and a draw of 0.25, delta
		// is 0.1 - 0.2 = -0.1.
		brightenColorInto(raw, (GameMath.nextRandomA() * jitter) - (jitter * 0.5f), color);
	}

	public List getColors() {
		return colors;
	}
}
