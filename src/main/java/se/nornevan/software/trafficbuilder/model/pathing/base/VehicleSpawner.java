/*
 * Times vehicle spawns for one spawn point. A rate per minute becomes a base interval in seconds
 * with a jitter of 70% of it. rollNextInterval picks a random target interval from them, the
 * caller feeds frame time through addElapsed, and consumeIfReady reports when the elapsed time has
 * reached the target. The target is only replaced by another rollNextInterval call, so the caller
 * must roll before the first check and after each spawn if it wants new intervals.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import app.assets.RoadType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class VehicleSpawner {
    private float elapsed = 0f;
    private float baseInterval;
    private float jitter;

    private float nextInterval = 0f;
    private RoadType vehicleType;
    private VehicleType destination, spawnPoint;
    private boolean repeating = false;

    public boolean consumeIfReady() {
        // A target of zero or less, as before the first roll or at a zero rate, means never ready.
        if (nextInterval <= 0)
            return false;

        final float next = nextInterval;

        if (elapsed >= next) {
            // A repeating spawner drops the overflow. Otherwise, with a target of 15 and 16.5
            // elapsed, 1.5 carries into the next wait.
            if (repeating)
                resetElapsed();
            else
                elapsed -= next; // keep overflow

            return true;
        }

        return false;
    }

    public RoadType getVehicleType() {
        return vehicleType;
    }

    public VehicleType getDestination() {
        return destination;
    }

    public float getBaseInterval() {
        return baseInterval;
    }

    public VehicleType getSpawnPoint() {
        return spawnPoint;
    }

    public void rollNextInterval(boolean reduced) {
        // The interval is uniform in [base - jitter, base + jitter). With base 15 and jitter 10.5
        // that is [4.5, 25.5), and a reduced roll scales it to [3.15, 17.85).
        nextInterval = baseInterval - jitter + (float) (Math.random() * 2 * jitter);
        if (reduced) {
            nextInterval *= 0.7f;
        }
    }

    public void resetElapsed() {
        this.elapsed = 0f;
    }

    public void setVehicleType(RoadType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setDestination(VehicleType destination) {
        this.destination = destination;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setJitter(float jitter) {
        this.jitter = jitter;
    }

    public void setBaseInterval(float baseInterval) {
        this.baseInterval = baseInterval;
        // Every base interval change also resets the jitter to 70% of the base, so a custom
        // setJitter must come after setBaseInterval.
        setJitter(baseInterval * 0.7f); // % jitter
    }

    public void setRatePerMinute(float cpm) {
        // A rate of zero keeps interval at 0, which makes base and jitter 0 and every rolled
        // interval 0, so consumeIfReady never fires.
        float interval = 0;
        if (cpm != 0) {
            // For the default 4 per minute: 4 / 60 is about 0.0667 per second, giving a base of 15
            // seconds.
            final float cps = cpm / 60f; // spawns per second
            baseInterval = 1f / cps; // seconds per spawn
            interval = baseInterval;
        }
        setBaseInterval(interval);
    }

    public void setSpawnPoint(VehicleType spawnPoint) {
        this.spawnPoint = spawnPoint;
    }

    public VehicleSpawner() {
        setRatePerMinute(4);
    } // 4 cars per minute

    public VehicleSpawner(VehicleType type) {
        setRatePerMinute(type.getDefaultSpawnRate());
        setSpawnPoint(type);
    }

    public void addElapsed(float delta) {
        elapsed += delta;
    }

    /*
     * A lane's length and whether it is blocked, as the platform's exit lanes set them.
     */
    private int length;
    private boolean blocked;

    public void setLength(int length) {
        this.length = length;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
