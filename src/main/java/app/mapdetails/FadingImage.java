/*
 * Shows a faint placeholder knob until a real region arrives, then fades that region in over half
 * a second. showRegion starts the fade, act advances it each frame, and reset returns to the
 * placeholder; the two fields carry the fade state between them.
 */
package app.mapdetails;

import app.assets.GameAssets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class FadingImage extends Image {

  private boolean fading;
  private float fadeTime;

  public FadingImage() {
    super(GameAssets.getInstance().knobRegion);

    fadeTime = 0;
    fading = false;

    setColor(1, 1, 1, 0.2f);
    setSize(100, 100);
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    if (this.fading) {
      this.fadeTime += delta;

      if (this.fadeTime >= 0.5f) {
        this.fadeTime = 0.5f;
        this.fading = false;
      }

      // Alpha is elapsed time over the 0.5 s duration, so 0.25 s gives 0.5; the clamp above makes
      // the last frame fully opaque.
      setColor(1, 1, 1, this.fadeTime / 0.5f);
    }
  }

  public void reset() {
    setDrawable(new TextureRegionDrawable(GameAssets.getInstance().knobRegion));
    setColor(1, 1, 1, 0.2f);
    this.fading = false;
    this.fadeTime = 0;
  }

  public void showRegion(TextureRegion region) {
    setDrawable(new TextureRegionDrawable(region));
    setSize(100, 100);
    setColor(1, 1, 1, 0.0f);

    setVisible(true);

    this.fadeTime = 0;
    this.fading = true;
  }
}
