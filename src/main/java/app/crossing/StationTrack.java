/*
 * Builds a display train of 3 to 5 trailers whose cars all share one randomly chosen labelled
 * style, plus a PathOverlay with three anchors whose offset follows that choice. handleEvent draws
 * the overlay after the base handling, updatePaths returns the overlay's nodes, and startRoute
 * picks a new tint2 color before the base route starts.
 */
package app.crossing;

import com.badlogic.gdx.graphics.Color;

import render.actors.TurnSignalActor;
import app.ui.anim.Binding;
import app.assets.GameAssets;
import app.game.GameMath;
import app.paths.PathOverlay;
import app.traffic.spawn.PathSequence;
import app.traffic.DrawContext;
import app.trafficlight.Palette;
import app.vehicle.ArticulatedVehicle;
import app.vehicle.DisplayVehicle;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class StationTrack extends DisplayVehicle implements TrainActor {

    private final PathOverlay pathOverlay;

    public StationTrack(VehicleSpawner.VehicleType displayType, WeatherEffect effects, Binding it) {
        super(displayType, GameAssets.getInstance().vehicleStyle90, effects, it);

        // Gives 3, 4 or 5 trailers; the last is the TrailerEnd, which leaves 2 to 4 labelled cars.
        int segmentCount = 3 + (int) (Math.random() * 3);
        ArticulatedVehicle.Trailer[] trailers = new ArticulatedVehicle.Trailer[segmentCount];

        // Chosen once before the loop, so every car uses the same case; the same value later picks
        // the anchor offset.
        int rand =GameMath.randomInt(1, 2);

        for (int i = 0; i < segmentCount; i++) {

            if (i == segmentCount - 1) {
                trailers[i] = new ArticulatedVehicle.TrailerEnd(0);

            } else {
                switch (rand) {
                    case 2:
                        // Case 2 pairs style 97 with segment 89, the same pair SmokeStackTrack
                        // uses.
                        trailers[i] = new DisplaySegment(GameAssets.getInstance().vehicleStyle97, effects);

                        TurnSignalActor turnSignal2 = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
                        turnSignal2.addSegment(89, 15, true);
                        ((DisplaySegment) trailers[i]).setLabel(turnSignal2);

                        break;
                    case 1:
                        // Case 1 pairs style 88 with segment 62, the same pair SidingTrack uses
                        // for its ordinary cars.
                        trailers[i] = new DisplaySegment(GameAssets.getInstance().vehicleStyle88, effects);

                        TurnSignalActor turnSignal = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
                        turnSignal.addSegment(62, 15, true);
                        ((DisplaySegment) trailers[i]).setLabel(turnSignal);

                        break;
                }

            }
        }

        super.setSegments(trailers);
        scale = 0f;
        this.pathOverlay = new PathOverlay(3);
        // The offset follows the car style: 18 for style 97 cars (rand 2) and 58 for style 88 cars
        // (rand 1), matching the offsets the other two display trains use for those styles.
        int offset = 18;

        if (rand == 1) {
            offset = 58;
        }
        this.pathOverlay.addAnchor(0, offset, 6, trailers[0], trailers[0].getPosition());
        this.pathOverlay.addAnchor(1, offset, 6, trailers[1], trailers[1].getPosition());
        // With 3 trailers, index 2 is the TrailerEnd, so the third anchor reuses trailers[1]; with
        // 4 or 5 trailers it uses trailers[2].
        this.pathOverlay.addAnchor(2, offset, 6, segmentCount > 3 ? trailers[2] : trailers[1], segmentCount > 3 ? trailers[2].getPosition() : trailers[1].getPosition());

        // tint2 has to exist before startRoute, which fills it in place with set().
        tint2 = new Color();
        setLabel(new TurnSignalActor(definition.getWidth()));
    }

    @Override
    public boolean isAllowed(boolean prioRoad, boolean prioLight) {
        // Returns true whatever the road and light priority flags are.
        return true;
    }

    @Override
    public void handleEvent(int priority, DrawContext gameContext) {
        super.handleEvent(priority, gameContext);

        // The overlay is drawn after super, so it lands on top of the base drawing in the same
        // batch.
        this.pathOverlay.drawPaths(gameContext.getBatch(), 1f, gameContext);
    }

    @Override
    public void startRoute(PathSequence route) {
        // A new palette color is picked at every route start, before the base class starts the
        // route.
        this.tint2.set(Palette.PENDING_PALETTE_3.pickColor());

        super.startRoute(route);
    }

    @Override
    public PathNode[] updatePaths(boolean alt) {
        return this.pathOverlay.updatePaths(alt);
    }

}
