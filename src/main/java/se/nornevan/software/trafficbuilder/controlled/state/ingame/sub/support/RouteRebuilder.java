package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import app.trafficlight.GeometryUtils;
import app.ui.hud.SignalControlPanel;
import app.roads.util.PathEdgeState;
import app.roads.util.RoadUtils;
import norverix.Strings;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * Helps rebuilding paths when a road segment has been updated
 *
 */
public class RouteRebuilder {
	
	// Pending task
	private CollisionCheckTask task;
	private AsyncResult taskResult;
	private PathEdgeState pendingPath;
	
	// Output
	private final RoadSegment[] blockers = new RoadSegment[2];

	private final SignalControlPanel view;
	private final TrafficModel game;
	private final AsyncExecutor executor;
	
	public RouteRebuilder(SignalControlPanel view, TrafficModel game, AsyncExecutor executor) {
		
		this.view 		= view;
		this.game 		= game;
		this.executor	= executor;
	}
	
	
	/**
	 * Rebuild connections for an edge and run a collision scan for bad edges
	 */
	public void rebuild(PathElement element, PathEdgeState path) {
		// Each call replaces pendingPath, so a running task publishes its result to the latest
		// path.
		this.pendingPath = path;
		// Try to re use a task if the current one has not started yet
		if (task == null || !task.retarget(element)) {
			if (task != null) task.cancel();
			// The new task waits for the previous one to finish
			task = new CollisionCheckTask(element, taskResult);
			taskResult = executor.submit(task);
		} 
		
	}

	/**
	 * The collision check task 
	 *
	 */
	private class CollisionCheckTask implements AsyncTask {
		
		private final AsyncResult resultHandle;
		private PathElement road;
		
		private boolean finished 	= false;
		private boolean cancelled 	= false;
		
		CollisionCheckTask(PathElement element, AsyncResult resultHandle) {
			this.resultHandle = resultHandle;
			this.road = element;
		}
		
		// Publish results to the pending segment
		private void publish() {
			// A cancelled task publishes nothing.
			if (cancelled) return;
			
			// Emit message at next frame
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// This runs on the render thread. The forced flag mirrors validity, and the
					// message is cleared when the path is valid.
					pendingPath.setForced(pendingPath.isValid());
					view.setMessage(pendingPath.isValid() ? null : Strings.get(pendingPath.getFailReason()));
				}
			});
		}

		@Override
		public Void call() {
			// Wait for pending result until its done
			while (resultHandle != null && !resultHandle.isDone() && !cancelled);
			if (cancelled) {
				return null;
			}
			
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					view.setSelectionMode(true);
				}
			});
			
			// From here on, retarget returns false, because connections are about to be rebuilt
			// from scratch.
			synchronized (this) {
				finished = true;
			}
			road.getConnections().clear();

			for (int i = 0; i < game.getSegments().size(); i++) {
					
				if (cancelled) return null;
					
				// Get other option
				PathElement others = (PathElement) game.getSegments().get(i);
				// Run collision check
				if (!RoadUtils.connectWithLinksAt(game, others, road, blockers, 1, true)) {
					// We may fail because one of the edges share the same target (this is allowed)
					for (int k = 0; k < blockers.length; k++) {
						// A failed connection is ignored when the two elements share an endpoint
						// within 1 unit.
						if (	blockers[k] != null 
								&& !GeometryUtils.isCloseTo(others.getLastPoint(), 	road.getFirstPoint(), 1) 
								&& !GeometryUtils.isCloseTo(others.getFirstPoint(), road.getFirstPoint(), 1)
								
								&& !GeometryUtils.isCloseTo(others.getFirstPoint(), road.getLastPoint(), 1) 
								&& !GeometryUtils.isCloseTo(others.getLastPoint(), 	road.getLastPoint(), 1)
								) {
							pendingPath.setFailReason("qBECollision");
							publish();
							return null;
						}
					}
				} else 
				if (others.getModel().isSameModel(road.getModel())){
					// Scan for possible collisions with elevated roads
					for (int i1 = 0; i1 < blockers.length; i1++) {
						// On the same model, a different priority with a blocker entry more than
						// 12 from the road's end is reported as a ramp collision.
						if (	blockers[i1] != null 
								&& others.getPriority() != road.getPriority()
								&& road.getLastPoint().dst(blockers[i1].getEntryXFor(road), blockers[i1].getEntryYFor(road)) > 12
								) {
								
							pendingPath.setFailReason("qBECollisionRamp");
							publish();
							return null;	
						}
							
						if (blockers[i1] != null) {
							road.addConnection(blockers[i1]);
						}
					}
						
						
				} else {
					// A successful connection with a different model still counts as a collision.
					pendingPath.setFailReason("qBECollision");
					publish();
					return null;
				}
			}
			
			publish();
			return null;
		}
		
		public void cancel() {
			this.cancelled = true;
		}
		
		public synchronized boolean retarget(PathElement element) {
			// If its already running then we get out
			if (finished) {
				return false;
			}
			this.road = element;
			return true;
		}
		
	}
	




}
