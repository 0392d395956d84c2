/*
 * A single-body vehicle on vehicleSprite73 that also serves as a PathTracker. It drives a
 * TurningVehicleActor for its wheels, forwarding movement, velocity, speed, range, route start and
 * route finish after the superclass handles each one. A TurnSignalActor indicator runs while
 * highlighted, stops on clear, and is drawn in two parts. A three-anchor PathOverlay is drawn on
 * each event and supplies the nodes for updatePaths, and isAllowed is true only when left equals
 * right.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.paths.PathTracker;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import com.badlogic.gdx.math.Vector2;
import render.actors.TurnSignalActor;
import render.actors.TurningVehicleActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class SignalJunction extends VehicleActor implements PathTracker {

	private final PathOverlay turnPaths = new PathOverlay(3);

	private final TurningVehicleActor spinningWheels;

	private final TurnSignalActor indicatorSignal;

	public SignalJunction(VehicleType t, WeatherEffect weather, Binding bindTo) {
		super(t, GameAssets.getInstance().vehicleSprite73, weather, bindTo);

		Vector2 rp = getAnchor();

		// Three anchors at 83, 50 and 9 along the body, each with 6, all tied to this vehicle.
		turnPaths.addAnchor(0, 83, 6, this, rp);
		turnPaths.addAnchor(1, 50, 6, this, getAnchor());
		turnPaths.addAnchor(2, 9, 6, this, getAnchor());

		spinningWheels = new TurningVehicleActor(this, weather);

		indicatorSignal = new TurnSignalActor(definition.getWidth());
		indicatorSignal.addSegment(61, 6, true);
		indicatorSignal.addSegment(17, 6, true);
		indicatorSignal.addSegment(17, 6, false);
		indicatorSignal.addSegment(-19, 6, false);
		// The indicator joins the vehicle's group, and is also drawn explicitly in drawFront (back
		// part) and drawOverlay (front part).
		group.addActor(indicatorSignal);
	}

	@Override
	public void move(float amount) {
		super.move(amount);
		// The body always moves; the wheels move only while the route is unfinished.
		if (!isFinished()) {
			spinningWheels.move(amount);
		}
	}

	@Override
	public void handleEvent(int event, DrawContext context) {
		super.handleEvent(event, context);
		turnPaths.drawPaths(context.getBatch(), 1.0f, context);
		spinningWheels.handleEvent(event, context);
	}

	@Override
	public void drawFront(int event, DrawContext context) {
		super.drawFront(event, context);
		indicatorSignal.drawBack(context);
	}

	@Override
	public void startRoute(PathSequence route) {
		super.startRoute(route);
		spinningWheels.startRoute(route);
		// For each new route the indicator takes the current tint and restarts from its initial
		// state.
		indicatorSignal.setColor(tint);
		indicatorSignal.reset();
	}

	@Override
	public void refreshRange() {
		super.refreshRange();
		spinningWheels.refreshRange();
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		// Does not call the superclass; highlighting only starts or stops the indicator.
		indicatorSignal.start(highlighted);
	}

	@Override
	public void clear() {
		indicatorSignal.stop();
	}

	@Override
	public boolean isAllowed(boolean left, boolean right) {
		// True when both flags match, e.g. (false, false) or (true, true); (true, false) returns
		// false.
		return left == right;
	}

	@Override
	public PathNode[] updatePaths(boolean flow) {
		return turnPaths.updatePaths(flow);
	}

	@Override
	public void updateVelocity() {
		super.updateVelocity();
		spinningWheels.updateVelocity();
	}

	@Override
	public void steer(float amount) {
		super.steer(amount);
		// The wheels receive getSpeed() as read after the superclass steer has run.
		spinningWheels.setSpeed(getSpeed());
	}

	@Override
	public void setDepth(float z) {
		super.setDepth(z);
		// The indicator's depth follows the body's on every change.
		indicatorSignal.update(z);
	}

	@Override
	protected void drawOverlay(DrawContext context) {
		super.drawOverlay(context);
		indicatorSignal.drawFront(context);
	}

	@Override
	public void finishRoute() {
		super.finishRoute();

		spinningWheels.finishRoute();
	}

}
