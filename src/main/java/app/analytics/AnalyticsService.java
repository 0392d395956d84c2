package app.analytics;

import app.dialog.ColorPickerPanel;
import app.panel.LaneChangePanel;
import app.panel.RailingPanel;
import app.panel.RestrictPanel;
import app.ui.selection.IconItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.vehicle.RoadPathActor;
import colors.ColorEntry;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.model.pathing.base.Colorable;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import ui.panel.ListPanel;

/**
 * Records game events. Nothing reads them back, so each event is only written to the log.
 * getInstance is not synchronized, like the other singletons ServiceHub holds.
 */
public class AnalyticsService {

    private static AnalyticsService instance;

    private AnalyticsService() {
    }

    public static AnalyticsService getInstance() {
        if (instance == null) {
            instance = new AnalyticsService();
        }
        return instance;
    }

    /**
     * GameStage rebuilt the in-game view.
     */
    public void onRestart() {
        log("restart");
    }

    private void log(String event) {
        System.out.println("Analytics: " + event);
    }

    /**
     * Drops the singleton; the next getInstance starts a new one.
     */
    public void dispose() {
        instance = null;
    }

    /*
     * Rows of the element option panels (ToolOptionsPanel, PropertyEditor): each call builds a
     * new popup group bound to the element.
     */
    public SelectionGroup createLockPanel(PopupController controller, Lockable target) {
        LaneChangePanel panel = new LaneChangePanel();
        panel.bind(controller, target);
        return panel;
    }

    public SelectionGroup createLaneSelector(PopupController controller, PathElement target) {
        RestrictPanel panel = new RestrictPanel();
        panel.bind(controller, target);
        return panel;
    }

    public SelectionGroup createRoadPanel(PopupController controller, RoadPathActor target) {
        RailingPanel panel = new RailingPanel();
        panel.bind(controller, target);
        return panel;
    }

    /**
     * The element's colour among the road colour styles; the custom entry hands a listener on the
     * element to the callback, which opens the picker.
     */
    public SelectionGroup createColorPanel(PopupController controller, final Colorable target, ColorPickerPanel colorPicker, ColorPickerPanel.ColorPickerCallback callback) {
        ColorPickerPanel.ColorListener listener = new ColorPickerPanel.ColorListener() {
            @Override
            public void onSelected(ColorEntry colorOption) {
                target.setColor2(colorOption);
            }

            @Override
            public void onChanged(ColorEntry colorOption) {
                target.setColor2(colorOption);
            }

            @Override
            public ColorEntry getSelected() {
                return target.getColor();
            }
        };
        SelectionGroup group = ListPanel.createItemGroupSized(Strings.get("bp_color"), 300, controller, RoadPathActor.COLOR_STYLES, 80, callback, listener);
        group.addSelectionListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean groupTouched) {
                if (((IconItem) item).getId() != ColorEntry.CUSTOM.getId()) {
                    target.setColor2(((IconItem) item).getItem());
                }
            }
        });
        return group;
    }
}
