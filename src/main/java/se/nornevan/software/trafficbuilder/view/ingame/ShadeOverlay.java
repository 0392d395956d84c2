/*
 * Darkens the stage outside the model's viewport with four copies of one region tinted black at
 * the given alpha. Each draw projects the viewport corners to stage coordinates. It draws the left
 * and right strips at full height and the bottom and top strips only between them, so no corner is
 * shaded twice. A strip is skipped when nothing of the overlay lies on its side. draw does not
 * call super, so the four images appear only through these explicit draws.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.ingame.ViewTransform;
import app.traffic.TrafficModel;
import app.ui.ReactiveTable;

public class ShadeOverlay extends ReactiveTable {

  private final TrafficModel game;
  private final ViewTransform projection;
  private final Color shadeColor;

  private final Image leftShade;
  private final Image rightShade;
  private final Image bottomShade;
  private final Image topShade;

  public ShadeOverlay(TrafficModel game, ViewTransform projection, float alpha) {

    // Layout is off because draw positions and sizes the strips itself.
    setLayoutEnabled(false);

    this.game = game;
    this.projection = projection;

    // One Color instance tints all four images and the batch.
    this.shadeColor = new Color(0, 0, 0, alpha);

    leftShade = new Image(GameAssets.getInstance().knobRegion);
    leftShade.setColor(shadeColor);
    addActor(leftShade);

    rightShade = new Image(GameAssets.getInstance().knobRegion);
    rightShade.setColor(shadeColor);
    addActor(rightShade);

    bottomShade = new Image(GameAssets.getInstance().knobRegion);
    bottomShade.setColor(shadeColor);
    addActor(bottomShade);

    topShade = new Image(GameAssets.getInstance().knobRegion);
    topShade.setColor(shadeColor);
    addActor(topShade);

    markReady();
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    if (isVisible()) {

      batch.setColor(shadeColor);

      Vector2 min = game.getViewport().getTopLeft();
      Vector2 max = game.getViewport().getBottomRight();



      // The top-left corner gives the left and bottom edges and the bottom-right corner gives the
      // right and top edges, as in AbstractMapView's clamp.
      float leftX = projection.toStageXFlipped(min.x, min.y);
      float rightX = projection.toStageXFlipped(max.x, max.y);
      float bottomY = projection.toStageYFlipped(min.x, min.y);
      float topY = projection.toStageYFlipped(max.x, max.y);


      if (leftX > 0) {
        leftShade.setPosition(0, 0);
        leftShade.setSize(leftX, getHeight());
        leftShade.draw(batch, parentAlpha);
      }
      // Each strip is made untouchable every frame, whether or not it was drawn.
      leftShade.setTouchable(Touchable.disabled);

      if (rightX < getWidth()) {
        rightShade.setPosition(rightX, 0);
        rightShade.setSize(getWidth() - rightX, getHeight());
        rightShade.draw(batch, parentAlpha);
      }
      rightShade.setTouchable(Touchable.disabled);

      // The horizontal span is clamped to the overlay; e.g. leftX -50, rightX 900, width 800 gives
      // a span from 0 to 800.
      float innerLeft = Math.max(0, leftX);
      float innerRight = Math.min(getWidth(), rightX);

      if (bottomY > 0) {
        bottomShade.setPosition(innerLeft, 0);
        bottomShade.setSize(innerRight - innerLeft, bottomY);
        bottomShade.draw(batch, parentAlpha);
      }
      bottomShade.setTouchable(Touchable.disabled);

      if (topY < getHeight()){
        topShade.setPosition(innerLeft, topY);
        topShade.setSize(innerRight - innerLeft, getHeight() - topY);
        topShade.draw(batch, parentAlpha);
      }
      topShade.setTouchable(Touchable.disabled);

    }
  }

}
