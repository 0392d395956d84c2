/*
 * Overlay that hides a target actor and, over duration seconds, plays a translucent black bar that
 * widens (fade in) or narrows (fade out) from the centre while following the target's position.
 * start sets up and shows the overlay; act advances it each frame; finish hides it again and shows
 * the target only after a fade-in.
 */
package app.ui.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.GameAssets;

public class FlashEffect extends Table {
  private final float duration;
  private Actor fill;
  private Actor target;

  // state
  private boolean active = false;
  private boolean fadeIn;
  private float elapsed = 0f;

  public FlashEffect() {
    this(0.16f);
  }

  public FlashEffect(float duration) {
    setLayoutEnabled(false);

    this.duration = duration;

    fill = new Image(GameAssets.getInstance().knobRegion);
    fill.setColor(GameAssets.blackTranslucent);
    add(fill);

    setVisible(false);
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    if (active) {
      // Tracks the target every frame so the overlay stays on it if it moves.
      setPosition(target.getX(), target.getY());

      elapsed += delta;

      if (elapsed >= duration) {
        elapsed = duration;
        finish();
      }
      else {
        // Width and alpha share one progress; with duration 0.16 and elapsed 0.04, a fade-in draws
        // 25% width at 25% alpha and a fade-out draws 75%.
        float progress = fadeIn ? (elapsed / duration) : 1 - (elapsed / duration);

        fill.setSize(target.getWidth() * progress, target.getHeight());
        // Centres the fill inside the overlay, so it grows and shrinks from the middle.
        fill.setPosition((getWidth() - fill.getWidth()) / 2, (getHeight() - fill.getHeight()) / 2);

        fill.setColor(GameAssets.blackTranslucent.r, GameAssets.blackTranslucent.g, GameAssets.blackTranslucent.b, GameAssets.blackTranslucent.a * progress);
      }
    }
  }


  /**
   * Nothing happens in act until start is called, since target is null before then.
   */
  public void start(Actor target, boolean fadeIn) {
    this.fadeIn = fadeIn;
    this.target = target;

    setSize(target.getWidth(), this.target.getHeight());

    active = true;
    elapsed = 0;

    if (fadeIn) {
      fill.setSize(0, 0);
    }
    else {
      fill.setSize(this.target.getWidth(), this.target.getHeight());
    }

    // The target is hidden for the whole effect, whichever direction it runs.
    this.target.setVisible(false);
    setPosition(this.target.getX(), this.target.getY());

    setVisible(true);
  }

  private void finish() {
    active = false;
    // After a fade-out the target stays hidden.
    if (fadeIn) {
      target.setVisible(true);
    }
    setVisible(false);
  }
}
