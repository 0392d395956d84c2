/*
 * Sends a single tram sweeper along the tram network. start() collects every SimpleSignal among
 * the roads, and restart() enters phase 1 when any exist. tick() then spawns one sweeper on a tram
 * sequence from a random node and waits in phase 2 until it is gone. Phase 10 means idle or
 * finished.
 */
package app.emergency;

import app.game.GameMath;
import app.map.TrafficSettings;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.spawn.PathSequence;
import app.vehicle.SimpleSignal;
import app.vehicle.SirenVehicle;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

import static se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.TRAM;
import static se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.TRAM_TRAIL_SWEAPER;

public class TramSweeperBehavior extends Event {

    /**
     * Number of failed attempts to find a tram sequence, reset whenever phase 1 is entered.
     */
    private int sweepCount;
    private int phase = 10;

    private final SwitchHolder driver = new SwitchHolder();
    private final List trams = new ArrayList();

    private final TrafficModel world;

    public TramSweeperBehavior(float x, float y, TrafficModel w) {
        super(x, y);
        this.world = w;
    }

    private void changePhase(int idx) {
        this.phase = idx;
        if (idx == 1) {
            sweepCount = 0;
        }
    }

    @Override
    public void start() {
        super.start();
        {
            trams.clear();
            PathNode n;
            // Every road entry that is a SimpleSignal becomes a possible starting node for the
            // sweeper.
            for (int i = 0; i < world.getRoads().size(); i++) {
                n = (PathNode) world.getRoads().get(i);
                if (n instanceof SimpleSignal) {
                    trams.add(n);
                }
            }
        }
    }

    @Override
    public boolean advance(float n) {
        return TrafficSettings.ICON_9.isEnabled() && super.advance(n);
    }

    @Override
    public void begin() {
        trams.clear();
    }

    @Override
    public void finish() {
        changePhase(10);
    }

    @Override
    public boolean isFinished() {
        return phase == 10;
    }

    @Override
    public void restart() {
        super.restart();
        // With no starting nodes the event goes straight to idle.
        changePhase(trams.isEmpty() ? 10 : 1);
    }

    @Override
    public void tick(float dt) {
        switch (phase) {
            case 10: {
                break;
            }
            case 1: {
                // One random node is tried per tick; a node without a TRAM sequence costs one
                // attempt.
                PathNode n = (PathNode) GameMath.randomElement(trams);
                PathSequence p = world.getWeatherModel().findSequence(TRAM, n);
                if (p != null) {
                    SirenVehicle v = (SirenVehicle) world.getModeController().createPathAgent(TRAM_TRAIL_SWEAPER, p);
                    world.registerPending(v, n);
                    driver.setTrackSwitchFlagged(v, true);
                    changePhase(2);
                } else if (++sweepCount > 10) {
                    changePhase(10);
                }
                break;
            }
            case 2: {
                // The event ends once the tracked sweeper is no longer valid.
                if (!driver.isValid()) {
                    changePhase(10);
                }
                break;
            }
        }
    }

}
