/*
 * Lays out an expanded side arrangement: the map preview at the origin, the speed bar beside it
 * and the stats panel stacked above the preview. The menu, traffic light menu and node options are
 * anchored by their right and top edges. Two Rectangles, one for the menu area and one for the
 * preview-plus-speed-bar area, are rewritten on each onUpdate. show and hide toggle the panels
 * through the TableLayer.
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
import se.nornevan.software.trafficbuilder.view.ingame.StatsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;

import ui.panel.ListPanel;

public class SideLayout extends ListPanel implements BoundsProvider{

    private final List bounds = new ArrayList();

    private final TableLayer context;

    private final MapPreviewPanel header;
    private final MainMenuPanel menu;
    private final SpeedBar sideBar;
    private final TrafficLightMenuPanel search;
    private final NodeOptionsPanel help;
    private final StatsPanel banner;

    public SideLayout(TableLayer context) {
        setClip(false);
        this.context = context;

        this.header = context.findOrCreate(MapPreviewPanel.class);
        this.menu = context.findOrCreate(MainMenuPanel.class);
        this.sideBar = context.findOrCreate(SpeedBar.class);
        this.search = context.findOrCreate(TrafficLightMenuPanel.class);
        this.help = context.findOrCreate(NodeOptionsPanel.class);
        this.banner = context.findOrCreate(StatsPanel.class);

        bounds.add(new Rectangle());
        bounds.add(new Rectangle());
    }

    public MainMenuPanel getMenu() {
        return menu;
    }

    public StatsPanel getBanner() {
        return banner;
    }

    public NodeOptionsPanel getHelp() {
        return help;
    }

    public MapPreviewPanel getHeader() {
        return header;
    }

    public SpeedBar getSideBar() {
        return sideBar;
    }

    /**
     * Hides search and help as well, though show displays neither.
     */
    public void hide() {
        context.remove(this, false);
        context.hide(header);
        context.hide(menu);
        context.hide(sideBar);
        context.hide(search);
        context.hide(help);
        context.hide(banner);
    }

    public void show() {
        context.show(this, false);
        context.show(header);
        context.show(menu);
        context.show(sideBar);
        context.show(banner);
    }

    @Override
    public List getBounds() {
        return bounds;
    }

    /**
     * With header width 100 and sideBar width 60, sideBar sits at x 105. The second bound is then
     * 100 + 5 + 60 = 165 wide from x 0 and reaches sideBar's top edge; the stats panel lies
     * outside it.
     */
    @Override
    public void onUpdate(float width, float height, float delta) {

        super.onUpdate(width, height, delta);

        setSize(width, height);

        // Unlike the other layouts here, this one expands the speed bar and passes true to the
        // traffic light buttons, reapplied on every update.
        sideBar.setExpanded(true);
        search.updateButtons(true);

        menu.placeAt(getWidth() - menu.getWidth(), getHeight() - menu.getHeight(), width);
        header.placeAt(0, 0, width);
        sideBar.placeAt(header.getWidth() + 5f, header.getY(), width);
        search.placeAt(getWidth() - search.getWidth(), getHeight() - search.getHeight(), width);
        help.placeAt(getWidth() - help.getWidth(), getHeight() - help.getHeight(), width);
        // Uses only header's height, which equals its top edge because header was just placed at y
        // 0.
        banner.placeAt(0, header.getHeight() + 5f, width);

        // Update the bounds

        ((Rectangle) bounds.get(0)).set(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight());
        ((Rectangle) bounds.get(1)).set(
                Math.min(header.getX(), sideBar.getX()),
                0,
                header.getWidth() + 5 + sideBar.getWidth(),
                sideBar.getY() + sideBar.getHeight()
        );
    }
}
