/*
 * Shared base for the playable modes. It registers the tutorial tips as child states, drives a
 * zoom-to-fit animation, and ties banner ads, overlay handles and taps to the game. onPostUpdate
 * computes a target scale and starts zoomAnimation, afterUpdate steps it each frame, and panView
 * finishes it as soon as the user drags. onEnter hides the banner and onLeave shows it again under
 * the same server flag, so the two calls stay paired. Registering a vehicle opens the crash tip,
 * and subclasses add their own HUD and rules on top.
 */
package app.ingame2;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import app.tutorial.CrashTip;
import app.tutorial.HighScoreRouteTip;
import app.tutorial.HighScoreTip;
import app.tutorial.LightControlsTip;
import app.tutorial.MapControlsTip;
import app.tutorial.ReachGoalRouteTip;
import app.tutorial.ReachGoalTimeTip;
import app.tutorial.SimulationGameTip;
import app.tutorial.SimulationTimeTip;
import app.tutorial.TrafficCategoryTip;
import app.tutorial.UnlimitedTutorial;
import app.tutorial.VehicleDispatchTip;
import app.trafficlight.MapEntity;
import app.traffic.TrafficModel;
import app.ingame.ScaleAnimation;
import app.tutorial.TrafficLightHighlightTutorial;
import app.core.ErrorReporter;
import se.nornevan.software.trafficbuilder.GameSettings;

public abstract class GameplayState extends TrafficIngameState {

	/**
	 * One animation instance is reused for every zoom: onPostUpdate starts it, afterUpdate steps
	 * it, and panView cuts it short.
	 */
	private final ScaleAnimation zoomAnimation = new ScaleAnimation();

	/**
	 * Each tip class is registered as a possible child state so that later openState calls, such
	 * as the crash tip in registerVehicle, can open it by class.
	 */
	public GameplayState(AbstractMapView gameView, TrafficModel trafficModel) {
		super(gameView, trafficModel);

		// Children
		register(SimulationGameTip.class);
		register(ReachGoalRouteTip.class);
		register(UnlimitedTutorial.class);
		register(HighScoreRouteTip.class);
		register(TrafficLightHighlightTutorial.class);
		register(SimulationTimeTip.class);
		register(ReachGoalTimeTip.class);
		register(VehicleDispatchTip.class);
		register(HighScoreTip.class);
		register(CrashTip.class);
		register(MapControlsTip.class);
		register(LightControlsTip.class);
		register(TrafficCategoryTip.class);
	}

	@Override
	public void onPostUpdate() {
		super.onPostUpdate();

		// Animate the zoom towards a scale at which the map fills the view
		if (!GameSettings.isLanguageChanged) {
			float scale = view.getMap().getScaleX();
			// The usable area is the view minus its four margins, and the map is fitted into this
			// area.
			float screenWidth = view.getWidth() - (view.leftMargin() + view.rightMargin());
			float screenHeight = view.getHeight() - (view.topMargin() + view.bottomMargin());

			float mapMinWidth = view.getProjection().toStageX(owner.getViewport().getTopLeft().x);
			float mapMaxWidth = view.getProjection().toStageX(owner.getViewport().getBottomRight().x);

			float px = 1.0f;
			// A ratio is computed only on an axis where a projected viewport edge lies inside the
			// view; otherwise that axis keeps 1. For example, screenWidth 800 with edges at 100
			// and 500 gives px = 800 / 400 = 2.
			if (mapMinWidth > 0 || mapMaxWidth < view.getWidth()) {
				px = screenWidth / Math.abs(mapMaxWidth - mapMinWidth);
			}

			float mapMinHeight = view.getProjection().toStageY(owner.getViewport().getTopLeft().y);
			float mapMaxHeight = view.getProjection().toStageY(owner.getViewport().getBottomRight().y);

			float py = 1.0f;
			if (mapMinHeight > 0 || mapMaxHeight < view.getHeight()) {
				py = screenHeight / Math.abs(mapMaxHeight - mapMinHeight);
			}

			// The larger axis ratio wins, so the map fills the view on both axes. With px 2, py
			// 1.5 and a current scale of 1, the target is 2.
			float targetScale = Math.max(px, py) * view.getMap().getScaleX();

			float x;
			float y;

			// Zooming in pivots on the centre of the area inside the margins, while zooming out
			// pivots on the centre of the whole view.
			if (targetScale > scale) {
				x = view.getProjection().toLocalX((view.getWidth() - view.rightMargin() + view.leftMargin()) / 2);
				y = view.getProjection().toLocalY((view.getHeight() - view.bottomMargin() + view.topMargin()) / 2);
			} else {
				x = view.getProjection().toLocalX((view.getWidth()) / 2);
				y = view.getProjection().toLocalY((view.getHeight()) / 2);
			}

			// The pan offset passed to the animation is the pivot times this change in scale. For
			// example, pivot x 200 and delta 1 give an x offset of -200.
			float delta = targetScale - scale;

			// The map is set to the target and then back to the old scale, so the animation starts
			// from the current scale.
			view.getMap().setScale(targetScale);

			// Reset and animate
			view.getMap().setScale(scale);
			zoomAnimation.start(view.getMap(), targetScale, -x * delta, -y * delta, 1.4f);
		}
	}

	@Override
	public void onEnter(Object params) {
		// Hide banner ads
		if (ApiService.getInstance().getServerData() != null && ApiService.getInstance().getServerData().isHideAdsIngame()) {
			ErrorReporter.getInstance().getPlatform().hideBanner();
		}

		super.onEnter(params);

		view.getMap().setInteractive(true);
		// Overlay handles are rebuilt from scratch on every entry, so none from a previous state
		// remain.
		owner.getOverlayList().clear();
		view.getMap().getRenderState().setDefaultLayer(64);

		for (int i = 0; i < owner.getElements().size(); i++) {
			// Only elements whose layer mask shares a bit with the resolved render layer
			// contribute their editor points.
			if ((owner.getElements().get(i).getLayerMask() & view.getMap().getRenderState().resolveLayer()) != 0) {
				MapEntity[] helpers = owner.getElements().get(i).getEditorPoints();

				for (int j = 0; j < helpers.length; j++) {
					owner.getOverlayList().add(helpers[j]);
				}
			}
		}
	}

	@Override
	public void onLeave() {
		// Show banner ads
		if (ApiService.getInstance().getServerData() != null && ApiService.getInstance().getServerData().isHideAdsIngame()) {
			ErrorReporter.getInstance().getPlatform().showBanner();
		}

		super.onLeave();
	}

	@Override
	protected void afterUpdate(float delta) {
		super.afterUpdate(delta);

		// The animation is stepped only while it is running.
		if (!zoomAnimation.isFinished()) {
			zoomAnimation.update(delta);
		}
	}

	@Override
	public boolean canTap(float x, float y) {
		// handleTapAt is tried first, and the parent check runs only when it declines.
		return handleTapAt(x, y, 1) || super.canTap(x, y);
	}

	@Override
	protected boolean selectObject(float x, float y, MapEntity obj) {
		// A traffic light group consumes the selection and is moved to the tap position; other
		// objects fall through to the parent.
		if (obj instanceof TrafficLightGroup) {
			((TrafficLightGroup) obj).onMove(owner, x, y);
			return true;
		}

		return super.selectObject(x, y, obj);
	}

	@Override
	protected void panView(float dx, float dy, float adx, float ady) {
		// Finishing the zoom first keeps the animation from fighting a user drag.
		zoomAnimation.finish();
		super.panView(dx, dy, adx, ady);
	}

	@Override
	protected void registerVehicle(RoadAgent agent) {
		super.registerVehicle(agent);

		// Crash tip
		if (!(getActiveChild() instanceof CrashTip)) {
			openState(CrashTip.class);
		}
	}
}
