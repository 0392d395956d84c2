/*
 * Lays out a footer arrangement of in-game panels on a full-size, unclipped panel. It publishes
 * two Rectangles that mark where the menu and the header-plus-speed-bar group sit. Panels are
 * obtained from the TableLayer through findOrCreate, and show and hide toggle them through that
 * same layer. onUpdate recomputes positions and bounds from the given size on each call.
 */
package app.ingame.layout;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

import app.ui.TableLayer;

import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.MapPreviewPanel;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;

import ui.panel.ListPanel;

public class FooterLayout extends ListPanel implements BoundsProvider {

    /**
     * Holds exactly two entries, created in the constructor: index 0 is the menu area and index 1
     * the header and speed bar area. onUpdate overwrites them in place, so a caller holding this
     * list sees current values.
     */
    private final List bounds = new ArrayList();

    private final TableLayer context;

    private final MapPreviewPanel header;
    private final MainMenuPanel menu;
    private final SpeedBar sideBar;
    private final TrafficLightMenuPanel search;
    private final NodeOptionsPanel help;

    public FooterLayout(TableLayer context) {
        setClip(false);
        this.context = context;

        this.header = context.findOrCreate(MapPreviewPanel.class);
        this.menu = context.findOrCreate(MainMenuPanel.class);
        this.sideBar = context.findOrCreate(SpeedBar.class);
        this.search = context.findOrCreate(TrafficLightMenuPanel.class);
        this.help = context.findOrCreate(NodeOptionsPanel.class);

        bounds.add(new Rectangle());
        bounds.add(new Rectangle());
    }

    public MainMenuPanel getMenu() {
        return menu;
    }

    public NodeOptionsPanel getHelp() {
        return help;
    }

    public SpeedBar getSideBar() {
        return sideBar;
    }

    /**
     * Also hides the search and help panels, which show never displays, so either one shown by
     * other code is cleared here.
     */
    public void hide() {
        context.remove(this, false);
        context.hide(header);
        context.hide(menu);
        context.hide(sideBar);
        context.hide(search);
        context.hide(help);
    }

    public void show() {
        context.show(this, false);
        context.show(header);
        context.show(menu);
        context.show(sideBar);
    }

    @Override
    public List getBounds() {
        return bounds;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Placement order matters here: sideBar reads header's width and y, so header is placed first.
     * For the second bound, take a header at x 0 with width 100, which puts sideBar at x 105; with
     * sideBar width 60, the rectangle starts at x 0, y 0, is 105 + 60 = 165 wide and reaches the
     * header's top edge.
     */
    @Override
    public void onUpdate(float width, float height, float delta) {

        super.onUpdate(width, height, delta);

        setSize(width, height);

        // Reapplied on every update, so this collapsed state replaces the expanded state
        // SideLayout sets when it runs.
        sideBar.setExpanded(false);
        search.updateButtons(false);

        menu.placeAt(getWidth() - menu.getWidth(), getHeight() - menu.getHeight(), width);
        header.placeAt(0, 0, width);
        sideBar.placeAt(header.getWidth() + 5f, header.getY(), width);
        search.placeAt(getWidth() - search.getWidth(), getHeight() - search.getHeight(), width);
        help.placeAt(getWidth() - help.getWidth(), getHeight() - help.getHeight(), width);

        // Update the bounds

        ((Rectangle) bounds.get(0)).set(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight());
        ((Rectangle) bounds.get(1)).set(
                Math.min(header.getX(), sideBar.getX()),
                0,
                Math.max(sideBar.getX(), header.getX()) + sideBar.getWidth(),
                header.getY() + header.getHeight()
        );
    }
}
