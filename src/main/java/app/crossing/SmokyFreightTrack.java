/*
 * Builds a freight train with the same random car scheme as FreightTrack, plus a smoke
 * ParticleEmitter. The constructor fills 5 to 7 trailers in one shared style case, ends them with
 * a TrailerEnd, and configures the emitter with its own tick, scale and palette color. While
 * running, setDepth places the emitter between the vehicle's position and center, startRoute
 * starts it, applyNode turns it on or off from each target node's priority, and drawGhost draws
 * the particles after the base ghost.
 */
package app.crossing;

import app.ui.anim.Binding;
import app.assets.GameAssets;
import colors.ColorEntry;
import app.game.GameMath;
import app.traffic.spawn.PathSequence;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import app.vehicle.ArticulatedVehicle;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParticleEmitter;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class SmokyFreightTrack extends ArticulatedVehicle implements TrainActor {

    private final ParticleEmitter smoke;

    public SmokyFreightTrack(VehicleSpawner.VehicleType displayType, WeatherEffect effects, Binding it) {
        super(displayType, GameAssets.getInstance().vehicleStyle98, effects, it);

        // Gives 5, 6 or 7 trailers; the last is the TrailerEnd, so 4 to 6 cars are styled.
        int segmentCount = 5 + (int) (Math.random() * 3);
        Trailer[] trailers = new Trailer[segmentCount];

        // Drawn once, so every car shares one switch case.
        int rand = (int) (GameMath.randomFloat() * 4f) + 1;

        for (int i = 0; i < segmentCount; i++) {

            if (i == segmentCount - 1) {
                trailers[i] = new TrailerEnd(0);
            } else {
                switch (rand) {
                    case 4:
                        // The per-car draw in this case gives vehicleStyle91 above 0.8 and
                        // vehicleStyle96 otherwise.
                        float varCar = GameMath.randomFloat();

                        if (varCar > 0.8f) {
                            trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle91, effects);
                        } else {
                            trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle96, effects);
                        }
                        break;
                    case 3:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle95, effects);

                        break;
                    case 2:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle92, effects);

                        break;
                    case 1:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle91, effects);

                        break;
                }
            }
        }

        super.setSegments(trailers);
        scale = 0f;

        // The emitter is set up after setSegments. Unlike in SmokeStackTrack, its color is set
        // explicitly from the ParticleEmitter.palette entry found with id 3.
        smoke = (ParticleEmitter) ExtraContext.SMOKE_EMITTER.create();
        smoke.setTickMax(.08f);
        smoke.setScale(.8f);
        smoke.setColor8((ColorEntry) GameMath.findByIdArray(ParticleEmitter.palette, 3));

    }

    @Override
    public void drawGhost(int priority, DrawContext gameContext) {
        super.drawGhost(priority, gameContext);

        smoke.drawParticles(gameContext);
    }

    @Override
    public void setDepth(float f) {
        super.setDepth(f);

        // The emitter sits at the midpoint of position and center, moved by -3 in y. For example,
        // position (10,20) and center (30,40) have midpoint (20,30), so the emitter goes to
        // (20,27).
        smoke.set(GeometryUtils.midpoint(getPosition(), getCenter())).add(0, -3);
        smoke.setDepth(f);
    }

    @Override
    public void startRoute(PathSequence route) {
        // Each route start turns the emitter back on, which undoes any disable applyNode left on
        // the previous route.
        smoke.setPlaying(true);
        smoke.setEnabled(true);

        super.startRoute(route);
    }

    @Override
    protected void applyNode(PathElement startNode, PathElement endNode) {
        super.applyNode(startNode, endNode);

        // Smoke is enabled only while the target node's priority is at least -1; priority -2 or
        // lower turns it off.
        this.smoke.setEnabled(endNode.getPriority() >= -1);
    }
}
