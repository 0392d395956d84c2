/*
 * Animates an ExpandablePanel opening or closing: for duration seconds it scales the panel's
 * height between header only and header plus full content, makes the panel's parent restack every
 * frame, and draws a translucent fill of the current content height. The content stays hidden
 * while it runs and is shown again only when an expansion finishes.
 */
package app.ui.panel;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.GameAssets;

public class SectionAnimator extends Table {
  private final float duration;

  private ExpandablePanel panel;
  private Image fill;
  private boolean expanding;

  // state
  private boolean running = false;
  private float elapsed;

  public SectionAnimator(float duration) {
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

    if (running) {
      elapsed += delta;

      // Progress is taken before elapsed is capped, so the last frame can exceed 1.
      float progress = elapsed / duration;
      if (elapsed > duration) {
        elapsed = duration;
        running = false;
      }

      if (!expanding) {
        progress = 1 - progress;
      }

      // Clamps the overshoot; with duration 0.16 and elapsed 0.2, progress 1.25 becomes 1 when
      // expanding, and -0.25 becomes 0 when collapsing.
      if (progress < 0) {
        progress = 0;
      }
      else if (progress > 1) {
        progress = 1;
      }

      // With content 100, header 50 and progress 0.5, the panel becomes 100 high.
      panel.setHeight((panel.getContentHeight() * progress) + panel.getHeaderHeight());
      panel.notifyParent();

      fill.setSize(panel.getWidth(), panel.getContentHeight() * progress);
      fill.setPosition(0, panel.getHeaderHeight());

      if (!running) {
        setVisible(false);
        // After a collapse the content stays hidden.
        if (expanding) {
          panel.getContent().setVisible(true);
        }
      }
    }
  }

  /**
   * Both directions start with the content hidden; state true means expanding.
   */
  public void start(ExpandablePanel panel, boolean state) {
    elapsed = 0;
    this.panel = panel;
    this.expanding = state;
    running = true;

    if (state) {
      fill.setSize(panel.getWidth(), 0f);
    }
    else {
      fill.setSize(panel.getWidth(), panel.getContentHeight());
    }

    fill.setPosition(0f, panel.getHeaderHeight());

    panel.getContent().setVisible(false);
    setVisible(true);
  }

}
