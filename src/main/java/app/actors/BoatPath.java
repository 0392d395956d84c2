/*
 * A road segment that carries only boats. Its lane types are a single boat entry, and its width is
 * fixed at 72 in the constructor. Its junction drawing tints the batch blue and draws the shared
 * boat texture region through drawEach, except in debug mode or while the board is being captured.
 */
package app.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

public class BoatPath extends RoadSegment {

    /**
     * One array shared by every boat path and returned as is by getLaneTypes.
     */
    private static final VehicleSpawner.VehicleType[] allowedTypes = { VehicleSpawner.VehicleType.BOAT };

    public BoatPath(PathType pathType) {
        super(pathType);
        setWidth(72);
    }

    @Override
    public void drawJunction(DrawContext drawContext) {

        // Returning here leaves the junction undrawn, so debug views and board captures show no
        // boat overlay.
        if (TrafficModel.debug || BoardActor.capturing) {
            return;
        }

        Batch batch = drawContext.getBatch();

        batch.setColor(Color.BLUE);
        drawEach(GameAssets.getInstance().boatRegion, drawContext, 0, -2f);
    }

    @Override
    public VehicleSpawner.VehicleType []getLaneTypes() {
        return allowedTypes;
    }
}
