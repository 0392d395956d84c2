/*
 * Arranges the lane toolbar, game menu and layer editor view on a full-size, unclipped panel. The
 * game menu sits at the origin, the toolbar has its right and top edges against the panel's, and
 * the layer editor is stacked 5 units above the game menu. show and hide toggle this panel and all
 * three children together through the TableLayer.
 */
package app.ingame.layout;

import app.ui.TableLayer;

import ui.panel.ListPanel;

import se.nornevan.software.trafficbuilder.view.ingame.GameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView;

/**
 * Layout panel
 */
public class HudLayout extends ListPanel {

    private final TableLayer context;

    private final LaneToolbar topPanel;
    private final GameMenu mapView;
    private final LayerEditorView legend;

    public HudLayout(TableLayer context) {
        setClip(false);
        this.context = context;

        this.topPanel = context.findOrCreate(LaneToolbar.class);
        this.mapView = context.findOrCreate(GameMenu.class);
        this.legend = context.findOrCreate(LayerEditorView.class);
    }

    public GameMenu getMapView() {
        return mapView;
    }

    public LaneToolbar getTopPanel() {
        return topPanel;
    }

    public LayerEditorView getLegend() {
        return legend;
    }

    public void hide() {
        context.remove(this, false);
        context.hide(topPanel);
        context.hide(mapView);
        context.hide(legend);
    }

    public void show() {
        context.show(this, false);
        context.show(topPanel);
        context.show(mapView);
        context.show(legend);
    }

    @Override
    public void onUpdate(float width, float height, float delta) {

        super.onUpdate(width, height, delta);

        setSize(width, height);

        mapView.placeAt(0, 0, width);

        topPanel.placeAt(width - topPanel.getWidth(), height - topPanel.getHeight(), width);

        // Reads mapView's position, so mapView has to be placed first; with mapView at y 0 and
        // height 120, the legend lands at y 125.
        legend.placeAt(0, mapView.getY() + mapView.getHeight() + 5, width);
    }
}
