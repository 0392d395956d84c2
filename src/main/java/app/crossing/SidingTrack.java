/*
 * Builds a display train whose cars each carry a TurnSignalActor label, plus a PathOverlay with
 * three anchors. The constructor makes 4 or 5 trailers, calls setSegments, and then anchors the
 * overlay on trailer positions. At runtime handleEvent draws the overlay after the base handling,
 * and updatePaths returns the overlay's nodes.
 */
package app.crossing;

import render.actors.TurnSignalActor;
import app.ui.anim.Binding;
import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.traffic.DrawContext;
import app.vehicle.ArticulatedVehicle;
import app.vehicle.DisplayVehicle;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class SidingTrack extends DisplayVehicle implements TrainActor {

    /**
     * Built once in the constructor; it drives both the drawing in handleEvent and the result of
     * updatePaths.
     */
    private final PathOverlay pathOverlay;

    public SidingTrack(VehicleSpawner.VehicleType displayType, WeatherEffect effects, Binding it) {
        super(displayType, GameAssets.getInstance().vehicleStyle87, effects, it);

        // Gives 4 or 5 trailers. With 4, indices 0 and 1 are style 88 cars, index 2 is the style
        // 89 car and index 3 is the end; with 5, indices 0 to 2 are style 88.
        int segmentCount = 4 + (int) (Math.random() * 2);
        ArticulatedVehicle.Trailer[] trailers = new ArticulatedVehicle.Trailer[segmentCount];

        for (int i = 0; i < segmentCount; i++) {

            // The second-to-last slot is the only style 89 car, and its label is built with 74
            // where ordinary cars use 62.
            if (i == segmentCount - 2) {
                trailers[i] = new DisplaySegment(GameAssets.getInstance().vehicleStyle89, effects);
                TurnSignalActor turnSignal = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
                turnSignal.addSegment(74, 15, true);
                ((DisplaySegment) trailers[i]).setLabel(turnSignal);
            } else if (i == segmentCount - 1) {
                trailers[i] = new ArticulatedVehicle.TrailerEnd(0);
            } else {
                trailers[i] = new DisplaySegment(GameAssets.getInstance().vehicleStyle88, effects);
                TurnSignalActor turnSignal = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
                turnSignal.addSegment(62, 15, true);
                ((DisplaySegment) trailers[i]).setLabel(turnSignal);
            }
        }

        super.setSegments(trailers);
        scale = 0f;
        this.pathOverlay = new PathOverlay(3);

        this.pathOverlay.addAnchor(0, 58, 6, trailers[0], trailers[0].getPosition());
        this.pathOverlay.addAnchor(1, 58, 6, trailers[1], trailers[1].getPosition());
        // The third anchor depends on length. With 5 trailers, index 2 is an ordinary car and gets
        // offset 58. With 4, index 2 is the style 89 car, so the anchor goes on the train itself,
        // with offset 85 and the train's own position.
        this.pathOverlay.addAnchor(2, segmentCount > 4 ? 58 : 85, 6, segmentCount > 4 ? trailers[2] : this, segmentCount > 4 ? trailers[2].getPosition() : this.getPosition());

        // The train's own label gets a single segment flagged false, unlike the true used on every
        // car.
        TurnSignalActor turnSignal = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
        turnSignal.addSegment(15, 15, false);
        setLabel(turnSignal);
    }

    @Override
    public boolean isAllowed(boolean prioRoad, boolean prioLight) {
        // Returns true whatever the road and light priority flags are.
        return true;
    }

    @Override
    public void handleEvent(int priority, DrawContext gameContext) {
        super.handleEvent(priority, gameContext);

        // The overlay is drawn after super, so in this batch it lands on top of whatever the base
        // class drew.
        this.pathOverlay.drawPaths(gameContext.getBatch(), 1f, gameContext);
    }

    @Override
    public PathNode[] updatePaths(boolean alt) {
        // Delegates to the overlay and passes alt through unchanged.
        return this.pathOverlay.updatePaths(alt);
    }

}
