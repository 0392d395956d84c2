/*
 * Turns a map view of a TrafficModel into a menu backdrop: it adds a high-score overlay on top and
 * serves a caller-supplied TableLayer as its panel layer through PanelSource. refresh resizes the
 * overlay to the view and scales the layer by the UI scale, then resets the view. The getMapView,
 * getHud and getDialogs accessors return the same objects as getMap, getOverlay and panel.
 */
package app.dialog;

import app.ui.PanelSource;
import app.ui.TableLayer;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;
import se.nornevan.software.trafficbuilder.view.ingame.CurrentHighScorePanel;

public class MapItem extends AbstractMapView implements PanelSource {

    private final CurrentHighScorePanel overlay;
    private final TableLayer content;

    /**
     * The table is stored but not added as a child here; refresh only sizes and scales it.
     */
    public MapItem(TrafficModel model, TableLayer table) {
        super(model);

        overlay = new CurrentHighScorePanel();

        add(overlay);
        content = table;
        markReady();
        refresh();
    }

    public CurrentHighScorePanel getOverlay () {
        return overlay;
    }

    @Override
    public TableLayer panel() {
        return content;
    }

    /**
     * The names the menu backdrop uses: the map actor, the overlay and the shared panel layer.
     */
    public BoardActor getMapView() {
        return getMap();
    }

    public CurrentHighScorePanel getHud() {
        return overlay;
    }

    public TableLayer getDialogs() {
        return content;
    }

    /**
     * In menu mode the view does not zoom or clamp itself; play mode lets it again.
     */
    public void setMenuMode(boolean menuMode) {
        // setMenuMode(true) and setPlayMode(false) have the same effect, since both call
        // setActive(false).
        setActive(!menuMode);
    }

    public void setPlayMode(boolean playMode) {
        setActive(playMode);
    }

    @Override
    public void refresh() {
        super.refresh();

        overlay.setSize(getWidth(), getHeight());
        // The layer is sized in unscaled units and then scaled up by the same factor, so it covers
        // the view: 1200x800 at scale 2 gives 600x400, which is drawn at 1200x800.
        content.setSize(getWidth() / GameSettings.getInstance().getUiScale(), getHeight() / GameSettings.getInstance().getUiScale());
        content.setScale(GameSettings.getInstance().getUiScale());
        resetView(true);
    }
}
