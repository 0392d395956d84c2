/*
 * Builds a 200-wide side panel of tool options with three parts: an action popup, a lane-type
 * popup or spawn node-type popup, and a settings row that selectLaneType rebuilds from the
 * interfaces that the type's cached PathElement implements. Action, type and node choices go to
 * the ToolOptionsHandler given by setHandler. Speed, visibility, light, colour and wire choices
 * are written straight into selectedElement. One PopupController opens every popup; it is closed
 * after action, type and node choices and again in onReady. selectAction decides which type popup
 * sits beside the action popup and whether the settings row may show.
 */
package se.nornevan.software.trafficbuilder.view.ingame.option;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import colors.ColorEntry;
import app.crossing.Vehicle;
import app.dialog.ColorPickerPanel;
import app.game.GameMath;
import ui.panel.FlowRow;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.signals.PedestrianSignalPanel;
import app.signals.TrafficLightPanel;
import app.signals.VehicleSignalPanel;
import app.traffic.DrawContext;
import app.ui.TableLayer;
import app.vehicle.RoadPathActor;
import app.analytics.AnalyticsService;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Colorable;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SegmentElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;
import se.nornevan.software.trafficbuilder.model.pathing.base.SpeedEntry;

import norverix.Strings;

public class ToolOptionsPanel extends ListPanel {

	/**
	 * Ids of the LabelItems in the action popup, also the values selectAction compares against;
	 * ACTION_SEGMENT is the initial selection.
	 */
	private static final int ACTION_STRAIGHT = 0;
	private static final int ACTION_CURVED = 1;
	private static final int ACTION_SEGMENT = 2;
	private static final int ACTION_NODE = 3;
	private static final int ACTION_RESTRICTIONS = 4;

	/**
	 * Ids of the Vehicle wire options: WIRES_TWO turns wires on and any other id turns them off.
	 */
	private static final int WIRES_NONE = 0;
	private static final int WIRES_TWO = 1;

	/**
	 * Lane types offered in the type popup; PathType.findByTypeId searches this array to turn a
	 * LabelItem id back into a PathType.
	 */
	private final PathType[] laneTypes = PathType.basicTypes();
	private final VehicleSpawner.VehicleType[] nodeTypes = VehicleSpawner.getSpawnableTypes();
	/**
	 * Reusable actor list for the settings row, cleared and refilled by each selectLaneType;
	 * createArray returns Actor[] so the (Actor[]) cast of toCachedArray holds.
	 */
	private final CachedArrayList items = new CachedArrayList() { @Override protected Actor[] createArray(int size) { return new Actor[size]; } };
	private final ColorPickerPanel colorPicker;

	private final LabelButton actionButton;
	private final SelectionGroup actionSelect;

	private final LabelButton typeButton;
	private final SelectionGroup typeSelect;

	private final LabelButton nodeTypeButton;
	private final SelectionGroup nodeTypeSelect;

	private final LabelButton visibleButton;
	private final SelectionGroup kmhSelect;
	private final LabelButton kmhButton;
	private final SelectionGroup mphSelect;
	private final LabelButton mphButton;

	private final VehicleSignalPanel straightSelect;
	private final PedestrianSignalPanel curvedSelect;
	private final TrafficLightPanel restrictionSelect;

	private final LabelButton wiresButton;
	private final SelectionGroup wiresSelect;
	private final LabelButton secondWiresButton;
	private final SelectionGroup secondWiresSelect;

	private final Image toolImage;
	private final FlowRow typeRow;
	private final HeaderSection settingsButton;
	private final FlowRow mopToggle;
	private PathType selectedLaneType;
	/**
	 * Element edited by the settings row; it stays null until the first selectLaneType, and the
	 * visibility listener dereferences it without a check.
	 */
	private PathElement selectedElement;
	/**
	 * Remembers whether the user left the settings row open, so selectAction can reopen it when a
	 * straight or curved action is chosen again.
	 */
	private boolean autoAdvance = true;
	private PopupController popupController;
	private ToolOptionsHandler handler;

	/**
	 * Width is set first because both wire buttons are sized to half of getWidth(); the layer
	 * supplies the colour picker later handed to colour panels.
	 */
	public ToolOptionsPanel(TableLayer layer) {
		setWidth(200);
		popupController = new PopupController(this);
		colorPicker = (ColorPickerPanel) layer.findOrCreate(ColorPickerPanel.class);

		actionButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("blop_action"), true, false);
		actionSelect = new SelectionGroup(actionButton, 300);
		actionSelect.setOpener(popupController);

		LabelItem[] actions = new LabelItem[] {
				new LabelItem(ACTION_SEGMENT, GameAssets.getInstance().segmentIcon, Strings.get("blop_segment")),
				new LabelItem(ACTION_NODE, GameAssets.getInstance().nodeIcon, Strings.get("blop_node")),
				new LabelItem(ACTION_RESTRICTIONS, GameAssets.getInstance().restrictionsIcon, Strings.get("blop_restrictions")),
				new LabelItem(ACTION_STRAIGHT, GameAssets.getInstance().straightIcon, Strings.get("blop_straight")),
				new LabelItem(ACTION_CURVED, GameAssets.getInstance().curvedIcon, Strings.get("blop_curved"))
		};
		for (int i = 0; i < actions.length; i++) {
			LabelItem item = actions[i];
			// A label containing a line break gets a taller cell, 84 instead of 70, so both lines
			// fit.
			item.setSize(90, item.getLabel().contains("\n") ? 84 : 70);
		}
		actionSelect.setSelection(new SelectionManager(actions, ACTION_SEGMENT));
		actionSelect.getSelection().setSingleSelect(true);
		actionSelect.getSelection().setEnabled(true);
		actionSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleAction((LabelItem)object, wasAdded);
			}

			public void handleAction(LabelItem object, boolean wasAdded) {
				if (handler != null) {
					int actionType = object.getId();
					// On deselection the action falls back to the selection's default id, so the
					// handler still gets a mode rather than nothing.
					if (!wasAdded) {
						actionType = actionSelect.getSelection().getDefaultId();
					}
					switch (actionType) {
						// Each drawing action clears the handler's node type and blanks the node
						// button; ACTION_RESTRICTIONS leaves the current node type in place.
						case ACTION_STRAIGHT: handler.setStraight(); handler.setNodeType(null); nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon); break;
						case ACTION_CURVED: handler.setCurved(); handler.setNodeType(null); nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon); break;
						case ACTION_SEGMENT: handler.setSegment(); handler.setNodeType(null); nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon); break;
						case ACTION_NODE: handler.setNode(); handler.setNodeType(null); nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon); break;
						case ACTION_RESTRICTIONS: handler.showRestrictions(); break;
						// Reached only for an id outside the five actions; it clears the node type
						// without changing the mode.
						default: handler.setNodeType(null); nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon); break;
					}
					// Re-sends the selected lane type, if any, to the handler after the mode
					// change; this runs only inside the null check, which matters because
					// refreshTypeLabel does not check handler.
					refreshTypeLabel();
				}
				// The popup is closed even while no handler is set.
				popupController.close(null);
			}
		});

		typeButton = ListPanel.createIconButton(GameAssets.getInstance().typeIcon, Strings.get("blop_type"), true, false);
		typeSelect = new SelectionGroup(typeButton, 200);
		typeSelect.setOpener(popupController);

		LabelItem[] types = new LabelItem[laneTypes.length];

		for (int i = 0; i < laneTypes.length; i++) {
			PathType type = laneTypes[i];
			types[i] = new LabelItem(type.getTypeId(), type.getIcon(), type.getName());
		}
		for (int i = 0; i < types.length; i++) {
			LabelItem item = types[i];
			item.setSize(90, item.getLabel().contains("\n") ? 84 : 70);
		}
		// TRAFFIC_LANE's type id is preselected, so the type popup starts with that lane chosen.
		typeSelect.setSelection(new SelectionManager(types, PathType.TRAFFIC_LANE.getTypeId()));
		typeSelect.getSelection().setSingleSelect(true);
		typeSelect.getSelection().setEnabled(true);

		typeSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleType((LabelItem) object, wasAdded);
			}

			public void handleType(LabelItem item, boolean wasAdded) {
				if (handler != null) {
					// A deselection does not change the handler's lane; refreshTypeLabel then
					// blanks the icon if nothing is left selected, or re-sends the type that still
					// is.
					if (wasAdded) {
						PathType type = PathType.findByTypeId(item.getId(), laneTypes);
						handler.setLaneType(type);
					} else {
						refreshTypeLabel();
					}
				}
				popupController.close(null);
			}
		});

		nodeTypeButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("blop_type"), true, false);
		nodeTypeSelect = new SelectionGroup(nodeTypeButton, 300);
		nodeTypeSelect.setOpener(popupController);

		LabelItem[] nodes = new LabelItem[nodeTypes.length];

		for (int i = 0; i < nodeTypes.length; i++) {
			VehicleSpawner.VehicleType type = nodeTypes[i];
			nodes[i] = new LabelItem(type.getId(), type.getIcon(), type.getDisplayName());
		}
		for (int i = 0; i < nodes.length; i++) {
			LabelItem item = nodes[i];
			item.setSize(90, item.getLabel().contains("\n") ? 84 : 70);
		}
		nodeTypeSelect.setSelection(new SelectionManager(nodes, PathType.TRAFFIC_LANE.getTypeId()));
		nodeTypeSelect.getSelection().setSingleSelect(true);
		// Starts disabled; selectAction enables the node button only for ACTION_RESTRICTIONS.
		nodeTypeSelect.getSelection().setEnabled(false);

		nodeTypeSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleNodeType((LabelItem) object, wasAdded);
			}

			public void handleNodeType(LabelItem item, boolean wasAdded) {
				if (handler != null) {
					if (wasAdded) {
						VehicleSpawner.VehicleType type = VehicleSpawner.findTypeById(item.getId());
						handler.setNodeType(type);
						// The button mirrors the chosen node type's icon; deselection clears both
						// the handler's node type and the icon.
						nodeTypeButton.setTexture(type.getIcon());
					} else {
						handler.setNodeType(null);
						nodeTypeButton.setTexture(GameAssets.getInstance().blankIcon);
					}
				}
				popupController.close(null);
			}
		});

		visibleButton = ListPanel.createIconButton(GameAssets.getInstance().visibleIcon, Strings.get("ssp_visible"), true, false);
		visibleButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Toggles the checked flag itself and then copies it to the element, so the button
				// and the element's visibility stay equal.
				visibleButton.setChecked(!visibleButton.isChecked());
				selectedElement.setVisible(visibleButton.isChecked());
			}
		});

		kmhButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("aa_kmh"), true, false);
		kmhSelect = new SelectionGroup(kmhButton, 160);
		kmhSelect.setOpener(popupController);

		LabelItem[] entries = new LabelItem[SpeedEntry.primaryEntries.length]; // KMH Speeds
		for (int i = 0; i < entries.length; i++) {
			// Each item's id is the SpeedEntry id, which handleKmh uses to find the entry again;
			// the label is that entry's width as text.
			entries[i] = new LabelItem(SpeedEntry.primaryEntries[i].getId(), String.valueOf(SpeedEntry.primaryEntries[i].getWidth()), null);
			entries[i].setSize(40, 40);
		}
		// 50 is the id preselected before any element is bound.
		kmhSelect.setSelection(new SelectionManager(entries, 50));
		kmhSelect.getSelection().setSingleSelect(true);
		kmhSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleKmh((LabelItem) object, wasAdded);
			}

			public void handleKmh(LabelItem item, boolean wasAdded) {
				// Only elements implementing SelectionListener receive speeds; they get the
				// matched entry's key, and the button label then copies the selected item's text.
				if (selectedElement instanceof SelectionListener) {
					((SelectionListener)selectedElement).onSelect(((SpeedEntry) GameMath.findByIdArray(SpeedEntry.primaryEntries, item.getId())).getKey());
					kmhButton.setLabelText(((LabelItem) kmhSelect.getSelection().getSelectedItem()).getLabelText());
				}
			}
		});

		mphButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("aa_mph"), true, false);
		mphSelect = new SelectionGroup(mphButton, 160);
		mphSelect.setOpener(popupController);

		LabelItem[] mphEntries = new LabelItem[SpeedEntry.secondaryEntries.length];
		for (int i = 0; i < mphEntries.length; i++) {
			// Same scheme as the km/h list, but over secondaryEntries, with getRange as the label.
			mphEntries[i] = new LabelItem(SpeedEntry.secondaryEntries[i].getId(), String.valueOf(SpeedEntry.secondaryEntries[i].getRange()), null);
			mphEntries[i].setSize(40, 40);
		}
		mphSelect.setSelection(new SelectionManager(mphEntries, 50));
		mphSelect.getSelection().setSingleSelect(true);
		mphSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleMph((LabelItem) object, wasAdded);
			}

			public void handleMph(LabelItem item, boolean wasAdded) {
				if (selectedElement instanceof SelectionListener) {
					((SelectionListener)selectedElement).onSelect(((SpeedEntry) GameMath.findByIdArray(SpeedEntry.secondaryEntries, item.getId())).getKey());
					mphButton.setLabelText(((LabelItem) mphSelect.getSelection().getSelectedItem()).getLabelText());
				}
			}
		});

		straightSelect = VehicleSignalPanel.create();
		straightSelect.setOpener(popupController);
		straightSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleStraight((LabelItem)object, wasAdded);
			}

			public void handleStraight(LabelItem item, boolean wasAdded) {
				if (selectedElement instanceof SegmentElement) {
					// The item id is matched in SegmentElement.colorOptions and cast to
					// ColorStyle; refreshGroups then redraws all three indicators, including when
					// no SegmentElement is bound.
					DrawContext.ColorStyle colorStyle = (DrawContext.ColorStyle) ColorEntry.findById(SegmentElement.colorOptions, item.getId());
					((SegmentElement)selectedElement).setFirstColor(colorStyle);
				}
				refreshGroups();
			}
		});

		curvedSelect = PedestrianSignalPanel.create();
		curvedSelect.setOpener(popupController);
		curvedSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleCurved((LabelItem)object, wasAdded);
			}

			public void handleCurved(LabelItem item, boolean wasAdded) {
				if (selectedElement instanceof SegmentElement) {
					// Same lookup as the first colour, applied as the segment's second colour.
					DrawContext.ColorStyle colorStyle = (DrawContext.ColorStyle) ColorEntry.findById(SegmentElement.colorOptions, item.getId());
					((SegmentElement)selectedElement).setSecondColor(colorStyle);
				}
				refreshGroups();
			}
		});

		restrictionSelect = TrafficLightPanel.create();
		restrictionSelect.setOpener(popupController);
		// The chosen light state id goes to the segment unchanged; other element kinds ignore it.
		restrictionSelect.setListener(new TrafficLightPanel.StateListener() {
			@Override
			public void onSelect(int id) {
				if (selectedElement instanceof SegmentElement) {
					((SegmentElement)selectedElement).applyLightState(id);
				}
			}
		});

		wiresButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
		// Half of the 200 width, that is 100, so the button takes half the row.
		wiresButton.setWidth(getWidth() / 2);
		wiresSelect = new SelectionGroup(wiresButton, 300);
		LabelItem[] wires = new LabelItem[] {
				new LabelItem(WIRES_TWO, GameAssets.getInstance().wiresIcon, null),
				new LabelItem(WIRES_NONE, GameAssets.getInstance().secondWiresIcon, null)
		};
		for (int i = 0; i < wires.length; i++) {
			wires[i].setSize(46, 46);
		}
		wiresSelect.setSelection(new SelectionManager(wires, WIRES_TWO));
		wiresSelect.getSelection().setSingleSelect(true);
		wiresSelect.getSelection().setEnabled(true);
		wiresSelect.setOpener(popupController);
		wiresSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleWires((LabelItem)object, wasAdded);
			}

			public void handleWires(LabelItem item, boolean wasAdded) {
				if (selectedElement instanceof Vehicle) {
					((Vehicle)selectedElement).setWiresEnabled(item.getId() == WIRES_TWO);
				}
				wiresButton.setTexture(item.getTexture());
			}
		});

		secondWiresButton = ListPanel.createIconButton(GameAssets.getInstance().blankIcon, Strings.get("ssp_wires"), true, true);
		secondWiresButton.setWidth(getWidth() / 2);
		secondWiresSelect = new SelectionGroup(secondWiresButton, 300);
		// Ids are the wire modes passed to the road element
		LabelItem[] secondWires = new LabelItem[] {
				new LabelItem(1, GameAssets.getInstance().wiresIcon, null),
				new LabelItem(2, GameAssets.getInstance().middleWiresIcon, null),
				new LabelItem(3, GameAssets.getInstance().secondWiresIcon, null)
		};
		for (int i = 0; i < secondWires.length; i++) {
			secondWires[i].setSize(46, 46);
		}
		secondWiresSelect.setSelection(new SelectionManager(secondWires, 1));
		secondWiresSelect.getSelection().setSingleSelect(true);
		secondWiresSelect.getSelection().setEnabled(true);
		secondWiresSelect.setOpener(popupController);
		secondWiresSelect.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object object, boolean wasAdded) {
				handleSecondWires((LabelItem)object, wasAdded);
			}

			public void handleSecondWires(LabelItem item, boolean wasAdded) {
				if (selectedElement instanceof RoadPathActor) {
					((RoadPathActor)selectedElement).setWiresMode(item.getId());
				}
				secondWiresButton.setTexture(item.getTexture());
			}
		});

		toolImage = new Image(GameAssets.getInstance().mopOnIcon);
		// Not touchable, so clicks on the icon reach the header's background listener.
		toolImage.setTouchable(Touchable.disabled);

		// Layout order: tool header, then a row holding the action popup and a type popup, then a
		// settings header carrying the toggle icon, then the settings row that selectLaneType
		// fills.
		addHeader(Strings.get("blop_tool"));
		typeRow = addRow(actionSelect, typeSelect);
		settingsButton = addHeader(Strings.get("mop_settings"), toolImage);
		mopToggle = addRow();
		refresh();
		settingsButton.addBackgroundListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicking the settings header shows or hides the settings row and stores that
				// choice in autoAdvance.
				mopToggle.setEnabled(!mopToggle.isEnabled());
				autoAdvance = mopToggle.isEnabled();
				updateToggleIcon();
			}
		});
	}

	/**
	 * Swaps the region on the existing drawable instead of building a new Image; the cast assumes
	 * the image's drawable is a TextureRegionDrawable.
	 */
	private void updateToggleIcon() {
		if (mopToggle.isEnabled()) {
			((TextureRegionDrawable)toolImage.getDrawable()).setRegion(GameAssets.getInstance().mopOnIcon);
		} else {
			((TextureRegionDrawable)toolImage.getDrawable()).setRegion(GameAssets.getInstance().mopOffIcon);
		}
	}

	/**
	 * Redraws the indicators of both colour panels and the light panel after a colour or selection
	 * change.
	 */
	private void refreshGroups() {
		straightSelect.updateIndicator();
		curvedSelect.updateIndicator();
		restrictionSelect.updateIndicator();
	}

	/**
	 * Maps the selected item back to a PathType; if one is found, it sets the button icon and
	 * reports the type to the handler, otherwise it blanks the icon; handler must be non-null.
	 */
	private void refreshTypeLabel() {
		PathType type = typeSelect.getSelection().getSelectedItem() == null ? null : PathType.findByTypeId(((LabelItem) typeSelect.getSelection().getSelectedItem()).getId(), laneTypes);

		if (type != null) {
			typeButton.setTexture(((LabelItem)typeSelect.getSelection().findById(type.getTypeId())).getTexture());
			handler.setLaneType(type);
		} else {
			typeButton.setTexture(GameAssets.getInstance().blankIcon);
		}
	}

	@Override
	public void onUpdate(float delta, float x, float y) {
		// Runs each frame: aligns the panel to the right and lets the popup controller reposition
		// any open popup.
		alignRight(delta, x, y);
		popupController.resize(delta, x, y);
	}

	@Override
	public void onReady() {
		super.onReady();
		// Any popup still open is closed once the panel is ready.
		popupController.close(null);
	}

	/**
	 * Sets the action selection and icon, then picks the second control. For example,
	 * selectAction(ACTION_RESTRICTIONS) puts the node-type popup beside the actions and enables
	 * its button. ACTION_NODE and ACTION_SEGMENT keep whichever popup is there but disable both
	 * type buttons. Straight and curved put the lane-type popup back.
	 */
	public void selectAction(int action) {
		actionSelect.getSelection().setSelectedById(action, true);
		actionButton.setTexture(((LabelItem)actionSelect.getSelection().findById(action)).getTexture());
		if (action == ACTION_RESTRICTIONS) {
			typeRow.replaceActors(actionSelect, nodeTypeSelect);
			nodeTypeButton.setEnabled(true);
		} else if (action == ACTION_NODE || action == ACTION_SEGMENT) {
			nodeTypeButton.setEnabled(false);
			typeButton.setEnabled(false);
		} else {
			typeRow.replaceActors(actionSelect, typeSelect);
			typeButton.setEnabled(true);
		}
		// Only straight and curved actions use the lane settings, so only they enable the settings
		// header.
		boolean tracksRoad = action == ACTION_STRAIGHT || action == ACTION_CURVED;
		settingsButton.setEnabled(tracksRoad);
		// The row shows only when both conditions hold; autoAdvance itself is left unchanged, so
		// going from ACTION_NODE back to ACTION_STRAIGHT reopens the row if the user had it open.
		mopToggle.setEnabled(tracksRoad && autoAdvance);
		updateToggleIcon();
	}

	/**
	 * type and the element RenderCache returns for it must be non-null. The row is rebuilt in a
	 * fixed order: visibility, lock, lane selector, speed, the three light controls, colour,
	 * vehicle wires, then road wires and road panel. Each control is synced to the element before
	 * it is added.
	 */
	public void selectLaneType(PathType type) {
		typeSelect.getSelection().deselectAll();
		typeSelect.getSelection().selectById(type.getTypeId());
		typeButton.setTexture(((LabelItem)typeSelect.getSelection().findById(type.getTypeId())).getTexture());
		this.selectedLaneType = type;
		this.selectedElement = RenderCache.getInstance().getPathElement(type);
		items.clear();
		visibleButton.setChecked(selectedElement.getVisible());
		items.add(visibleButton);

		if (selectedElement instanceof Lockable) {
			items.add(AnalyticsService.getInstance().createLockPanel(popupController, (Lockable)selectedElement));
		}

		// The lane selector is added only when the element offers more than one lane type.
		if (selectedElement.getLaneTypes().length > 1) {
			items.add(AnalyticsService.getInstance().createLaneSelector(popupController, selectedElement));
		}

		if (selectedElement instanceof SelectionListener) {
			// The unit setting decides whether the km/h or mph list is shown, never both; the
			// entry matched to the element's limit cap is preselected and its text shown on the
			// button.
			if (GameSettings.getInstance().getKmh()) {
				kmhSelect.getSelection().selectById(SpeedEntry.nearestPrimary(selectedElement.getLimitCap()).getId());
				kmhButton.setLabelText(((LabelItem) kmhSelect.getSelection().getSelectedItem()).getLabelText());
				items.add(kmhSelect);
			} else {
				mphSelect.getSelection().selectById(SpeedEntry.nearestSecondary(selectedElement.getLimitCap()).getId());
				mphButton.setLabelText(((LabelItem) mphSelect.getSelection().getSelectedItem()).getLabelText());
				items.add(mphSelect);
			}
		}

		if (selectedElement instanceof SegmentElement) {
			// The element's current light and state ids are preselected before refreshGroups, so
			// the indicators open matching the segment.
			straightSelect.getSelection().setSelectedById(((SegmentElement)selectedElement).getFirstLight().getId(), true);
			curvedSelect.getSelection().setSelectedById(((SegmentElement)selectedElement).getSecondLight().getId(), true);
			restrictionSelect.select(((SegmentElement)selectedElement).getLightState());
			refreshGroups();
			items.add(straightSelect);
			items.add(curvedSelect);
			items.add(restrictionSelect);
		}

		if (selectedElement instanceof Colorable) {
			// handler is passed to the colour panel as a ColorPickerCallback, so it should be set
			// before the first selectLaneType on a Colorable element.
			items.add(AnalyticsService.getInstance().createColorPanel(popupController, (Colorable)selectedElement, colorPicker, handler));
		}

		if (selectedElement instanceof Vehicle) {
			items.add(wiresSelect);
			// Turns the element's boolean into an option id: true gives WIRES_TWO and false gives
			// WIRES_NONE.
			int optionId = ((Vehicle)selectedElement).isWiresEnabled() ? WIRES_TWO : WIRES_NONE;
			wiresSelect.getSelection().setSelectedById(optionId, true);
			wiresButton.setTexture(((LabelItem) wiresSelect.getSelection().getSelectedItem()).getTexture());
		}

		if (selectedElement instanceof RoadPathActor) {
			items.add(secondWiresSelect);
			// The element's wire mode is also the item id, so the button takes that item's
			// texture.
			secondWiresSelect.getSelection().setSelectedById(((RoadPathActor)selectedElement).getWiresMode(), true);
			secondWiresButton.setTexture(((LabelItem) secondWiresSelect.getSelection().getSelectedItem()).getTexture());
			items.add(AnalyticsService.getInstance().createRoadPanel(popupController, (RoadPathActor) selectedElement));
		}

		// Replaces the settings row's contents with the actors gathered above.
		mopToggle.replaceActors((Actor[]) items.toCachedArray());
	}

	/**
	 * Until a handler is set, the action, type and node listeners only close the popup.
	 */
	public void setHandler(ToolOptionsHandler handler) {
		this.handler = handler;
	}

	/**
	 * Receives tool choices from the action, type and node popups; because it extends the colour
	 * picker callback, the same object can be handed to colour panels.
	 */
	public interface ToolOptionsHandler extends ColorPickerPanel.ColorPickerCallback {
		void setLaneType(PathType laneType);
		void setSegment();
		void setStraight();
		void setCurved();
		void setNode();

		void showRestrictions();
		void setNodeType(VehicleSpawner.VehicleType type);
	}
}
