/*
 * Side panel for editing a path node's turn list. Each RouteConfig gets a numbered button, one
 * entry is selected at a time, and a slider edits the selected entry's scale while a summary shows
 * the total scale and the selected share as a percent. flowButtons is kept index-aligned with
 * route.getTurnList(), because flowClick, selectFlow and removeFlow map a button's position to the
 * list entry at the same index. setRoute must run before any interaction, since the handlers read
 * route and selectedFlow. The custom toggle enables or disables every control in phaseControls,
 * and FlowListener is told of selections and toggles.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import app.game.GameMath;
import app.widget.CustomScale;
import app.widget.Slider;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import ui.panel.Section;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RouteConfig;

public class FlowEditorPanel extends ListPanel {

    private PathNode route;
    private RouteConfig selectedFlow;
    private FlowListener listener;

    /**
     * Reused row buffer. createArray returns Actor[], so toCachedArray can be cast to Actor[] in
     * layoutFlows.
     */
    private final CachedArrayList buttonRow = new CachedArrayList(){
        @Override protected Actor[] createArray(int size) {
            return new Actor[size];
        }
    };
    /**
     * Blank padding cells; at most three are ever needed, because fillCount stays below four.
     */
    private final Actor[] filler = new Actor[] {new Image(), new Image(), new Image()};



    private final List flowButtons = new ArrayList();
    /**
     * Every control below the custom toggle, enabled only while the route uses a custom list.
     */
    private final List phaseControls = new ArrayList();

    /**
     * Finds the clicked button by identity and selects the turn-list entry at the same index.
     */
    private final ClickListener flowClick = new ClickListener() {
        @Override public void clicked(InputEvent event, float x, float y) {
            for (int i = 0; i < flowButtons.size(); i++) {
                if (flowButtons.get(i) == event.getListenerActor()) {
                    selectFlow((RouteConfig) route.getTurnList().get(i));
                    break;

                }
            }
        }
    };

    private final LabelButton customButton;
    private final LabelButton addButton;
    private final LabelButton deleteButton;
    private final Slider weightField;

    private final FlowRow flowTable;
    private final FlowRow summaryTable;
    private final MultiLinedLabel totalLabel;

    /**
     * If the list becomes empty, a fresh entry replaces the removed one and the single button
     * stays. Otherwise the last button is dropped so labels stay 1..n. Deleting entry 2 of 3
     * leaves buttons "1" and "2", which map to the former entries 1 and 3. Selection then moves to
     * the first entry.
     */
    private void removeFlow(RouteConfig flow) {
        route.getTurnList().remove(flow);
        RouteConfig newSelection;
        if (route.getTurnList().isEmpty()) {
            newSelection = new RouteConfig();
            route.getTurnList().add(newSelection);
        } else {
            flowButtons.remove(flowButtons.size() - 1);
            newSelection = (RouteConfig) route.getTurnList().get(0);
        }
        selectFlow(newSelection);
        layoutFlows();
    }

    /**
     * Notifies the listener first, then checks only the button whose entry is the selected object.
     */
    private void selectFlow(RouteConfig flow) {
        selectedFlow = flow;
        if (listener != null) {
            listener.onFlowSelected(flow);
        }
        for (int i = 0; i < flowButtons.size(); i++) {
            ((LabelButton) flowButtons.get(i)).setChecked(selectedFlow == route.getTurnList().get(i));
        }
        // The no-callback setter keeps the slider listener from writing the scale back and
        // refreshing twice.
        weightField.setValueNoCallback(selectedFlow.getScale());
        refreshSummary();
    }

    private void layoutFlows() {
        buttonRow.clear();
        for (int c = 0; c < flowButtons.size(); c++) {
            buttonRow.add((Actor) flowButtons.get(c));
        }
        buttonRow.add(addButton);
        // Pad the last row of buttons to a multiple of four
        int fillCount = 4 - buttonRow.size() % 4;
        fillCount = fillCount % 4;


        int lala = fillCount;
        for (int c = 0; c < lala; c++) {
            buttonRow.add(filler[c]);
        }
        flowTable.replaceActors((Actor[]) buttonRow.toCachedArray());
    }

    private void setPhasesEnabled(boolean hasCustom) {
        for( int i = 0; i < phaseControls.size(); i++)
            ((Section) phaseControls.get(i)).setEnabled(hasCustom);
    }

    /**
     * Sums all scales and shows the selected share rounded to a whole percent. Scales 2, 3 and 5
     * with 3 selected give 3 / 10 * 100 = 30, shown as "30%". If the total and the selected scale
     * are both 0, the result is NaN and Math.round gives 0%.
     */
    private void refreshSummary() {
        List flowList = route.getTurnList();
        float totalSum = 0;
        if (flowList != null) {
            for (int i = 0; i < route.getTurnList().size(); i++) {
                totalSum += ((RouteConfig) route.getTurnList().get(i)).getScale();
            }
        }

        float currentTotal = selectedFlow.getScale();
        float rawPerc = currentTotal / totalSum;
        rawPerc *= 100;
        int perc = Math.round(rawPerc);
        totalLabel.setText(String.format(Strings.getLocale(),Strings.getString("sp_totalWeight"),
                totalSum,
                selectedFlow.getScale(),
                perc + "%"));
        // The width is reset, the label is laid out again, and the height is refitted to the
        // wrapped text plus 10, because the text length changes.
        totalLabel.setWidth(getWidth() - 10);
        totalLabel.layout();
        totalLabel.setHeight(totalLabel.getPrefHeight() + 10);

        summaryTable.replaceActors(totalLabel);
    }

    /**
     * The button is created before layout so "+" stays last. selectFlow runs after that so the new
     * button exists to be checked.
     */
    public void addFlow() {
        RouteConfig newFlow = new RouteConfig();
        route.getTurnList().add(newFlow);
        createFlowButton();
        layoutFlows();
        selectFlow(newFlow);
    }

    public LabelButton createFlowButton() {
        // The label is the button's 1-based position, not an id stored on the entry.
        final LabelButton flowButton = new LabelButton(String.valueOf(flowButtons.size() + 1), null);
        flowButton.setSize(50, 50);
        flowButtons.add(flowButton);
        flowButton.addListener(flowClick);
        return flowButton;
    }

    @Override
    public void onUpdate(float width, float height, float deltaTime) {
        super.onUpdate(width, height, deltaTime);
        alignRightEdge(width, height, deltaTime);
    }

    /**
     * The custom flag is read before ensureTurnList. An empty list gets one default entry so that
     * selecting index 0 is always valid, and the buttons are rebuilt from scratch, one per entry.
     */
    public void setRoute(PathNode route) {
        this.route = route;
        customButton.setChecked(route.hasCustomList());

        route.ensureTurnList();

        if (this.route.getTurnList().isEmpty()) {
            this.route.getTurnList().add(new RouteConfig());
        }

        flowButtons.clear();

        for (int i = 0; i < this.route.getTurnList().size(); i++) {
            createFlowButton();
        }

        setPhasesEnabled(route.hasCustomList());
        layoutFlows();
        selectFlow((RouteConfig) this.route.getTurnList().get(0));
    }

    public void setListener(FlowListener listener) {
        this.listener = listener;
    }

    public interface FlowListener{
        void onFlowSelected(RouteConfig routeConfig);

        void onCustomToggled();
    }

    /**
     * Width is set first, because the button, slider and label widths below derive from getWidth.
     */
    public FlowEditorPanel() {
        super(true);
        setWidth(200);

        customButton = createIconButton(GameAssets.getInstance().customIcon, Strings.getString("sp_customFlow"), true, false);
        customButton.setWidth(getWidth());
        customButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // The click flips the checked state here and copies it into the route, then the
                // phase controls follow the route's flag.
                customButton.setChecked(!customButton.isChecked());
                route.setCustomList(customButton.isChecked());
                setPhasesEnabled(route.hasCustomList());
                if (listener != null) {
                    listener.onCustomToggled();
                }
            }
        });

        addButton = new LabelButton("+", null);
        addButton.setSize(50, 50);
        addButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                addFlow();
            }
        });

        deleteButton = createIconButton(GameAssets.getInstance().deleteIcon, Strings.getString("mm_delete"), true, false);
        deleteButton.setWidth(getWidth());
        deleteButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                removeFlow(selectedFlow);
            }
        });


        // Weights range from 0 to 999 in steps of 0.1, with the track 90 narrower than the panel.
        weightField = new Slider(40, 40, (int) getWidth() - 90, new CustomScale(0, 999, 0.1f, Strings.getString("sp_weight")));
        weightField.setListener(new Slider.ValueListener() {
            @Override public void onChanged(float newValue) {
                selectedFlow.setScale(newValue);
                refreshSummary();
            }
        });


        final MultiLinedLabel currentEnd = new MultiLinedLabel(Strings.resolve(Strings.getString("sp_currentEnd")), GameAssets.getInstance().labelSmall);
        GameMath.alignMultiLabel(currentEnd);
        currentEnd.setWrap(true);
        currentEnd.setWidth(getWidth() - 10);
        currentEnd.layout();
        currentEnd.setHeight(currentEnd.getPrefHeight() + 10);

        totalLabel = new MultiLinedLabel("NA", GameAssets.getInstance().labelSmall);
        totalLabel.setWrap(true);
        totalLabel.setWidth(getWidth() - 10);
        totalLabel.layout();
        totalLabel.setHeight(totalLabel.getPrefHeight() + 10);
        GameMath.applyGlyphAlignment(totalLabel.getGlyphLayout());
        totalLabel.setAlignment(Align.center);



        addHeader(Strings.getString("sp_endFlow"));
        addActorRow(customButton);
        // Everything after the custom toggle is registered in phaseControls, so switching custom
        // off disables the whole editor below it.
        phaseControls.add(createSeparator());
        // The row starts with only "+"; layoutFlows replaces its contents with the numbered
        // buttons and padding.
        flowTable = addRow(addButton);
        phaseControls.add(flowTable);
        phaseControls.add(createSeparator());
        phaseControls.add(addSpacer());
        phaseControls.add(addActorRow(currentEnd));
        phaseControls.add(addActorRow(weightField));
        phaseControls.add(addSpacer());

        summaryTable = addActorRow(totalLabel);
        phaseControls.add(summaryTable);

        phaseControls.add(addSpacer());
        phaseControls.add(addActorRow(deleteButton));

        refresh2();

    }
}
