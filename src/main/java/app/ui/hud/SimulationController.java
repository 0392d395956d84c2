package app.ui.hud;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import app.ingame.ViewTransform;
import app.ingame.layout.BoundsProvider;
import app.traffic.TrafficModel;
import app.ui.ReactiveTable;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

/**
 * HUD layer over the map that holds the model's timed events (crash, wait and warning markers)
 * and keeps each one over its anchor on the map, clamped to the visible area so that markers whose
 * anchor is off screen stay at the edge and point towards it.
 */
public class SimulationController extends ReactiveTable {

    /** Distance kept from the layer edges, in layer units */
    private static final float EDGE = 24f;

    private final TrafficModel model;
    private Table layout;
    private Table speedView;

    public SimulationController(TrafficModel model) {
        this.model = model;

        setLayoutEnabled(false);
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
        markReady();
    }

    @Override
    public void onUpdate(float width, float height, float scale) {
        setBounds(0, 0, width, height);
    }

    /**
     * The HUD layout of the running mode; markers are kept off the areas it reports.
     */
    public void setLayout(Table layout) {
        this.layout = layout;
    }

    public void setSpeedView(Table speedView) {
        this.speedView = speedView;
    }

    /**
     * Adds a marker to this layer (if not already there) and places it for the current view.
     */
    public void placeElement(ProgressIndicator element, BoardActor map, ViewTransform projection) {
        if (element.getParent() != this) {
            addActor(element);
        }

        place(element, projection);
    }

    /**
     * Brings the markers in line with the model's timed events (which the model keeps sorted by
     * anchor y, so lower markers draw on top) and re-places all of them for the current view.
     */
    public void updateView(BoardActor map, ViewTransform projection) {
        clearChildren();

        for (int i = 0; i < model.getTimedEvents().size(); i++) {
            ProgressIndicator element = (ProgressIndicator) model.getTimedEvents().get(i);
            addActor(element);
            place(element, projection);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // A marker leaves the model's timed events when its cause ends; it leaves this layer too.
        for (int i = getChildren().size - 1; i >= 0; i--) {
            if (!model.getTimedEvents().contains(getChildren().get(i))) {
                getChildren().get(i).remove();
            }
        }
    }

    private void place(ProgressIndicator element, ViewTransform projection) {
        // Map coordinates to the view, then to this layer, which the table layer scales by the UI
        // scale.
        float scale = getParent() != null ? getParent().getScaleX() : 1f;
        float targetX = projection.toStageXFlipped(element.getAnchorX(), element.getAnchorY()) / scale;
        float targetY = projection.toStageYFlipped(element.getAnchorX(), element.getAnchorY()) / scale;

        float x = Math.max(EDGE, Math.min(getWidth() - EDGE, targetX));
        float y = Math.max(EDGE, Math.min(getHeight() - EDGE, targetY));

        // A marker that would sit on a HUD area is moved to the nearer of its top and bottom edges.
        Table[] bars = { layout, speedView };
        for (Table bar : bars) {
            if (bar instanceof BoundsProvider) {
                List areas = ((BoundsProvider) bar).getBounds();
                for (int i = 0; i < areas.size(); i++) {
                    Rectangle r = (Rectangle) areas.get(i);
                    if (r.contains(x, y)) {
                        y = (y - r.y < r.y + r.height - y) ? r.y - EDGE : r.y + r.height + EDGE;
                    }
                }
            }
        }

        element.setBoundsAndTarget(x, y, element.getAnchorX(), element.getAnchorY(), targetX, targetY);
    }
}
