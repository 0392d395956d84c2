/*
 * Builds a side panel that edits the properties of whatever PathElement is passed to setModel. The
 * constructor creates each control once: toggles, popup selection groups, sliders and style items.
 * Each listener writes straight into the current model, usually followed by refreshConnections and
 * an update helper that re-syncs a toggle's icon or label. setModel reads the model's state back
 * into those controls. It then rebuilds the first row from the controls that match the interfaces
 * the model implements, such as FlagSet, RoadPathActor, TrafficLight, SegmentElement or Vehicle.
 * One PopupController is handed to every popup control, resized in onUpdate and closed in onReady.
 * Most listeners use model without a null check, so a model must be set before the controls are
 * used.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import agents.TrafficLight;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import colors.ColorEntry;
import app.analytics.AnalyticsService;
import app.core.ErrorReporter;
import app.crossing.Vehicle;
import app.dialog.ColorPickerPanel;
import app.game.Catalog;
import app.game.GameMath;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.ui.signal.SignalLayouts;
import app.ui.signal.TrafficSignalActor;
import app.widget.PercentScale;
import app.ui.selection.IconItem;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.signals.ItemSelectionPanel;
import app.signals.PedestrianSignalPanel;
import app.signals.TrafficLightPanel;
import app.signals.VehicleSignalPanel;
import app.ui2.ValueSlider;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import norverix.Strings;
import app.ui.TableLayer;
import app.vehicle.RoadPathActor;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.base.Colorable;
import se.nornevan.software.trafficbuilder.model.pathing.base.FlagSet;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SegmentElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;
import se.nornevan.software.trafficbuilder.model.pathing.base.SpeedEntry;

/**
 * Simple panel for editing properties of models
 */
public class PropertyEditor extends ListPanel {

    /**
     * Reusable buffer for the actors of the first row. setModel clears and refills it on every
     * call, then passes its cached array to rowOne. createArray supplies an Actor array, which is
     * what makes the cast of toCachedArray to Actor[] in setModel valid.
     */
    private final CachedArrayList children = new CachedArrayList() {
        @Override
        protected Actor[] createArray(int size) {
            return new Actor[size];
        }
    };

    /**
     * The element being edited. Listeners read this field when they fire rather than capturing a
     * model, so one set of controls serves whichever element setModel last assigned.
     */
    private PathElement model;

    /**
     * Receives close requests from the header button and is also handed to the color panel built
     * in setModel. It may be null, and only the close button checks for that.
     */
    private EditListener listener;

    /**
     * Shared by every selection group in this panel and by the panels AnalyticsService builds in
     * setModel. It is resized every frame in onUpdate and closed in onReady.
     */
    private PopupController listenerGroup;

    /**
     * Taken from the layer rather than constructed here, so setModel can pass the layer's picker
     * to each new color panel.
     */
    private final ColorPickerPanel colorPicker;
    private final LabelButton visibleToggle; // visible
    private final LabelButton blockToggle; // block
    private final ItemSelectionPanel detectorSwitch;
    private final LabelButton speedKmhToggle; // speed km/h
    private final SelectionGroup speedKmhSelector; // speed km/h
    private final LabelButton speedMphToggle; // speed mph
    private final SelectionGroup speedMphSelector; // speed mph
    private final LabelButton arrowsToggle; // arrows
    private final SelectionGroup arrowSelector; // arrows
    private final ValueSlider arrowsPositionSlider; // arrow position
    private final IconItem arrowsDefaultItem; // arrow style
    private final IconItem arrowsYellowItem; // arrow style
    private final LabelButton markingsToggle; // markings
    private final SelectionGroup markingSelector; // markings
    private final ValueSlider markingsPositionSlider; // marking position
    private final IconItem markingsDefaultItem; // marking style
    private final IconItem markingsYellowItem; // marking style
    /**
     * Vehicle signal, pedestrian signal and phase pickers. All three are added to the row only for
     * SegmentElement models, and updateDetectorSelectors refreshes their indicators together.
     */
    private final VehicleSignalPanel signalSelectorA;
    private final PedestrianSignalPanel signalSelectorB;
    private final TrafficLightPanel phaseSelector;
    private final LabelButton crosswalkToggle; // crosswalk
    private final SelectionGroup crosswalkSelector; // crosswalk
    private final LabelButton wiresToggle; // wires
    private final SelectionGroup wiresSelector; // wires
    private final LabelButton wiresToggleB; // wires B
    private final SelectionGroup wiresSelectorB; // wires B
    /**
     * These phase-layout buttons and selectors never join the first row. updatePhaseSelection puts
     * both selectors into rowTwo only while the model is locked.
     */
    private LabelButton phaseButtonA; // edit phases
    private SelectionGroup phaseSelectorA; // alternate
    private LabelButton phaseButtonB; // edit phases
    private SelectionGroup phaseSelectorB; // standard

    /**
     * rowOne holds the model-dependent controls rebuilt by setModel. rowTwo is empty unless the
     * model is locked, when it holds the two phase selectors.
     */
    private final FlowRow rowOne;
    private final FlowRow rowTwo;

    public PropertyEditor(final TrafficModel trafficModel, TableLayer layer) {
        super();

        // Fixed panel width of 200. The wire toggles and phase buttons later take half of it, 100,
        // through getWidth() / 2f, so this must be set before they are built.
        this.setWidth(200f);

        // Created before any control, because each selection group below is given it as its
        // controller while being built.
        this.listenerGroup = new PopupController(this);

        // color picker panel
        this.colorPicker = layer.findOrCreate(ColorPickerPanel.class);

        // top bar
        final Actor closeBtn = createCloseButton();
        // The panel does not hide itself. It only asks the listener to close the current model, so
        // a click does nothing when no listener is set.
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onCloseRequested(model);
                }
            }
        });

        // controls
        // --------

        // visibility
        visibleToggle = createIconButton(GameAssets.getInstance().visibleIcon, Strings.get("ssp_visible"), true, false);
        visibleToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The checked flag is flipped by hand before it is read. The model therefore
                // receives the state after the click: a checked button becomes unchecked and
                // setVisible(false) is stored.
                visibleToggle.setChecked(!visibleToggle.isChecked());

                model.setVisible(visibleToggle.isChecked());
            }
        });

        // block
        blockToggle = createIconButton(GameAssets.getInstance().blockIcon, Strings.get("ssp_block"), true, false);
        blockToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same manual flip as the visibility toggle, with the new state stored through
                // setOpen. setModel seeds this button from isRoutable.
                blockToggle.setChecked(!blockToggle.isChecked());

                model.setOpen(blockToggle.isChecked());
            }
        });

        // Signal-plan chooser filled from the catalog's pedestrian lanes. Choosing a plan locks
        // the model and applies it, and clearing unlocks it. Both paths redraw the background and
        // then call updatePhaseSelection, which shows or hides the phase selectors in rowTwo.
        detectorSwitch = ItemSelectionPanel.create(Catalog.getInstance().pedestrianLanes);
        detectorSwitch.setController(listenerGroup);
        detectorSwitch.setHandler(new ItemSelectionPanel.SelectionHandler() {

            @Override
            public void onCleared() {
                model.setLocked(false);
                model.drawBackground(trafficModel);

                updatePhaseSelection();
            }

            // The cast to TrafficLight has no instanceof check. setModel adds this switch to the
            // row only for TrafficLight models, which is what keeps it reachable only for them.
            @Override
            public void onToggled(boolean enabled) {
                ((TrafficLight)model).setActive(enabled);
            }

            @Override
            public void onSelected(CurbRenderer.RoadStyle template) {
                // The lock is set before the plan and the redraw. updatePhaseSelection then sees
                // isLocked as true and places both phase selectors in rowTwo.
                model.setLocked(true);

                ((TrafficLight)model).setSignalPlan(template);
                model.drawBackground(trafficModel);

                updatePhaseSelection();
            }
        });

        // speed option (kmh)
        speedKmhToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("aa_kmh"), true, false);
        // The popup is 160 wide. Its items are the km/h speed entries built below.
        speedKmhSelector = new SelectionGroup(speedKmhToggle, 160f);
        speedKmhSelector.setController(listenerGroup);

        // One 40 by 40 item per primary speed entry. Each item carries the entry's id and is
        // labelled with getWidth. handle maps the id back to the entry with findByIdArray, so ids
        // must be unique within primaryEntries.
        LabelItem[] speedKmhItems = new LabelItem[SpeedEntry.primaryEntries.length];
        for (int i = 0; i < speedKmhItems.length; i++) {
            speedKmhItems[i] = new LabelItem(SpeedEntry.primaryEntries[i].getId(), String.valueOf(SpeedEntry.primaryEntries[i].getWidth()), null);
            speedKmhItems[i].setSize(40f, 40f);
        }
        speedKmhSelector.setSelection(new SelectionManager(speedKmhItems, 50));
        // Single-select, so one speed is checked at a time and updateSpeedSelection has one item
        // to copy onto the toggle.
        speedKmhSelector.getSelection().setSingleSelect(true);
        speedKmhSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                // set property
                if (model instanceof SelectionListener) {
                    // Finds the SpeedEntry for the clicked id and passes its key to the model's
                    // onSelect. refreshConnections(false) then updates links, and
                    // updateSpeedSelection copies the selected label onto both toggles. Models
                    // that are not SelectionListener are ignored, and setModel never adds this
                    // selector for them.
                    SpeedEntry entry = (SpeedEntry) GameMath.findByIdArray(SpeedEntry.primaryEntries, source.getId());
                    // update
                    ((SelectionListener) model).onSelect(entry.getKey());
                    // refresh connections
                    model.refreshConnections(false);

                    updateSpeedSelection();
                }
            }
        });

        // speed option (mph)
        speedMphToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("aa_mph"), true, false);
        speedMphSelector = new SelectionGroup(speedMphToggle, 160f);
        speedMphSelector.setController(listenerGroup);

        // Built like the km/h list, but over secondaryEntries and labelled with getRange. setModel
        // adds only one of the two selectors to the row, chosen by GameSettings.getKmh.
        LabelItem[] speedMphItems = new LabelItem[SpeedEntry.secondaryEntries.length];
        for (int i = 0; i < speedMphItems.length; i++) {
            speedMphItems[i] = new LabelItem(SpeedEntry.secondaryEntries[i].getId(), String.valueOf(SpeedEntry.secondaryEntries[i].getRange()), null);
            speedMphItems[i].setSize(40f, 40f);
        }
        speedMphSelector.setSelection(new SelectionManager(speedMphItems, 50));
        speedMphSelector.getSelection().setSingleSelect(true);
        speedMphSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                // set property
                if (model instanceof SelectionListener) {
                    SpeedEntry entry = (SpeedEntry) GameMath.findByIdArray(SpeedEntry.secondaryEntries, source.getId());
                    // update
                    ((SelectionListener) model).onSelect(entry.getKey());
                    // refresh connections
                    model.refreshConnections(false);

                    updateSpeedSelection();
                }
            }
        });

        // arrow related config
        arrowsToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("ssp_arrows"), true, false);
        // The arrow popup is 180 wide. The slider and the two style items are stacked into its
        // content after the items.
        arrowSelector = new SelectionGroup(arrowsToggle, 180f);
        arrowSelector.setController(listenerGroup);

        // arrow option
        LabelItem itemArrow0 = new LabelItem(0, GameAssets.getInstance().arrowDefaultIcon, null);
        LabelItem itemArrow1 = new LabelItem(4, GameAssets.getInstance().arrowMarkedIcon, null);
        LabelItem itemArrow2 = new LabelItem(5, GameAssets.getInstance().arrowPassableIcon, null);
        LabelItem itemArrow3 = new LabelItem(1, GameAssets.getInstance().arrowLeftIcon, null);
        LabelItem itemArrow4 = new LabelItem(2, GameAssets.getInstance().arrowStraightIcon, null);
        LabelItem itemArrow5 = new LabelItem(3, GameAssets.getInstance().arrowRightIcon, null);
        LabelItem itemArrow6 = new LabelItem(7, GameAssets.getInstance().arrowLeftHighlightedIcon, null);
        LabelItem itemArrow7 = new LabelItem(8, GameAssets.getInstance().arrowStraightHighlightedIcon, null);
        LabelItem itemArrow8 = new LabelItem(6, GameAssets.getInstance().arrowRightHighlightedIcon, null);
        itemArrow0.setSize(46f, 46f);
        itemArrow1.setSize(46f, 46f);
        itemArrow2.setSize(46f, 46f);
        itemArrow3.setSize(46f, 46f);
        itemArrow4.setSize(46f, 46f);
        itemArrow5.setSize(46f, 46f);
        itemArrow6.setSize(46f, 46f);
        itemArrow7.setSize(46f, 46f);
        itemArrow8.setSize(46f, 46f);
        arrowSelector.setSelection(new SelectionManager(new LabelItem[] {itemArrow0, itemArrow1, itemArrow2, itemArrow3, itemArrow4, itemArrow5, itemArrow6, itemArrow7, itemArrow8}, 0));
        // Multi-select so that directional arrows can be combined, for example 1 and 3 together.
        // The rules about which items exclude which are applied by hand in handle.
        arrowSelector.getSelection().setSingleSelect(false);
        arrowSelector.getSelection().setEnabled(false);
        arrowSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                // Clean-up runs only when an item becomes checked; unchecking just recomputes the
                // flags below. For example, checking 7 clears 0, 4 and 5 and the plain 1, 2 and 3,
                // so plain and highlighted arrows are not mixed. Checking 0, 4 or 5 clears
                // everything and re-selects only that item.
                if (button) {
                    if (source.getId() == 0) {
                        arrowSelector.getSelection().deselectAll();
                        arrowSelector.getSelection().selectById(0);
                    } else if (source.getId() == 4) {
                        arrowSelector.getSelection().deselectAll();
                        arrowSelector.getSelection().selectById(4);
                    } else if (source.getId() == 5) {
                        arrowSelector.getSelection().deselectAll();
                        arrowSelector.getSelection().selectById(5);
                    } else if (source.getId() == 2 || source.getId() == 1 || source.getId() == 3) {
                        arrowSelector.getSelection().setSelectedById(0, false);
                        arrowSelector.getSelection().setSelectedById(4, false);
                        arrowSelector.getSelection().setSelectedById(5, false);

                        arrowSelector.getSelection().setSelectedById(8, false);
                        arrowSelector.getSelection().setSelectedById(7, false);
                        arrowSelector.getSelection().setSelectedById(6, false);
                    } else if (source.getId() == 8 || source.getId() == 7 || source.getId() == 6) {
                        arrowSelector.getSelection().setSelectedById(0, false);
                        arrowSelector.getSelection().setSelectedById(4, false);
                        arrowSelector.getSelection().setSelectedById(5, false);

                        arrowSelector.getSelection().setSelectedById(2, false);
                        arrowSelector.getSelection().setSelectedById(1, false);
                        arrowSelector.getSelection().setSelectedById(3, false);
                    }
                }

                // The flags are rebuilt from the checked state of every item, not just the clicked
                // one. Worked case: with only 8 checked, setLocked2 (2 or 8) and setMarked (7, 8
                // or 6) get true, and setPassable, setActive, setHighlighted, setSelected2 and
                // setVisible2 all get false.
                if (model instanceof FlagSet) {
                    FlagSet model1 = (FlagSet) model;

                    model1.setPassable(((LabelItem) arrowSelector.getSelection().findById(0)).isChecked());
                    model1.setActive(((LabelItem) arrowSelector.getSelection().findById(1)).isChecked()
                            || ((LabelItem) arrowSelector.getSelection().findById(7)).isChecked());
                    model1.setLocked2(((LabelItem) arrowSelector.getSelection().findById(2)).isChecked()
                            || ((LabelItem) arrowSelector.getSelection().findById(8)).isChecked());
                    model1.setHighlighted(((LabelItem) arrowSelector.getSelection().findById(3)).isChecked()
                            || ((LabelItem) arrowSelector.getSelection().findById(6)).isChecked());
                    model1.setSelected2(((LabelItem) arrowSelector.getSelection().findById(4)).isChecked());
                    model1.setVisible2(((LabelItem) arrowSelector.getSelection().findById(5)).isChecked());
                    model1.setMarked(((LabelItem) arrowSelector.getSelection().findById(7)).isChecked()
                            || ((LabelItem) arrowSelector.getSelection().findById(8)).isChecked()
                            || ((LabelItem) arrowSelector.getSelection().findById(6)).isChecked());
                }
                // refresh connections
                model.refreshConnections(false);

                // updateArrowOptions then resets the checked items and the toggle icon from the
                // model's getters. After each click the popup therefore shows what the model
                // reports, not only what was clicked.
                updateArrowOptions();
            }
        });

        // position
        arrowsPositionSlider = new ValueSlider((int) arrowSelector.getContent().getWidth() - 10, new PercentScale(0f, 1f, 0.01f, Strings.get("ssp_position")));
        arrowsPositionSlider.setPosition(5, arrowSelector.getContent().getHeight());
        arrowSelector.getContent().addActor(arrowsPositionSlider);
        arrowSelector.getContent().setHeight(arrowsPositionSlider.getY() + arrowsPositionSlider.getHeight() + 5f);
        // listener to update postion
        arrowsPositionSlider.setListener(new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setArrowPosition(value);

                    model.refreshConnections(false);
                }
            }
        });

        // arrow style
        arrowsDefaultItem = new IconItem(DrawContext.defaultStyle);
        arrowsDefaultItem.setSize(46f, 46f);
        arrowsDefaultItem.setPosition(arrowSelector.getContent().getWidth() / 2f - arrowsDefaultItem.getWidth(),
                arrowSelector.getContent().getHeight());
        arrowSelector.getContent().addActor(arrowsDefaultItem);
        arrowSelector.getContent().setHeight(arrowsDefaultItem.getY() + arrowsDefaultItem.getHeight() + 5f);
        // listeners
        arrowsDefaultItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // arrowsYellowItem is assigned further down in the constructor. This listener
                // reads the field only when clicked, after construction has finished, so it is set
                // by then. The pair acts as a radio choice.
                arrowsYellowItem.setSelected(false);

                arrowsDefaultItem.setSelected(true);

                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setArrowStyle(DrawContext.defaultStyle);
                }
            }
        });
        // Placed at the same y as the default item, so the content height is not grown again for
        // it.
        arrowsYellowItem = new IconItem(DrawContext.yellowStyle);
        arrowsYellowItem.setSize(46f, 46f);
        arrowsYellowItem.setPosition(arrowSelector.getContent().getWidth() / 2f,
                arrowsDefaultItem.getY());
        arrowSelector.getContent().addActor(arrowsYellowItem);
        // listeners
        arrowsYellowItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowsYellowItem.setSelected(true);

                arrowsDefaultItem.setSelected(false);

                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setArrowStyle(DrawContext.yellowStyle);
                }
            }
        });

        // marking related config
        markingsToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("ssp_markings"), true, false);
        markingSelector = new SelectionGroup(markingsToggle, 180f);
        markingSelector.setController(listenerGroup);

        // marking option
        LabelItem itemMarking0 = new LabelItem(1, GameAssets.getInstance().markingSimpleIcon, null);
        LabelItem itemMarking5 = new LabelItem(3, GameAssets.getInstance().markingDashedIcon, null);
        LabelItem itemMarking6 = new LabelItem(2, GameAssets.getInstance().markingDoubleIcon, null);
        LabelItem itemMarking1 = new LabelItem(4, GameAssets.getInstance().markingDottedIcon, null);
        LabelItem itemMarking2 = new LabelItem(5, GameAssets.getInstance().markingZebraIcon, null);
        LabelItem itemMarking3 = new LabelItem(7, GameAssets.getInstance().markingLeftArrowIcon, null);
        LabelItem itemMarking7 = new LabelItem(8, GameAssets.getInstance().markingForwardArrowIcon, null);
        LabelItem itemMarking8 = new LabelItem(6, GameAssets.getInstance().markingTextIcon, null);
        itemMarking0.setSize(46f, 46f);
        itemMarking5.setSize(46f, 46f);
        itemMarking6.setSize(46f, 46f);
        itemMarking1.setSize(46f, 46f);
        itemMarking2.setSize(46f, 46f);
        itemMarking3.setSize(46f, 46f);
        itemMarking7.setSize(46f, 46f);
        itemMarking8.setSize(46f, 46f);
        markingSelector.setSelection(new SelectionManager(new LabelItem[] {itemMarking0, itemMarking5, itemMarking6, itemMarking1, itemMarking2, itemMarking3, itemMarking7, itemMarking8}, -1));
        // Single-select, so at most one marking is checked and handle reads only the clicked
        // item's id.
        markingSelector.getSelection().setSingleSelect(true);
        markingSelector.getSelection().setEnabled(false);
        markingSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(final LabelItem source, boolean button) {
                if (model instanceof RoadPathActor) {
                    final RoadPathActor actor = (RoadPathActor) model;
                    // Id 6 needs text. The item is checked at once, but the marking is only stored
                    // when input() receives the text. input() then refreshes connections and the
                    // icon itself.
                    if (source.getId() == 6) {
                        // this marking needs a text entered by the user
                        markingSelector.getSelection().setSelectedById(source.getId(), true);

                        // The text dialog does not block. The lines after the if/else run at once
                        // and refresh connections and the icon with the previous marking; input or
                        // canceled applies the real result later. The field is prefilled with the
                        // current marking text.
                        ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
                            @Override
                            public void input(String text) {
                                actor.setMarking(source.getId(), text);

                                model.refreshConnections(false);

                                updateMarkingIcon();
                            }

                            @Override
                            public void canceled() {
                                // Cancelling clears the whole selection and stores marking 0. This
                                // undoes the early check of the text item, so it is not left
                                // checked without a stored text.
                                markingSelector.getSelection().deselectAll();

                                actor.setMarking(0, null);

                                updateMarkingIcon();
                            }
                        }, Strings.get("ssp_markings"), actor.getMarkingText(), "", 64);

                    } else if (button) {
                        // Any other item stores its id with no text when checked. Unchecking
                        // stores marking 0, which updateMarkingIcon shows as optionIcon.
                        actor.setMarking(source.getId(), null);
                    } else {
                        actor.setMarking(0, null);
                    }
                    // refresh connections
                    model.refreshConnections(false);

                    updateMarkingIcon();
                }
            }
        });

        // position
        markingsPositionSlider = new ValueSlider((int) markingSelector.getContent().getWidth() - 10, new PercentScale(0f, 1f, 0.01f, Strings.get("ssp_position")));
        markingsPositionSlider.setPosition(5, markingSelector.getContent().getHeight());
        markingSelector.getContent().addActor(markingsPositionSlider);
        markingSelector.getContent().setHeight(markingsPositionSlider.getY() + markingsPositionSlider.getHeight() + 5f);
        // listener to update postion
        markingsPositionSlider.setListener(new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setMarkingPosition(value * model.getLength());

                    model.refreshConnections(false);
                }
            }
        });

        // marking style
        markingsDefaultItem = new IconItem(DrawContext.defaultStyle);
        markingsDefaultItem.setSize(46f, 46f);
        markingsDefaultItem.setPosition(markingSelector.getContent().getWidth() / 2f - markingsDefaultItem.getWidth(),
                markingSelector.getContent().getHeight());
        markingSelector.getContent().addActor(markingsDefaultItem);
        markingSelector.getContent().setHeight(markingsDefaultItem.getY() + markingsDefaultItem.getHeight() + 5f);
        // listeners
        markingsDefaultItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                markingsYellowItem.setSelected(false);
                markingsDefaultItem.setSelected(true);

                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setMarkingStyle(DrawContext.defaultStyle);
                }
            }
        });
        // markingsDefaultItem's listener reads this field only when clicked, so assigning it after
        // that listener was added is enough.
        markingsYellowItem = new IconItem(DrawContext.yellowStyle);
        markingsYellowItem.setSize(46f, 46f);
        markingsYellowItem.setPosition(markingSelector.getContent().getWidth() / 2f,
                markingsDefaultItem.getY());
        markingSelector.getContent().addActor(markingsYellowItem);
        // listeners
        markingsYellowItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                markingsYellowItem.setSelected(true);
                markingsDefaultItem.setSelected(false);

                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setMarkingStyle(DrawContext.yellowStyle);
                }
            }
        });

        // The clicked item's id is looked up in DrawContext.allStyles with ColorEntry.findById.
        // The resulting style becomes the vehicle signal, and the indicators are then refreshed.
        signalSelectorA = VehicleSignalPanel.create();
        signalSelectorA.setController(listenerGroup);
        signalSelectorA.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                if (model instanceof SegmentElement) {
                    ((SegmentElement)model).setVehicleSignal((DrawContext.ColorStyle) ColorEntry.findById(DrawContext.allStyles, source.getId()));
                }

                updateDetectorSelectors();
            }
        });

        // Mirrors the vehicle signal picker but stores the style with setPedestrianSignal.
        signalSelectorB = PedestrianSignalPanel.create();
        signalSelectorB.setController(listenerGroup);
        signalSelectorB.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                if (model instanceof SegmentElement) {
                    ((SegmentElement)model).setPedestrianSignal((DrawContext.ColorStyle) ColorEntry.findById(DrawContext.allStyles, source.getId()));
                }

                updateDetectorSelectors();
            }
        });

        // The chosen state is written straight to the model's phase. The indicator is refreshed
        // later, by updateDetectorSelectors from the two signal pickers or from setModel.
        phaseSelector = TrafficLightPanel.create();
        phaseSelector.setController(listenerGroup);
        phaseSelector.setListener(new TrafficLightPanel.StateListener() {
            @Override
            public void onSelect(int state) {
                if (model instanceof SegmentElement) {
                    ((SegmentElement)model).setPhase(state);
                }
            }
        });

        // crosswalk related config
        crosswalkToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("ssp_crosswalk"), true, false);
        // The crosswalk popup is 300 wide, with five image items whose ids 0 to 4 are stored as
        // the light's state index.
        crosswalkSelector = new SelectionGroup(crosswalkToggle, 300f);
        crosswalkSelector.setController(listenerGroup);

        // crosswalk option
        LabelItem itemCrosswalk0 = new LabelItem(0, new Image(GameAssets.getInstance().crosswalkType0Icon), null);
        LabelItem itemCrosswalk1 = new LabelItem(1, new Image(GameAssets.getInstance().crosswalkType1Icon), null);
        LabelItem itemCrosswalk2 = new LabelItem(2, new Image(GameAssets.getInstance().crosswalkType2Icon), null);
        LabelItem itemCrosswalk3 = new LabelItem(3, new Image(GameAssets.getInstance().crosswalkType3Icon), null);
        LabelItem itemCrosswalk4 = new LabelItem(4, new Image(GameAssets.getInstance().crosswalkType4Icon), null);
        itemCrosswalk0.setSize(46f, 46f);
        itemCrosswalk1.setSize(46f, 46f);
        itemCrosswalk2.setSize(46f, 46f);
        itemCrosswalk3.setSize(46f, 46f);
        itemCrosswalk4.setSize(46f, 46f);
        crosswalkSelector.setSelection(new SelectionManager(new LabelItem[] {itemCrosswalk0, itemCrosswalk1, itemCrosswalk2, itemCrosswalk3, itemCrosswalk4}, 2));
        crosswalkSelector.getSelection().setSingleSelect(true);
        crosswalkSelector.getSelection().setEnabled(true);
        crosswalkSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                if (model instanceof TrafficLight) {
                    ((TrafficLight) model).setStateIndex(source.getId());

                    // Copies the selected item's image onto the toggle. setModel does the same
                    // after selecting by getStateIndex, so the toggle shows the stored type.
                    crosswalkToggle.setImage(((LabelItem) crosswalkSelector.getSelection().getSelectedItem()).getImage());
                }
            }
        });

        // wire config
        wiresToggle = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("ssp_wires"), true, true);
        // Half the panel width. This toggle and wiresSelector are used only for Vehicle models.
        wiresToggle.setWidth((getWidth() / 2f));
        wiresSelector = new SelectionGroup(wiresToggle, 300f);

        // wire option
        LabelItem itemWire0 = new LabelItem(1, GameAssets.getInstance().wiresFixedIcon, null);
        LabelItem itemWire1 = new LabelItem(0, GameAssets.getInstance().wiresFreeIcon, null);
        itemWire0.setSize(46f, 46f);
        itemWire1.setSize(46f, 46f);
        wiresSelector.setSelection(new SelectionManager(new LabelItem[] {itemWire0, itemWire1}, 1));
        wiresSelector.getSelection().setSingleSelect(true);
        wiresSelector.getSelection().setEnabled(true);
        wiresSelector.setController(listenerGroup);
        wiresSelector.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                // For a Vehicle, wires are predefined only when id 1 is chosen, and both end nodes
                // are refreshed. The toggle texture is updated for any model. Unlike most
                // listeners here, this one passes true to refreshConnections.
                if (model instanceof Vehicle) {
                    ((Vehicle) model).setPredefinedWires(source.getId() == 1);

                    model.getStartNode().refreshAll();
                    model.getEndNode().refreshAll();
                }

                wiresToggle.setTexture(source.getTexture());

                // refresh connections
                model.refreshConnections(true);
            }
        });

        // wire config
        wiresToggleB = createIconButton(GameAssets.getInstance().optionIcon, Strings.get("ssp_wires"), true, true);
        wiresToggleB.setWidth((getWidth() / 2f));
        wiresSelectorB = new SelectionGroup(wiresToggleB, 300f);

        // wire option
        LabelItem itemWireB0 = new LabelItem(1, GameAssets.getInstance().wiresFixedIcon, null);
        LabelItem itemWireB1 = new LabelItem(2, GameAssets.getInstance().wiresMixedIcon, null);
        LabelItem itemWireB2 = new LabelItem(3, GameAssets.getInstance().wiresFreeIcon, null);
        itemWireB0.setSize(46f, 46f);
        itemWireB1.setSize(46f, 46f);
        itemWireB2.setSize(46f, 46f);
        wiresSelectorB.setSelection(new SelectionManager(new LabelItem[] {itemWireB0, itemWireB1, itemWireB2}, 1));
        wiresSelectorB.getSelection().setSingleSelect(true);
        wiresSelectorB.getSelection().setEnabled(true);
        wiresSelectorB.setController(listenerGroup);
        wiresSelectorB.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((LabelItem) value, active);
            }

            public void handle(LabelItem source, boolean button) {
                if (model instanceof RoadPathActor) {
                    ((RoadPathActor) model).setWireMode(source.getId());
                }

                wiresToggleB.setTexture(source.getTexture());

                // refresh connections
                model.refreshConnections(true);
            }
        });

        // Alternate-phase button at half width with a 300-wide popup of layouts sized 150 by 60.
        // This selector and phaseSelectorB are placed in rowTwo, not the first row.
        phaseButtonA = createIconButton(GameAssets.getInstance().phasesAlternateIcon, Strings.get("set_edit_phases"), true, false);
        phaseButtonA.setWidth((getWidth() / 2f));
        phaseSelectorA = new SelectionGroup(phaseButtonA, 300f);
        phaseSelectorA.setController(listenerGroup);

        // traffic light phase
        TrafficSignalActor[] items1 = SignalLayouts.createAlternateLayouts();
        for (int i = 0; i < items1.length; i++) {
            items1[i].setSize(150, 60);
        }
        phaseSelectorA.setSelection(new SelectionManager(items1, -1));
        phaseSelectorA.getSelection().setSingleSelect(true);
        phaseSelectorA.getSelection().setEnabled(false);
        phaseSelectorA.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((TrafficSignalActor) value, active);
            }

            public void handle(TrafficSignalActor source, boolean button) {
                // Checking a layout stores its id as the alternate phase on the model's
                // findTarget, and unchecking stores -1. setModel reads the same value back when
                // the light is locked.
                model.findTarget().setAlternatePhase(button ? source.getId() : -1);
            }
        });

        phaseButtonB = createIconButton(GameAssets.getInstance().phasesStandardIcon, Strings.get("set_edit_phases"), true, false);
        phaseButtonB.setWidth((getWidth() / 2f));
        phaseSelectorB = new SelectionGroup(phaseButtonB, 300f);
        phaseSelectorB.setController(listenerGroup);

        // traffic light phase
        TrafficSignalActor[] items2 = SignalLayouts.createStandardLayouts();
        for (int i = 0; i < items2.length; i++) {
            items2[i].setSize(215, 60);
        }
        phaseSelectorB.setSelection(new SelectionManager(items2, -1));
        phaseSelectorB.getSelection().setSingleSelect(true);
        phaseSelectorB.getSelection().setEnabled(false);
        phaseSelectorB.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object value, boolean active) {
                this.handle((TrafficSignalActor) value, active);
            }

            public void handle(TrafficSignalActor source, boolean button) {
                // Same rule as the alternate phase: the layout id on check, -1 on uncheck, stored
                // through setStandardPhase.
                model.findTarget().setStandardPhase(button ? source.getId() : -1);
            }
        });

        // layout
        // ------

        // header
        this.addHeader(Strings.get("ssp_title"), closeBtn);

        // create
        rowOne = addRow(visibleToggle, blockToggle);
        rowTwo = addRow();

        // defaults
        refresh2();
    }

    @Override
    public void onUpdate(float viewportWidth, float viewportHeight, float deltaTime) {
        // Runs every frame. It keeps the panel against the right edge of the viewport and passes
        // the same viewport size and frame time to the shared popup controller.
        alignRightEdge(viewportWidth, viewportHeight, deltaTime);

        listenerGroup.resize(viewportWidth, viewportHeight, deltaTime);
    }

    @Override
    public void onReady() {
        super.onReady();

        // Showing the panel again closes whatever popup the shared controller left open.
        listenerGroup.close(null);
    }

    /**
     * Syncs the arrow popup and its toggle icon from the model's flags. Three exclusive cases are
     * tested in order. If isActive is set, only item 0 is checked. Otherwise, if the element is
     * marked or passable, 4 mirrors isMarked and 5 mirrors isPassable. Otherwise the directional
     * items are set, with isHighlighted deciding whether the plain ids 1, 2, 3 or the highlighted
     * ids 7, 8, 6 follow isLocked2, isBlocked and isVisible.
     */
    private void updateArrowOptions() {
        if (model instanceof FlagSet) {
            FlagSet model1 = (FlagSet) model;

            if (model1.isActive()) {
                arrowsToggle.setTexture(GameAssets.getInstance().arrowDefaultIcon);
                arrowSelector.getSelection().setSelectedById(0, true);
                arrowSelector.getSelection().setSelectedById(1, false);
                arrowSelector.getSelection().setSelectedById(2, false);
                arrowSelector.getSelection().setSelectedById(3, false);
                arrowSelector.getSelection().setSelectedById(4, false);
                arrowSelector.getSelection().setSelectedById(5, false);

                arrowSelector.getSelection().setSelectedById(7, false);
                arrowSelector.getSelection().setSelectedById(8, false);
                arrowSelector.getSelection().setSelectedById(6, false);
            } else if (model1.isMarked() || model1.isPassable()) {
                // When both are set, the marked icon wins for the toggle, while items 4 and 5 are
                // both checked.
                arrowsToggle.setTexture(model1.isMarked() ? GameAssets.getInstance().arrowMarkedIcon : GameAssets.getInstance().arrowPassableIcon);
                arrowSelector.getSelection().setSelectedById(0, false);
                arrowSelector.getSelection().setSelectedById(1, false);
                arrowSelector.getSelection().setSelectedById(2, false);
                arrowSelector.getSelection().setSelectedById(3, false);
                arrowSelector.getSelection().setSelectedById(4, model1.isMarked());
                arrowSelector.getSelection().setSelectedById(5, model1.isPassable());

                arrowSelector.getSelection().setSelectedById(7, false);
                arrowSelector.getSelection().setSelectedById(8, false);
                arrowSelector.getSelection().setSelectedById(6, false);
            } else {
                arrowSelector.getSelection().setSelectedById(0, false);
                arrowSelector.getSelection().setSelectedById(1, !model1.isHighlighted() && model1.isLocked2());
                arrowSelector.getSelection().setSelectedById(2, !model1.isHighlighted() && model1.isBlocked());
                arrowSelector.getSelection().setSelectedById(3, !model1.isHighlighted() && model1.isVisible());
                arrowSelector.getSelection().setSelectedById(4, false);
                arrowSelector.getSelection().setSelectedById(5, false);

                arrowSelector.getSelection().setSelectedById(7, model1.isHighlighted() && model1.isLocked2());
                arrowSelector.getSelection().setSelectedById(8, model1.isHighlighted() && model1.isBlocked());
                arrowSelector.getSelection().setSelectedById(6, model1.isHighlighted() && model1.isVisible());

                // The toggle icon is chosen from the same three flags: isLocked2 adds left,
                // isBlocked adds straight and isVisible adds right. For example, isLocked2 and
                // isVisible without isBlocked give arrowLeftRightIcon, and no flag gives
                // arrowNoneIcon.
                TextureRegion texture;
                if (model1.isLocked2()) {
                    if (model1.isBlocked()) {
                        if (model1.isVisible()) {
                            texture = GameAssets.getInstance().arrowAllIcon;
                        } else {
                            texture = GameAssets.getInstance().arrowLeftStraightIcon;
                        }
                    } else {
                        if (model1.isVisible()) {
                            texture = GameAssets.getInstance().arrowLeftRightIcon;
                        } else {
                            texture = GameAssets.getInstance().arrowLeftIcon;
                        }
                    }
                } else {
                    if (model1.isBlocked()) {
                        if (model1.isVisible()) {
                            texture = GameAssets.getInstance().arrowStraightRightIcon;
                        } else {
                            texture = GameAssets.getInstance().arrowStraightIcon;
                        }
                    } else {
                        if (model1.isVisible()) {
                            texture = GameAssets.getInstance().arrowRightIcon;
                        } else {
                            texture = GameAssets.getInstance().arrowNoneIcon;
                        }
                    }
                }

                arrowsToggle.setTexture(texture);
            }
        }
    }

    /**
     * Sets only the toggle texture from the stored marking code; the popup selection is left
     * alone. Codes 1 to 6 have their own icons. 0, 7, 8 and any other value fall back to
     * optionIcon.
     */
    private void updateMarkingIcon() {
        if (model instanceof RoadPathActor) {
            TextureRegion texture;
            switch (((RoadPathActor) model).getMarking()) {
                case 1:
                    texture = GameAssets.getInstance().markingSimpleIcon;
                    break;
                case 2:
                    texture = GameAssets.getInstance().markingDoubleIcon;
                    break;
                case 3:
                    texture = GameAssets.getInstance().markingDashedIcon;
                    break;
                case 4:
                    texture = GameAssets.getInstance().markingDottedIcon;
                    break;
                case 5:
                    texture = GameAssets.getInstance().markingZebraIcon;
                    break;
                case 6:
                    texture = GameAssets.getInstance().markingTextIcon;
                    break;
                default:
                    texture = GameAssets.getInstance().optionIcon;
                    break;
            }
            markingsToggle.setTexture(texture);
        }
    }

    /**
     * The two signal indicators are refreshed only when their picker has a selected item, so an
     * empty selection is not passed on. The phase indicator is refreshed unconditionally.
     */
    private void updateDetectorSelectors() {
        if (signalSelectorA.getSelection().getSelectedItem() != null) {
            signalSelectorA.updateIndicator();
        }

        if (signalSelectorB.getSelection().getSelectedItem() != null) {
            signalSelectorB.updateIndicator();
        }

        phaseSelector.updateIndicator();
    }

    /**
     * Both toggles are updated although only one is in the row. Each keeps the label of its
     * checked entry, and a selector with nothing checked keeps its old label.
     */
    private void updateSpeedSelection() {
        LabelItem entryA = (LabelItem) speedKmhSelector.getSelection().getSelectedItem();
        if (entryA != null) {
            speedKmhToggle.setLabelText(entryA.getLabelText());
        }

        LabelItem entryB = (LabelItem) speedMphSelector.getSelection().getSelectedItem();
        if (entryB != null) {
            speedMphToggle.setLabelText(entryB.getLabelText());
        }
    }

    /**
     * Shows both phase selectors in rowTwo while the model is locked and empties the row
     * otherwise. It is called after a plan is chosen or cleared and at the end of setModel, and it
     * reads model without a null check.
     */
    private void updatePhaseSelection() {
        if (model.isLocked()) {
            rowTwo.replaceActors(phaseSelectorA, phaseSelectorB);
        } else {
            rowTwo.replaceActors();
        }
    }

    /**
     * Loads a new element in a fixed order. It seeds the selections from the model, rebuilds the
     * first row from the matching controls, and then runs the update helpers, which read those
     * selections and flags to set the toggle icons and labels. The crosswalk image is set last.
     */
    public void setModel(PathElement model) {
        this.model = model;

        // refresh
        speedKmhSelector.getSelection().selectById(SpeedEntry.nearestPrimary(model.getLimitCap()).getId());
        speedMphSelector.getSelection().selectById(SpeedEntry.nearestSecondary(model.getLimitCap()).getId());

        // update
        visibleToggle.setChecked(model.getVisible());
        blockToggle.setChecked(model.isRoutable());

        // Cleared first, so phases checked for an earlier locked light do not stay checked when
        // the new model is unlocked or is not a TrafficLight.
        phaseSelectorB.getSelection().deselectAll();
        phaseSelectorA.getSelection().deselectAll();

        if (this.model instanceof TrafficLight) {
            // A locked light shows its signal plan and both stored phase ids, and an unlocked one
            // resets the plan chooser. The active switch is set from isActive in either case.
            if (model.isLocked()) {
                detectorSwitch.select(((TrafficLight) model).getSignalPlan());
                phaseSelectorB.getSelection().setSelectedById(((TrafficLight) model).findTarget().getStandardPhase(), true);
                phaseSelectorA.getSelection().setSelectedById(((TrafficLight) model).findTarget().getAlternatePhase(), true);
            } else {
                detectorSwitch.reset();
            }

            detectorSwitch.setToggled(((TrafficLight) model).isActive());
        }

        // road marking
        if (this.model instanceof RoadPathActor) {
            markingSelector.getSelection().setSelectedById(((RoadPathActor) this.model).getMarking(), true);
            // The stored marking position is an absolute distance, so it is divided by the length
            // to give the slider's 0 to 1 fraction. The arrow position is already a fraction.
            markingsPositionSlider.setValue(((RoadPathActor) model).getMarkingPosition() / model.getLength());
            arrowsPositionSlider.setValue(((RoadPathActor) model).getArrowPosition());
        }

        // signals
        if (this.model instanceof SegmentElement) {
            // Selects the items whose ids match the ids of the model's current signal styles,
            // which are the same ids the listeners look up in DrawContext.allStyles.
            signalSelectorA.getSelection().setSelectedById(((SegmentElement)model).getVehicleSignal().getId(), true);
            signalSelectorB.getSelection().setSelectedById(((SegmentElement)model).getPedestrianSignal().getId(), true);

            phaseSelector.select(((SegmentElement) model).getPhase());
        }

        // first row
        children.clear();
        children.add(visibleToggle);
        if (this.model instanceof FlagSet) {
            children.add(arrowSelector);
        }
        if (this.model instanceof Lockable) {
            children.add(AnalyticsService.getInstance().createLockPanel(listenerGroup, (Lockable)this.model));
        }
        // The lane selector appears only when the model has more than one lane type.
        if (this.model.getLaneTypes().length > 1) {
            children.add(AnalyticsService.getInstance().createLaneSelector(listenerGroup, this.model));
        }
        // Exactly one speed selector is shown for a SelectionListener model, chosen by the unit
        // setting.
        if (this.model instanceof SelectionListener && GameSettings.getInstance().getKmh()) {
            children.add(speedKmhSelector);
        }
        if (this.model instanceof SelectionListener && !GameSettings.getInstance().getKmh()) {
            children.add(speedMphSelector);
        }
        // The block toggle appears only for linked models, even though the constructor placed it
        // in the initial row.
        if (this.model.isLinked()) {
            children.add(blockToggle);
        }

        if (this.model instanceof TrafficLight) {
            children.add(detectorSwitch);
        }
        if (this.model instanceof RoadPathActor) {
            children.add(markingSelector);
        }

        if (this.model instanceof SegmentElement) {
            children.add(signalSelectorA);
        }
        if (this.model instanceof SegmentElement) {
            children.add(signalSelectorB);
        }
        if (this.model instanceof SegmentElement) {
            children.add(phaseSelector);
        }
        if (this.model instanceof Colorable) {
            children.add(AnalyticsService.getInstance().createColorPanel(listenerGroup, (Colorable)this.model, colorPicker, listener));
        }
        // The crosswalk picker needs both a TrafficLight and a linked model; its selection is set
        // at the end of this method.
        if (this.model instanceof TrafficLight && this.model.isLinked()) {
            children.add(crosswalkSelector);
        }

        if (this.model instanceof Vehicle) {
            children.add(wiresSelector);
            // Selects 1 or 0 from hasPredefinedWires and copies that item's texture onto the
            // toggle, the same result a click produces.
            wiresSelector.getSelection().setSelectedById(((Vehicle) model).hasPredefinedWires()
                    ? 1 : 0, true);
            wiresToggle.setTexture(((LabelItem) wiresSelector.getSelection().getSelectedItem()).getTexture());
        }

        if (this.model instanceof RoadPathActor) {
            children.add(wiresSelectorB);
            // The wire mode is used directly as an item id. Both style pairs are then set from
            // whether the stored style is the default or the yellow one.
            wiresSelectorB.getSelection().setSelectedById(((RoadPathActor) model).getWireMode(), true);
            wiresToggleB.setTexture(((LabelItem) wiresSelectorB.getSelection().getSelectedItem()).getTexture());

            markingsDefaultItem.setSelected(((RoadPathActor) model).getMarkingStyle() == DrawContext.defaultStyle);
            markingsYellowItem.setSelected(((RoadPathActor) model).getMarkingStyle() == DrawContext.yellowStyle);

            arrowsDefaultItem.setSelected(((RoadPathActor) model).getArrowStyle() == DrawContext.defaultStyle);
            arrowsYellowItem.setSelected(((RoadPathActor) model).getArrowStyle() == DrawContext.yellowStyle);

            children.add(AnalyticsService.getInstance().createRoadPanel(listenerGroup, (RoadPathActor) model));
        }


        // The cast holds because the buffer's createArray builds Actor arrays.
        rowOne.replaceActors((Actor[]) children.toCachedArray());


        // The helpers run after the selections and the row are set, because they read the checked
        // items and the model flags to choose icons and labels.
        updateArrowOptions();

        updateSpeedSelection();

        updateMarkingIcon();

        updateDetectorSelectors();

        updatePhaseSelection();

        // Done last. It selects the light's state index and copies the selected item's image onto
        // the toggle, as the crosswalk listener does on click.
        if (this.model instanceof TrafficLight) {
            crosswalkSelector.getSelection().setSelectedById(((TrafficLight)this.model).getStateIndex(), true);
            crosswalkToggle.setImage(((LabelItem) crosswalkSelector.getSelection().getSelectedItem()).getImage());
        }
    }

    /**
     * Stored for the close button and passed to each color panel at the next setModel; set it
     * before setModel so the color panel gets it.
     */
    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    /**
     * Extends the color picker callback with a close request, so one object serves the close
     * button and the color panel created in setModel.
     */
    public interface EditListener extends ColorPickerPanel.ColorPickerCallback {
        void onCloseRequested(PathElement model);
    }
}
