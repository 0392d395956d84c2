/*
 * Path element whose turn flags are set, while it is unlinked, from the geometry of the roads
 * leaving its last point. Its speed cap comes from a selection id, and it admits a fixed set of
 * vehicle types.
 */
package app.vehicle;

import com.badlogic.gdx.math.MathUtils;

import app.roads.util.RoadUtils;
import app.trafficlight.GeometryUtils;
import se.nornevan.software.trafficbuilder.model.pathing.IndexedPoint;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;
import se.nornevan.software.trafficbuilder.model.pathing.base.Toggleable;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

/**
 * Path element holding turn flags, a speed limit cap and the vehicle types allowed on it.
 */
public class TrafficAgent extends PathElement implements Toggleable,
        SelectionListener, Lockable {

    /**
     * getLaneTypes returns this one shared array for every instance, so changing its contents
     * affects all agents.
     */
    private static final VehicleType[] ALLOWED_VEHICLES = {VehicleType.NORMAL_TRAFFIC, VehicleType.TRUCK,
            VehicleType.BUS, VehicleType.TRAM, VehicleType.SERVICE_VEHICLES};
    private boolean turningRight = false;
    private boolean turningLeft = false;
    /**
     * Integer.MAX_VALUE stands for no cap until onSelect stores a value.
     */
    private int speedLimit = Integer.MAX_VALUE;
    private boolean laneChangeAllowed = true;
    private boolean yieldEnabled = true;

    public TrafficAgent(PathType type) {
        super(type);
    }

    @Override
    public boolean isOpen() {
        return this.laneChangeAllowed;
    }

    @Override
    public VehicleType[] getLaneTypes() {
        return ALLOWED_VEHICLES;
    }

    @Override
    public void setToggled(boolean on) {
        this.turningRight = on;
    }

    @Override
    public boolean isToggled() {
        return this.turningLeft;
    }

    @Override
    public void setEnabled(boolean on) {
        this.turningLeft = on;
    }

    @Override
    public boolean isEnabled() {
        return this.turningRight;
    }

    @Override
    public void onRefresh() {
        // Only unlinked elements configure turns. The outer loop looks for the first outgoing
        // connection whose resolved root is linked and not selected, and returns after handling
        // it, so the inner loop runs at most once per refresh.
        if (!isLinked()) {
            for (int i1 = 0; i1 < getLastPoint().countOutgoing(); i1++) {
                // we need to find the first (or none) way to configure depending on how much we need to turn
                PathElement root = getLastPoint().getOutgoing(i1).getPoint().resolveSegment().getRoot();

                if (root.isLinked() && !root.isSelected()) {
                    PathNode node = getLastPoint();
                    float outAngle = RoadUtils.getNodeAngle(node);

                    for (int i = 0; i < node.countOutgoing(); i++) {
                        IndexedPoint o = node.getOutgoing(i);
                        // shortestAngleRad gives a signed difference between the node's heading
                        // and the heading at the end of each outgoing segment, and beyond plus or
                        // minus PI/4 (about 0.785 rad) the segment counts as a turn. Example: 1.2
                        // rad calls setEnabled(true), -1.0 rad calls setToggled(true), and 0.3 rad
                        // leaves the segment unchanged.
                        float angle = GeometryUtils.shortestAngleRad(outAngle, RoadUtils.getNodeAngle(o.getPoint().resolveSegment().getLastPoint()));
                        // Flags are only switched on here, never cleared, and segments that are
                        // not Toggleable are skipped.
                        if (angle > MathUtils.PI / 4 && o.getPoint().resolveSegment() instanceof Toggleable) {
                            ((Toggleable)o.getPoint().resolveSegment()).setEnabled(true);
                        } else if (angle < -MathUtils.PI / 4 && o.getPoint().resolveSegment() instanceof Toggleable) {
                            ((Toggleable)o.getPoint().resolveSegment()).setToggled(true);
                        }
                    }

                    return;
                }
            }
        }
    }

    @Override
    public int getLimitCap() {
        // unlimited by default
        return this.speedLimit;
    }

    @Override
    public boolean isReserved() {
        return this.yieldEnabled;
    }

    @Override
    public void setReserved(boolean reserved) {
        this.laneChangeAllowed = reserved;
    }

    @Override
    public void setOpen2(boolean open) {
        this.yieldEnabled = open;
    }

    @Override
    public void onSelect(int id) {
        // The selected id is stored directly as the cap before updateLimit runs.
        this.speedLimit = id;
        updateLimit();
    }
}
