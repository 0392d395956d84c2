/*
 * Builds a display train with a smoke ParticleEmitter and a PathOverlay with three anchors. The
 * constructor makes 4 or 5 trailers: a plain style 94 trailer first, labelled style 97 cars in the
 * middle and a TrailerEnd last. It then anchors the overlay on the labelled cars and configures
 * the emitter. While running, setDepth moves the emitter to the train's position, startRoute picks
 * a tint and starts the emitter, applyNode turns it on or off from each target node's priority,
 * and drawGhost draws the particles after the base ghost.
 */
package app.crossing;

import com.badlogic.gdx.graphics.Color;

import render.actors.TurnSignalActor;
import app.ui.anim.Binding;
import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.traffic.spawn.PathSequence;
import app.traffic.DrawContext;
import app.trafficlight.Palette;
import app.vehicle.ArticulatedVehicle;
import app.vehicle.DisplayVehicle;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParticleEmitter;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class SmokeStackTrack extends DisplayVehicle implements TrainActor {

    private final PathOverlay pathOverlay;
    /**
     * Positioned only in setDepth, switched on or off in startRoute and applyNode, and drawn in
     * drawGhost.
     */
    private final ParticleEmitter smoke;

    public SmokeStackTrack(VehicleSpawner.VehicleType displayType, WeatherEffect effects, Binding it) {
        super(displayType, GameAssets.getInstance().vehicleStyle93, effects, it);

        // Gives 4 or 5 trailers. Index 0 is never labelled and the last is always the TrailerEnd,
        // so the labelled cars sit at 1–2 or at 1–3.
        int segmentCount = 4 + (int) (Math.random() * 2);
        ArticulatedVehicle.Trailer[] trailers = new ArticulatedVehicle.Trailer[segmentCount];

        for (int i = 0; i < segmentCount; i++) {

            if (i == 0) {
                trailers[i] = new ArticulatedVehicle.Trailer(GameAssets.getInstance().vehicleStyle94, effects);
            } else if (i == segmentCount - 1) {
                trailers[i] = new ArticulatedVehicle.TrailerEnd(0);
            } else {
                trailers[i] = new DisplaySegment(GameAssets.getInstance().vehicleStyle97, effects);
                TurnSignalActor turnSignal = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion, GameAssets.getInstance().bodyRegion);
                turnSignal.addSegment(89, 15, true);
                ((DisplaySegment) trailers[i]).setLabel(turnSignal);
            }
        }

        super.setSegments(trailers);
        scale = 0f;
        this.pathOverlay = new PathOverlay(3);

        // The anchors skip the unlabelled trailers[0] and start at index 1, all with offset 18.
        this.pathOverlay.addAnchor(0, 18, 6, trailers[1], trailers[1].getPosition());
        this.pathOverlay.addAnchor(1, 18, 6, trailers[2], trailers[2].getPosition());
        // With 4 trailers, index 3 is the TrailerEnd, so the third anchor reuses trailers[2]; with
        // 5 it moves to trailers[3].
        this.pathOverlay.addAnchor(2, 18, 6, segmentCount <= 4 ? trailers[2] : trailers[3], segmentCount <= 4 ? trailers[2].getPosition() : trailers[3].getPosition());

        // tint2 has to exist before startRoute, because startRoute fills it in place with set().
        tint2 = new Color();
        smoke = (ParticleEmitter) ExtraContext.SMOKE_EMITTER.create();
        smoke.setTickMax(.15f);
        smoke.setScale(1.5f);

        // The train's own label is built from the width alone, with no regions and no segments.
        setLabel(new TurnSignalActor(definition.getWidth()));
    }

    @Override
    public boolean isAllowed(boolean prioRoad, boolean prioLight) {
        return true;
    }

    @Override
    public void handleEvent(int priority, DrawContext gameContext) {
        super.handleEvent(priority, gameContext);

        this.pathOverlay.drawPaths(gameContext.getBatch(), 1f, gameContext);
    }

    @Override
    public void drawGhost(int priority, DrawContext gameContext) {
        super.drawGhost(priority, gameContext);

        smoke.drawParticles(gameContext);
    }

    @Override
    public void setDepth(float f) {
        super.setDepth(f);

        // At each depth change the emitter takes the train's current position and the same depth.
        smoke.set(getPosition());
        smoke.setDepth(f);
    }

    @Override
    public void startRoute(PathSequence route) {
        // A fresh palette color is picked at every route start.
        this.tint2.set(Palette.PENDING_PALETTE_3.pickColor());

        // Each route start turns the emitter back on, which undoes any disable left by applyNode
        // on the previous route.
        smoke.setPlaying(true);
        smoke.setEnabled(true);

        super.startRoute(route);
    }

    @Override
    public PathNode[] updatePaths(boolean alt) {
        // Delegates to the overlay and passes alt through unchanged.
        return this.pathOverlay.updatePaths(alt);
    }

    @Override
    protected void applyNode(PathElement startNode, PathElement endNode) {
        super.applyNode(startNode, endNode);

        // Smoke stays enabled while the target node's priority is -1 or higher. For example, a
        // node with priority -2 turns it off until a later node or a new route turns it back on.
        this.smoke.setEnabled(endNode.getPriority() >= -1);
    }
}
