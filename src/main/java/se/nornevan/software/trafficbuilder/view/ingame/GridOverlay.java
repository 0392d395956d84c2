/*
 * Draws faint grid lines over the board while snapping is on and the board's scale is positive.
 * Start points come from snapping the board coordinate under the stage origin (or one scaled tile
 * outside it) and projecting it back to stage coordinates. Lines then step by tile size times
 * scale until they pass the overlay edge. When isIsometric is true it draws vertical and
 * horizontal lines at tile-width spacing; otherwise it draws two families of 45-degree lines at
 * tile-height spacing, rising and falling.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;

public class GridOverlay extends Table {

    private final BoardActor map;

    public GridOverlay(BoardActor map) {
        this.map = map;
    }

    @Override
    public void draw(Batch batch, float v) {

        // A positive scale keeps the step above zero, so the open-ended loops below reach the edge
        // and end.
        if (map.isSnapEnabled() && map.getScaleX() > 0) {

            // The tint stays set on the batch after drawing.
            batch.setColor(0, 0, 0, 0.14f);

            if (map.isIsometric()) {
                float x1 = map.snapX(map.getProjector().toLocalX(0));
                float y1 = map.snapY(map.getProjector().toLocalY(0));

                float startX = Math.round(map.getProjector().toStageX(x1));
                float startY = Math.round(map.getProjector().toStageY(y1));

                for (int x = 0; ; ++x) {
                    // E.g. startX 12, tile 32, scale 1.5 puts lines at 12, 60, 108 and so on,
                    // until one exceeds the width.
                    float xPos = Math.round(startX + x * map.getTileWidth() * map.getScaleX());
                    if (xPos > getWidth()) {
                        break;
                    }
                    batch.draw(GameAssets.getInstance().gridRegion, xPos, 0, 1, getHeight());
                }

                for (int y = 0; ; ++y) {
                    float yPos = Math.round(startY + y * map.getTileWidth() * map.getScaleY());
                    if (yPos > getHeight()) {
                        break;
                    }
                    batch.draw(GameAssets.getInstance().gridRegion, 0, yPos, getWidth(), 1);
                }

            } else {

                // Snapping starts one scaled tile outside the stage origin, so the diagonal
                // families begin off-screen and cover the corner.
                float x1 = map.snapX(map.getProjector().toLocalX(-map.getTileHeight() * map.getScaleX()));
                float y1 = map.snapY(map.getProjector().toLocalY(-map.getTileHeight() * map.getScaleX()));

                float startX = Math.round(map.getProjector().toStageX(x1));
                float startY = Math.round(map.getProjector().toStageY(y1));

                // The longer side is used, so each diagonal spans the whole overlay whatever its
                // angle of entry.
                float lSize = (float) Math.max(getWidth(), getHeight());


                // Rising lines start along the bottom row of start points, from startX rightward.
                for (int i = 0; ; ++i) {
                    float x2 = Math.round(startX + i * map.getTileHeight() * map.getScaleX());
                    if (x2 >= getWidth())
                        break;
                    MeshDrawer.drawLine(batch, Math.round(x2), Math.round(startY), Math.round(x2 + lSize), Math.round(startY + lSize), 1, GameAssets.getInstance().gridRegion);
                }

                // Rising lines start up the left side; j begins at 1 because the corner point was
                // drawn by the loop above.
                for (int j = 1; ; ++j) {
                    float y2 = Math.round(startY + j * map.getTileHeight() * map.getScaleY());
                    if (y2 >= getHeight())
                        break;
                    MeshDrawer.drawLine(batch, Math.round(startX), Math.round(y2), Math.round(startX + lSize), Math.round(y2 + lSize), 1, GameAssets.getInstance().gridRegion);
                }


                // the last position reached here lies at the top edge and anchors the next lines
                float y2;
                // Falling lines start up the left side; y2 survives the loop holding the first
                // value at or past the height.
                for (int j = 1; ; ++j) {
                    y2 = Math.round(startY + j * map.getTileHeight() * map.getScaleY());
                    if (y2 >= getHeight())
                        break;
                    MeshDrawer.drawLine(batch, Math.round(startX), Math.round(y2), Math.round(startX + lSize), Math.round(y2 - lSize), 1, GameAssets.getInstance().gridRegion);
                }


                for (int i = 0; ; ++i) {
                    float x2 = Math.round(startX + i * map.getTileHeight() * map.getScaleX());
                    if (x2 >= getWidth())
                        break;
                    // Every falling line from this loop starts at that same y2 and steps along x
                    // like the rising family.
                    MeshDrawer.drawLine(batch, Math.round(x2), y2, Math.round(x2 + lSize), Math.round(y2 - lSize), 1, GameAssets.getInstance().gridRegion);
                }

            }
        }
    }


}
