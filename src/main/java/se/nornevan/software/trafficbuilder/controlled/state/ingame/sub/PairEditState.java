/*
 * Edits a single selected path between two nodes. onEnter binds the path to a PropertyEditor,
 * records both endpoints and selects them. Pressing within 50 units of an endpoint and dragging
 * more than 50 units away hands that endpoint and the path to RoadBuildState. onLeave copies the
 * path into the RenderCache entry for its model and refreshes everything if the panel removed it.
 * Taps that the base handler rejects leave the state.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.dialog.ColorPickerPanel;
import ingame.input.IngameInputHandler;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyEditor;

public class PairEditState extends IngameInputHandler {

	/**
	 * Static and reused for every drag hand-off, so RoadBuildState receives the same object each
	 * time with its fields overwritten.
	 */
	private static final RoadBuildState.RoadSelection reusableMoveArgs = new RoadBuildState.RoadSelection();
	/**
	 * Endpoint pair for findNearestVertex; it is static, so it is shared by all instances and kept
	 * between entries.
	 */
	private static final PathNode[] selectedPair = new PathNode[2];

	private boolean restoreOnExit;
	private PropertyEditor pairPanel;
	private PathElement connection;
	private PathNode pressedEndpoint;

	private final PropertyEditor.EditListener pairListener = new PropertyEditor.EditListener() {
		@Override
		public void apply(ColorPickerPanel.ColorListener callback) {
			openWith(ConnectorSelectState.class, callback);
		}

		@Override
		public void onCloseRequested(PathElement element) {
			// The flag makes onLeave call refreshAll after the path has been removed here.
			restoreOnExit = true;
			RoadUtils.removePath(owner, element);
			owner.clearSelection();
			openFlag(null,null, false);
		}
	};

	public PairEditState(DebugInfoPanel hostView, TrafficModel engine) {
		super(hostView, engine);
	}

	@Override
	public void onEnter(Object params) {
		// Reset on each entry, so only a close request during this visit triggers the refresh.
		restoreOnExit = false;
		if(owner.getSelectedPaths().isEmpty()) {
			connection = null;
			openFlag(null, null, false);
			return;
		}

		if(pairPanel == null)
			pairPanel = view.panel().findOrCreate(PropertyEditor.class);

		if(owner.getSelectedPaths().size() == 1) {
			connection = (PathElement) owner.getSelectedPaths().get(0);
			pairPanel.setListener(pairListener);
			pairPanel.setModel(connection);
			view.panel().show(pairPanel);
			selectedPair[0] = connection.getFirstPoint();
			selectedPair[1] = connection.getLastPoint();
			owner.select(connection.getFirstPoint());
			owner.select(connection.getLastPoint());
		} else {
			// With several paths selected, nothing is bound or shown, and endpoint presses are
			// ignored.
			connection = null;
		}
	}

	@Override
	public void onLeave() {
		if (connection != null) {
			RenderCache.getInstance().getPathElement(connection.getModel()).copyFrom(connection);
			if (restoreOnExit) {
				owner.refreshAll();
			}
		}

		if (pairPanel != null) {
			pairPanel.setListener(null);
			view.panel().hide(pairPanel);
		}
	}

	@Override
	public boolean canTap(float x, float y) {
		// Inverted result: when base canTap fails, the state is left and true is returned; when it
		// succeeds, false is returned.
		if(!super.canTap(x, y)) {
			openFlag(null,null, false);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
		// Reassigned on every touch start, so a miss clears the previous press; with no bound
		// connection it is always null.
		if ((pressedEndpoint = connection == null ? null : (PathNode) findNearestVertex(view.getProjection().toLocalXFlipped(x, y), view.getProjection().toLocalYFlipped(x, y), selectedPair, 50)) != null) {
			return true;
		}

		return super.onTouchStart(event, x, y, pointer, button);
	}

	@Override
	public void onTouchDragged(InputEvent event, float x, float y, int pointer) {

		if(pressedEndpoint != null) {
			float wx = view.getProjection().toLocalXFlipped(x, y);
			float wy = view.getProjection().toLocalYFlipped(x, y);

			// Example: with the endpoint at (100,100), a drag to (130,140) is exactly 50 away and
			// does nothing; a drag to (140,140) is about 56.6 away and switches state.
			if(Vector2.dst(wx, wy, pressedEndpoint.x, pressedEndpoint.y) > 50) {
				reusableMoveArgs.segment = pressedEndpoint;
				reusableMoveArgs.road = connection;
				openFlag(RoadBuildState.class, reusableMoveArgs, false);
			}
		} else {
			super.onTouchDragged(event, x, y, pointer);
		}

	}

	@Override
	public boolean isBlocked() {
		return true;
	}

	@Override
	protected void panView(float delX, float delY, float nx, float ny) {
		// While an endpoint is held, the drag does not pan the view.
		if(pressedEndpoint != null) return;
		super.panView(delX, delY, nx, ny);
	}

}
