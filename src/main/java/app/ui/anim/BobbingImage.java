/*
 * Image that bobs above the y given to setPosition in a triangle wave: act flips the direction
 * every half period, and draw turns the elapsed time into an offset from baseY and rewrites Y each
 * frame.
 */
package app.ui.anim;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BobbingImage extends Image {
  private float amplitude;
  private float elapsed;
  private float halfPeriod;
  private boolean rising;
  private float baseY = 0;

  public BobbingImage(TextureRegion region, float period) {
    super(region);

    amplitude = 20;
    rising = true;
    elapsed = 0;

    setPeriod(period);
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    elapsed += delta;
    if (elapsed >= halfPeriod) {
      // Subtracting keeps the leftover time, so the turnaround does not drift with frame length.
      elapsed -= halfPeriod;
      rising = !rising;
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {

    float offset;
    if (rising) {
      float progress = elapsed / halfPeriod;
      offset = progress * amplitude;
    }
    else {
      // Falling mirrors rising; with period 2 (halfPeriod 1) and elapsed 0.25, progress is 0.75
      // and the offset is 0.75 * 20 = 15.
      float progress = (halfPeriod - elapsed) / halfPeriod;
      offset = progress * amplitude;
    }

    setY(baseY + offset);

    super.draw(batch, parentAlpha);
  }

  public void setPeriod(float period) {
    halfPeriod = period / 2f;
  }

  @Override
  public void setPosition(float x, float y) {
    super.setPosition(x, y);
    // Keeps y as the rest height, because draw overwrites Y every frame with baseY plus the
    // offset.
    baseY = y;
  }
}
