/*
 * Draws a path background in dark gray, with the line vertices shown twice: once shifted by the
 * track width and once by a fixed 17.
 */
package app.pathview;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class ArrowPathRenderer extends PathRenderer {

  public ArrowPathRenderer(PathNode node) {
    super(node);
  }

  @Override
  public void drawBackground(DrawContext ctx, int trackWidth) {
    // The style is applied once before both draws, so the two copies share it; the base class
    // applies none.
    ctx.applyStyle(DrawContext.darkGrayStyle);

    final TextureRegion round = GameAssets.getInstance().lineRegion;

    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0, -trackWidth, getLineVertices(), round);
    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0, -17, getLineVertices(), round);
  }

}
