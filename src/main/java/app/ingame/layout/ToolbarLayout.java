/*
 * Lays out the time bar at the origin, with the dispatch panel stacked 5 units above it and the
 * speed bar to its right. The menu, traffic light menu and node options are anchored by their
 * right and top edges. Two Rectangles are rewritten in place on each onUpdate: the menu area, and
 * a box spanning the dispatch panel and speed bar across and the time bar and dispatch panel up.
 * show displays four panels, while hide also hides search and the node options.
 */
package app.ingame.layout;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

import app.ui.TableLayer;

import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import se.nornevan.software.trafficbuilder.view.ingame.TimeBarPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleDispatchPanel;

import ui.panel.ListPanel;

public class ToolbarLayout extends ListPanel implements BoundsProvider {

    private final List bounds = new ArrayList();

    private final TableLayer context;

    /**
     * header holds the time bar, sideBar the dispatch panel and tabs the speed bar.
     */
    private final TimeBarPanel header;
    private final MainMenuPanel menu;
    private final VehicleDispatchPanel sideBar;
    private final SpeedBar tabs;
    private final TrafficLightMenuPanel search;
    private final NodeOptionsPanel footer;

    public ToolbarLayout(TableLayer context) {
        setClip(false);
        this.context = context;

        this.header = context.findOrCreate(TimeBarPanel.class);
        this.menu = context.findOrCreate(MainMenuPanel.class);
        this.sideBar = context.findOrCreate(VehicleDispatchPanel.class);
        this.tabs = context.findOrCreate(SpeedBar.class);
        this.search = context.findOrCreate(TrafficLightMenuPanel.class);
        this.footer = context.findOrCreate(NodeOptionsPanel.class);

        bounds.add(new Rectangle());
        bounds.add(new Rectangle());
    }

    public MainMenuPanel getMenu() {
        return menu;
    }

    public NodeOptionsPanel getFooter() {
        return footer;
    }

    public VehicleDispatchPanel getSideBar() {
        return sideBar;
    }

    public SpeedBar getTabs() {
        return tabs;
    }

    public void hide() {
        context.remove(this, false);
        context.hide(header);
        context.hide(menu);
        context.hide(sideBar);
        context.hide(tabs);
        context.hide(search);
        context.hide(footer);
    }

    public void show() {
        context.show(this, false);
        context.show(this.header);
        context.show(menu);
        context.show(sideBar);
        context.show(tabs);
    }

    @Override
    public List getBounds() {
        return bounds;
    }

    /**
     * sideBar and tabs both read header's position, so header is placed before them.
     */
    @Override
    public void onUpdate(float width, float height, float delta) {

        super.onUpdate(width, height, delta);

        setSize(width, height);

        // Reapplied on every update, replacing the expanded state SideLayout sets when it runs.
        tabs.setExpanded(false);
        search.updateButtons(false);

        menu.placeAt(getWidth() - menu.getWidth(), getHeight() - menu.getHeight(), width);

        header.placeAt(0, 0, width);

        sideBar.placeAt(0, header.getY() + header.getHeight() + 5f, width);
        tabs.placeAt(header.getWidth() + 5f, header.getY(), width);
        search.placeAt(getWidth() - search.getWidth(), getHeight() - search.getHeight(), width);
        footer.placeAt(getWidth() - footer.getWidth(), getHeight() - footer.getHeight(), width);

        // Update the bounds

        ((Rectangle) bounds.get(0)).set(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight());
        // The region starts at the lower of the side bar and header and reaches the higher top.
        // With a header spanning 0..40 and a side bar spanning 45..145, this gives y 0 and height
        // 145. The width reaches the further right edge of the side bar and tabs.
        float y = Math.min(sideBar.getY(), header.getY());
        // The left edge takes only sideBar and tabs into account, not header. For example, a
        // sideBar at x 0 with width 200, plus tabs at x 105 with width 60, gives x 0 and width
        // max(200, 165) - 0 = 200.
        float x = Math.min(sideBar.getX(), tabs.getX());
        ((Rectangle) bounds.get(1)).set(
                x,
                y,
                Math.max(sideBar.getX() + sideBar.getWidth(), tabs.getX() + tabs.getWidth()) - x,
                Math.max(sideBar.getY() + sideBar.getHeight(), header.getY() + header.getHeight()) - y
        );
    }
}
