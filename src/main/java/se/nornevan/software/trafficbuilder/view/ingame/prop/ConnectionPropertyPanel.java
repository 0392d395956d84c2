/*
 * Property panel for a traffic-light element that shows how many path lights its nodes hold, lets
 * the user pick a light type from the catalog lanes, and picks two signal layouts whose ids become
 * the light's green and red times. setConnection loads an element, syncs the three selectors from
 * its current values, then refreshConnections rebuilds the count label and the model overlay. All
 * three selectors open through one shared PopupController, which is resized on each update and
 * closed when the panel becomes ready. initContent runs inside the base constructor, before this
 * constructor assigns model, so it must not touch model.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.Catalog;
import app.game.GameMath;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.signal.SignalLayouts;
import app.ui.signal.TrafficSignalActor;
import norverix.Strings;
import ui.panel.LabelButton;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class ConnectionPropertyPanel extends PropertyPanel {

    /**
     * Element being edited; it is null until setConnection runs, and every selector listener
     * dereferences it.
     */
    private TrafficLightExtra connection;

    /**
     * Single opener shared by the type selector and both layout selectors.
     */
    private PopupController lockPane;

    private SelectionGroup typeSelector;
    private SelectionGroup editSelector;

    private SelectionGroup phaseSelectorB;

    private LabelButton typeButton;
    private LabelButton editPhasesButton;
    private LabelButton editPhasesButtonB;

    private Label connectionsLabel;

    private final TrafficModel model;

    public ConnectionPropertyPanel(TrafficModel model) {
        // Asks for a spacer and the move/copy/delete header buttons; the base constructor also
        // calls initContent here.
        super(true, true);
        this.model = model;
    }

    @Override
    public void setItem(TrafficElement item) {
        // Only TrafficLightExtra elements are accepted; any other element throws
        // ClassCastException.
        setConnection((TrafficLightExtra) item);
    }

    @Override
    protected void initContent() {
        lockPane = new PopupController(this);

        connectionsLabel = new Label("NA", GameAssets.getInstance().labelSmall);
        connectionsLabel.setWidth(getWidth());
        connectionsLabel.setAlignment(Align.center);

        typeButton = createIconButton(
                GameAssets.getInstance().typeIcon, Strings.getString("blop_type"), true, false);





        typeSelector = new SelectionGroup(typeButton, 180);
        typeSelector.setOpener(lockPane);

        // One item per catalog lane, carrying the lane's id and image; every catalog lane must be
        // a CurbRenderer.RoadStyle or this cast fails.
        LabelItem[] lanes = new LabelItem[Catalog.getInstance().allLanes.length];
        for (int c = 0; c < lanes.length; c++) {
            lanes[c] = new LabelItem(Catalog.getInstance().allLanes[c].getId(),
                    ((CurbRenderer.RoadStyle) Catalog.getInstance().allLanes[c]).getImage(), null);
            lanes[c].setSize(46, 46);
        }

        // Starts on the first catalog lane's id, so the catalog needs at least one lane.
        typeSelector.setSelection(new SelectionManager(lanes, Catalog.getInstance().allLanes[0].getId()));
        typeSelector.getSelection().setSingleSelect(true);
        typeSelector.getSelection().setEnabled(true);


        typeSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean selected) {
                applyType((LabelItem) item, selected);
            }

            public void applyType(LabelItem selectedItem, boolean selected) {
                // Looks the style up by the clicked item's id and applies it to both the element
                // and the button. The selected flag is not checked, so a deselect event also
                // applies its type.
                CurbRenderer.RoadStyle type = (CurbRenderer.RoadStyle) GameMath.findByIdArray(Catalog.getInstance().allLanes,
                        selectedItem.getId());
                connection.setTrafficLightType(type);
                typeButton.setImage(type.getImage());
            }
        });




        editPhasesButton = createIconButton(
                GameAssets.getInstance().editPhasesIcon, Strings.getString("set_edit_phases"), true, false);
        editPhasesButton.setWidth(getWidth() / 2);

        editSelector = new SelectionGroup(editPhasesButton, 300);
        editSelector.setOpener(lockPane);

        // Alternate layouts drive the green time and standard layouts drive the red time.
        TrafficSignalActor[] layouts = SignalLayouts.createAlternateLayouts();


        for (int c = 0; c < layouts.length; c++) {
            layouts[c].setSize(150, 60);
        }

        // -1 is the id for no selection, and it matches the value the listeners write on deselect.
        editSelector.setSelection(new SelectionManager(layouts, -1));
        editSelector.getSelection().setSingleSelect(true);
        editSelector.getSelection().setEnabled(false);

        editSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean selected) {
                applyLayout((TrafficSignalActor) item, selected);
            }

            public void applyLayout(TrafficSignalActor selectedItem, boolean selected) {
                // The layout's id is stored directly as the green time. Selecting the layout with
                // id 2 stores 2, and deselecting stores -1.
                connection.getTrafficLight().setGreenTime(selected ? selectedItem.getId() : -1);
            }
        });


        editPhasesButtonB = createIconButton(
                GameAssets.getInstance().editPhasesIconAlt, Strings.getString("set_edit_phases"), true, false);
        editPhasesButtonB.setWidth(getWidth() / 2);




        phaseSelectorB = new SelectionGroup(editPhasesButtonB, 300);
        phaseSelectorB.setOpener(lockPane);

        TrafficSignalActor[] layouts2 = SignalLayouts.createStandardLayouts();

        for (int c = 0; c < layouts2.length; c++) {
            layouts2[c].setSize(215, 60);
        }

        phaseSelectorB.setSelection(new SelectionManager(layouts2, -1));
        phaseSelectorB.getSelection().setSingleSelect(true);
        phaseSelectorB.getSelection().setEnabled(false);

        phaseSelectorB.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean selected) {
                applyLayout((TrafficSignalActor) item, selected);
            }

            public void applyLayout(TrafficSignalActor selectedItem, boolean selected) {
                // Mirrors the green-time listener, but writes to the red time.
                connection.getTrafficLight().setRedTime(selected ? selectedItem.getId() : -1);
            }
        });


        addSpacer();
        addActorRow(connectionsLabel);
        addActorRow(typeSelector);
        // Both layout selectors share one row, each half the panel width.
        addRow(editSelector, phaseSelectorB);
        addSpacer();
    }

    public void refreshConnections() {
        // The format string takes one argument, the number of path lights found across the
        // element's nodes.
        connectionsLabel.setText(String.format(
                Strings.getLocale(),
                Strings.getString("lcp_conns"),
                TrafficLight.countPathLights(connection.getNodes())));

        // Update the connection overlay in model
        model.getOverlay().clearPairs();
        // The overlay is cleared and then rebuilt with one pair for each non-null stop or exit
        // point, so a node with both points adds two pairs. Every node must be a PathNode.
        for( int i = 0; i < connection.getNodes().size(); i++) {
            TrafficLight l = ((PathNode) connection.getNodes().get(i)).getNodeQueue();
            if (l.getStopPoint() != null)
                model.getOverlay().addPair(connection, l.getStopPoint());
            if (l.getExitPoint() != null)
                model.getOverlay().addPair(connection, l.getExitPoint());
        }
    }

    /**
     * Order matters: the base setItem sets the title, the field must be set before any listener
     * can fire, and the red and green times are selected back by layout id, as the listeners
     * stored them.
     */
    public void setConnection(TrafficLightExtra connection) {
        super.setItem(connection);
        this.connection = connection;
        this.typeButton.setImage(connection.getTrafficLightType().getImage());
        this.typeSelector.getSelection().setSelectedById(this.connection.getTrafficLightType().getId(), true);
        this.phaseSelectorB.getSelection().setSelectedById(connection.getTrafficLight().getRedTime(), true);
        this.editSelector.getSelection().setSelectedById(this.connection.getTrafficLight().getGreenTime(), true);

        refreshConnections();
    }

    @Override
    public void onUpdate(float width, float height, float deltaTime) {
        super.onUpdate(width, height, deltaTime);
        lockPane.resize(width, height, deltaTime);
    }

    @Override
    public void onReady() {
        super.onReady();
        lockPane.close(null);
    }

}
