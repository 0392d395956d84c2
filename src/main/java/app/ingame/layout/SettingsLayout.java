/*
 * Lays out a score and settings arrangement as a vertical stack on a full-size, unclipped panel.
 * The menu, traffic light menu and node options are anchored by their right and top edges.
 * showOnline decides whether the global high score banner takes part and records that in online,
 * which hide and onUpdate read later. onUpdate places panels bottom to top and then rewrites two
 * Rectangles: the menu area and the stacked column.
 */
package app.ingame.layout;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

import app.ui.TableLayer;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.view.ingame.ScoreReadout;
import se.nornevan.software.trafficbuilder.view.ingame.GlobalHighScorePanel;
import se.nornevan.software.trafficbuilder.view.ingame.CurrentHighScorePanel;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.MapPreviewPanel;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;

import ui.panel.ListPanel;

public class SettingsLayout extends ListPanel implements BoundsProvider {

    private final List bounds = new ArrayList();

    private final TableLayer context;

    private final MapPreviewPanel header;
    private final MainMenuPanel menu;
    private final ScoreReadout list;
    private final CurrentHighScorePanel options;
    private final GlobalHighScorePanel banner;
    private final SpeedBar sideBar;
    private final TrafficLightMenuPanel search;
    private final NodeOptionsPanel help;

    /**
     * Result of the last showOnline call; it stays false until showOnline runs, so before then
     * hide leaves the banner alone.
     */
    private boolean online;

    public SettingsLayout(TableLayer context) {
        setClip(false);
        this.context = context;

        this.header = context.findOrCreate(MapPreviewPanel.class);
        this.menu = context.findOrCreate(MainMenuPanel.class);
        this.list = context.findOrCreate(ScoreReadout.class);
        this.options = context.findOrCreate(CurrentHighScorePanel.class);
        this.banner = context.findOrCreate(GlobalHighScorePanel.class);
        this.sideBar = context.findOrCreate(SpeedBar.class);
        this.search = context.findOrCreate(TrafficLightMenuPanel.class);
        this.help = context.findOrCreate(NodeOptionsPanel.class);

        bounds.add(new Rectangle());
        bounds.add(new Rectangle());
    }

    public MainMenuPanel getMenu() {
        return menu;
    }

    public GlobalHighScorePanel getBanner() {
        return banner;
    }

    public CurrentHighScorePanel getOptions() {
        return options;
    }

    public ScoreReadout getList() {
        return list;
    }

    public NodeOptionsPanel getHelp() {
        return help;
    }

    public SpeedBar getSideBar() {
        return sideBar;
    }

    public void hide() {
        context.remove(this, false);
        context.hide(header);
        context.hide(menu);
        context.hide(list);
        context.hide(options);
        if(online) {
            context.hide(banner);
        }
        context.hide(sideBar);
        context.hide(search);
        context.hide(help);
    }

    /**
     * force skips the connectivity check; search and help are not shown here, though hide hides
     * them.
     */
    public void showOnline(boolean force) {

        online = force || ApiService.getInstance().isInternetAvailable();

        context.show(this, false);
        context.show(header);
        context.show(menu);
        context.show(list);
        context.show(options);

        if(online) {
            context.show(banner);
        }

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
     * Each panel's y comes from the one below plus a 5-unit gap, so the placement order is
     * required. With banner height 40, options lands at 45, and an options height of 100 puts list
     * at 150. The second bound starts at banner's origin, is as wide as options, and reaches
     * header's top edge.
     */
    @Override
    public void onUpdate(float width, float height, float delta) {

        super.onUpdate(width, height, delta);

        setSize(width, height);

        sideBar.setExpanded(false);
        search.updateButtons(false);

        menu.placeAt(getWidth() - menu.getWidth(), getHeight() - menu.getHeight(), width);
        // The banner is positioned even when it is not shown, so its size still feeds the options
        // offset whenever the online branch runs.
        banner.placeAt(0, 0, width);

        // Connectivity is checked again on every update, so options can move above the banner even
        // when online was false at show time.
        if(online || ApiService.getInstance().isInternetAvailable()) {
            options.placeAt(0, banner.getY() + banner.getHeight() + 5, width);
        } else {
            options.placeAt(0, 0, width);
        }

        list.placeAt(0, options.getY() + options.getHeight() + 5, width);
        header.placeAt(0, list.getY() + list.getHeight() + 5f, width);
        sideBar.placeAt(header.getWidth() + 5f, header.getY(), width);
        search.placeAt(getWidth() - search.getWidth(), getHeight() - search.getHeight(), width);
        help.placeAt(getWidth() - help.getWidth(), getHeight() - help.getHeight(), width);

        // Update the bounds

        ((Rectangle) bounds.get(0)).set(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight());
        ((Rectangle) bounds.get(1)).set(banner.getX(), banner.getY(), options.getWidth(), header.getY() + header.getHeight());
    }
}
