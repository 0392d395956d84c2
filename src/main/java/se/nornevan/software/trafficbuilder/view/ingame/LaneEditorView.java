/*
 * Edits a TrafficSettings object through popups that all share one PopupController. Four lane
 * popups each hold a multi-select colour list plus a column of toggle buttons, three single-select
 * popups cover speed, distance and vehicle, two small popups hold toggle pairs, and two sliders
 * set probabilities. loadWorld copies the settings into the widgets and keeps the object.
 * Single-select and slider changes are written into that stored object as they happen, while
 * colour lists and toggle buttons are copied back only by saveWorld. loadWorld must therefore run
 * before a single-select popup is used.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.map.TrafficSettings;
import app.ui.selection.IconItem;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui2.ValueSlider;
import app.widget.PercentScale;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import java.util.List;

public class LaneEditorView extends ListPanel {

	/**
	 * Set by loadWorld; the single-select and slider listeners write straight into this object.
	 */
	private TrafficSettings world;
	
	/**
	 * Opener of every selection group in this panel; onUpdate resizes it and onReady closes it.
	 */
	private final PopupController selector = new PopupController(this);
	
	private final SelectionGroup leftLanePanel;
	private final SelectionGroup rightLanePanel;
	private final SelectionGroup centerLanePanel;
	private final SelectionGroup oneWayLanePanel;
	private final LabelButton speedImage;
	private final SelectionGroup speedPanel; 
	private final LabelButton distanceImage;
	private final SelectionGroup distancePanel; 
	private final LabelButton vehicleImage;
	private final SelectionGroup vehiclePanel;
	private final LabelItem[] vehicleTypeButtons;
	private final SelectionGroup vehicleTypePanel; 
	
	/**
	 * Each button array is matched to TrafficSettings flags by array index in loadWorld and
	 * saveWorld, so reordering an array changes which flag each button controls.
	 */
	private final LabelItem[] leftLaneButtons;
	private final LabelItem[] rightLaneButtons;
	private final LabelItem[] centerLaneButtons;
	
	private final ValueSlider taxiSlider;
	private final ValueSlider emergencySlider;
	
	private final LabelItem[] trafficTypeButtons;
	private final SelectionGroup trafficTypePanel;
	
	/**
	 * Places each button at the current content height and then grows that height to the button's
	 * top, so the buttons stack in array order on top of the existing colour items.
	 */
	private void addLaneButtons(SelectionGroup panel, final LabelItem[] items) {
		for(LabelItem b : items) {
			b.getImage().setScale(1.5f);
			b.setSize(panel.getContent().getWidth(), 46f);
			b.setPosition(0, panel.getContent().getHeight());
			
			panel.getContent().addActor(b);
			panel.getContent().setHeight(b.getY() + b.getHeight());
			
			// Toggles the clicked button, then reverts an uncheck that left the group empty; with
			// only the second button checked, clicking it unchecks it, the loop finds nothing
			// checked, and it is checked again.
			b.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					final LabelItem actor = (LabelItem) event.getListenerActor();
					actor.setChecked(!actor.isChecked());
					
					/*
					 * At least one button must be active 
					 */
					for(LabelItem i : items) {
						if(i.isChecked()){
							// Any checked button in the group lets the toggle stand.
							return;
						}
					}
					actor.setChecked(true);
				}
			});
		}
	}
	
	/*
	 * e.g. left, center, right lane.
	 */
	private SelectionGroup createLanePanel(TextureRegion icon, ColorEntry[] colors) {
		// Builds a 220-wide multi-select popup with one 46x46 icon item per palette colour,
		// initially selecting the first colour's id; colors must have at least one entry because
		// colors[0] is read.
		LabelButton button = createIconButton(icon, null, true, false);
		button.setWidth(60f);
		
		SelectionGroup panel = new SelectionGroup(button, 220f);
		
		IconItem[] items = new IconItem[colors.length];
		for(int i = 0; i < items.length; i++) {
			items[i] = new IconItem(colors[i]);
			items[i].setSize(46f, 46f);
		}
		
		panel.setSelection(new SelectionManager(items, colors[0].getId()));
		panel.getSelection().setSingleSelect(false);
		panel.getSelection().setEnabled(true);
		panel.setOpener(selector);
		
		return panel;
	}
	
	/**
	 * Like createLanePanel but with caller-supplied items; the popup is width+10 wide and each
	 * item is width by 46 with its image scaled 1.5.
	 */
	private SelectionGroup createButtonPanel(TextureRegion icon, int width, LabelItem[] items) {
		LabelButton button = createIconButton(icon, null, true, false);
		button.setWidth(60f);
		
		SelectionGroup panel = new SelectionGroup(button, width + 10);
		
		for(int i = 0; i < items.length; i++) {
			items[i].getImage().setScale(1.5f);
			items[i].setSize(width, 46f);
		}
		
		panel.setSelection(new SelectionManager(items, 0));
		panel.getSelection().setSingleSelect(false);
		panel.getSelection().setEnabled(true);
		panel.setOpener(selector);
		
		return panel;
	}
	
	/**
	 * Replaces the current selection with the ids in the list by deselecting everything and then
	 * selecting each id; each element must be an Integer or the cast throws, and ensureDefault
	 * runs only after all ids are applied.
	 */
	@SuppressWarnings("rawtypes")
	private void applySelections(SelectionManager selection, List list) {
		selection.deselectAll();
		for(int i = 0; i < list.size(); i++) {
			selection.setSelectedById((Integer) list.get(i), true);
		}
		selection.ensureDefault();
	}
	
	/**
	 * Rebuilds the list from the manager's state: the list is cleared, then each true entry in the
	 * snapshot adds the id of the item at the same index, so states [true,false,true] add the ids
	 * of items 0 and 2. The IconItem[] cast ties this to panels built by createLanePanel.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void readSelections(SelectionManager selection, List list) {
		list.clear();
		boolean[] states = selection.snapshotStates();
		for(int i = 0; i < states.length; i++) {
			if(states[i]){
				IconItem[] items = (IconItem[]) selection.getItems();
				list.add(items[i].getId());
			}
		}
	}
	
	/**
	 * Keeps the object for the change listeners, then pushes each setting into its widget; the
	 * colour lists map left to bus, right to tram, center to train and one-way to truck counts.
	 */
	public void loadWorld(TrafficSettings world) {
		this.world = world;
		
		/*
		 * Load the world object into widget selections.
		 */
		applySelections(leftLanePanel.getSelection(), world.getBusCounts());
		applySelections(rightLanePanel.getSelection(), world.getTramCounts());
		applySelections(centerLanePanel.getSelection(), world.getTrainCounts());
		applySelections(oneWayLanePanel.getSelection(), world.getTruckCounts());
		
		taxiSlider.setValue(world.getVehicleProbability());
		emergencySlider.setValue(world.getExtraProbability());
		
		// Single-select values are matched by item id, not position, so they depend on the ids
		// given in the constructor.
		speedPanel.getSelection().setSelectedById(world.getAutoCount(), true);
		distancePanel.getSelection().setSelectedById(world.getPedestrianCount(), true);
		vehiclePanel.getSelection().setSelectedById(world.getFleetCount(), true);
		
		// Toggle buttons are set by index, mirroring saveWorld below.
		centerLaneButtons[0].setChecked(world.isCommuterModern());
		centerLaneButtons[1].setChecked(world.isCommuterOlder());
		centerLaneButtons[2].setChecked(world.isCommuterOldest());
		
		vehicleTypeButtons[0].setChecked(world.isTruckEuro());
		vehicleTypeButtons[1].setChecked(world.isTruckUs());
		
		leftLaneButtons[0].setChecked(world.isBusShort());
		leftLaneButtons[1].setChecked(world.isBusBendy());
		leftLaneButtons[2].setChecked(world.isTrolleyShort());
		leftLaneButtons[3].setChecked(world.isTrolleyBendy());
		
		rightLaneButtons[0].setChecked(world.isTramModern());
		rightLaneButtons[1].setChecked(world.isTramOld());
		
		trafficTypeButtons[0].setChecked(world.isFreightElectric());
		trafficTypeButtons[1].setChecked(world.isFreightDiesel());
	}
	
	/**
	 * Copies widget state into the given object, which need not be the one from loadWorld;
	 * single-select and slider values are not written here because their listeners already wrote
	 * them to the stored object.
	 */
	public void saveWorld(TrafficSettings world) {
		readSelections(leftLanePanel.getSelection(), world.getBusCounts());
		readSelections(rightLanePanel.getSelection(), world.getTramCounts());
		readSelections(centerLanePanel.getSelection(), world.getTrainCounts());
		readSelections(oneWayLanePanel.getSelection(), world.getTruckCounts());
		
		world.setCommuterModern(centerLaneButtons[0].isChecked());
		world.setCommuterOlder(centerLaneButtons[1].isChecked());
		world.setCommuterOldest(centerLaneButtons[2].isChecked());
		// The three commuter flags are written first, and the train-type field is then set to
		// null.
		world.setCommuterTrainTypes(null);
		
		world.setTruckEuro(vehicleTypeButtons[0].isChecked());
		world.setTruckUs(vehicleTypeButtons[1].isChecked());
		
		world.setBusShort(leftLaneButtons[0].isChecked());
		world.setBusBendy(leftLaneButtons[1].isChecked());
		world.setTrolleyShort(leftLaneButtons[2].isChecked());
		world.setTrolleyBendy(leftLaneButtons[3].isChecked());
		
		world.setTramModern(rightLaneButtons[0].isChecked());
		world.setTramOld(rightLaneButtons[1].isChecked());
		
		world.setFreightElectric(trafficTypeButtons[0].isChecked());
		world.setFreightDiesel(trafficTypeButtons[1].isChecked());
	}
	
	@Override
	public void onUpdate(float width, float wh, float w) {
		centerInParent(width, wh, w);
		selector.resize(width, wh, w);
	}
	
	@Override
	public void onReady() {
		super.onReady();
		// Closes any popup once the panel is ready, so none starts open.
		selector.close(null);
	}
	
	public LaneEditorView() {
		// All four lane popups share this palette, so their colour items and ids are identical.
		final ColorEntry[] colorPalette = TrafficSettings.DEFAULT_PALETTE;
		
		/*
		 * One panel for each lane type. Clicking the button pops up the lane selector.
		 */
		leftLanePanel = createLanePanel(GameAssets.getInstance().leftLanePanelIcon, colorPalette);
		rightLanePanel = createLanePanel(GameAssets.getInstance().rightLanePanelIcon, colorPalette);
		centerLanePanel = createLanePanel(GameAssets.getInstance().centerLanePanelIcon, colorPalette);
		oneWayLanePanel = createLanePanel(GameAssets.getInstance().oneWayLanePanelIcon, colorPalette);
		
		speedImage = createIconButton(
				GameAssets.getInstance().speedPanelIcon, 
				null,
				true,
				false);
		speedPanel = new SelectionGroup(speedImage, 220f);
		// Ids run 0, 2, 1, 3 across the icons, so the second icon stands for auto count 2;
		// loadWorld and the listener both go by id, not position.
		LabelItem[] s = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().speedIcon0), null),
				new LabelItem(2, new Image(GameAssets.getInstance().speedIcon1), null),
				new LabelItem(1, new Image(GameAssets.getInstance().speedIcon2), null),
				new LabelItem(3, new Image(GameAssets.getInstance().speedIcon3), null)
		};
		for(LabelItem b : s) {
			b.setSize(46f, 46f);	
		}
		speedPanel.setSelection(new SelectionManager(s, 0));
		speedPanel.getSelection().setSingleSelect(true);
		speedPanel.getSelection().setEnabled(true);
		speedPanel.setOpener(selector);
		// Writes the chosen item's id into the stored settings as soon as the selection changes.
		speedPanel.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object selection, boolean selected) {
				handleSelection((LabelItem) selection, selected);
			}
			
			public void handleSelection(LabelItem selection, boolean selected) {
				world.setAutoCount(selection.getId());
			}
		});
		
		distanceImage = createIconButton(
				GameAssets.getInstance().distancePanelIcon, 
				null,
				true,
				false);
		// Wider than the speed popup because it holds five items.
		distancePanel = new SelectionGroup(distanceImage, 300f);
		LabelItem[] d = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().distanceIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().distanceIcon1), null),
				new LabelItem(2, new Image(GameAssets.getInstance().distanceIcon2), null),
				new LabelItem(3, new Image(GameAssets.getInstance().distanceIcon3), null),
				new LabelItem(4, new Image(GameAssets.getInstance().distanceIcon4), null)
		};
		for(LabelItem b : d) {
			b.setSize(46f, 46f);	
		}
		distancePanel.setSelection(new SelectionManager(d, 0));
		distancePanel.getSelection().setSingleSelect(true);
		distancePanel.getSelection().setEnabled(true);
		distancePanel.setOpener(selector);
		distancePanel.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object selection, boolean selected) {
				handleSelection((LabelItem) selection, selected);
			}
			
			public void handleSelection(LabelItem selection, boolean selected) {
				world.setPedestrianCount(selection.getId());
			} 
		});
		
		vehicleImage = createIconButton(
				GameAssets.getInstance().vehiclePanelIcon, 
				null,
				true,
				false);		
		vehiclePanel = new SelectionGroup(vehicleImage, 300f);
		// Ids run 1, 2, 0, 3 across the icons, and these items are 56 wide rather than 46.
		LabelItem[] v = new LabelItem[] {
				new LabelItem(1, new Image(GameAssets.getInstance().vehicleIcon0), null),
				new LabelItem(2, new Image(GameAssets.getInstance().vehicleIcon1), null),
				new LabelItem(0, new Image(GameAssets.getInstance().vehicleIcon2), null),
				new LabelItem(3, new Image(GameAssets.getInstance().vehicleIcon3), null)
		};
		for(LabelItem b : v) {
			b.setSize(56f, 46f);	
		}
		vehiclePanel.setSelection(new SelectionManager(v, 1));
		vehiclePanel.getSelection().setSingleSelect(true);
		vehiclePanel.getSelection().setEnabled(true);
		vehiclePanel.setOpener(selector);
		vehiclePanel.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object selection, boolean selected) {
				handleSelection((LabelItem) selection, selected);
			}
			
			public void handleSelection(LabelItem selection, boolean selected) {
				world.setFleetCount(selection.getId());
			} 
		});
		
		
		vehicleTypeButtons = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().vehicleTypeIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().vehicleTypeIcon1), null)
		};
		vehicleTypePanel = createButtonPanel(GameAssets.getInstance().vehicleTypePanelIcon, 70, vehicleTypeButtons);
		
		// Ids are not used for mapping here; each button's flag is chosen by its index in
		// loadWorld and saveWorld.
		leftLaneButtons = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().leftLaneIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().leftLaneIcon1), null),
				new LabelItem(0, new Image(GameAssets.getInstance().leftLaneIcon2), null),
				new LabelItem(1, new Image(GameAssets.getInstance().leftLaneIcon3), null)
		};
		// Puts the lane toggles into the lane popup itself, so it holds both the colour list and
		// these buttons.
		addLaneButtons(leftLanePanel, leftLaneButtons);
		
		rightLaneButtons = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().rightLaneIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().rightLaneIcon1), null)
		};
		addLaneButtons(rightLanePanel, rightLaneButtons);
		
		centerLaneButtons = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().centerLaneIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().centerLaneIcon1), null),
				new LabelItem(2, new Image(GameAssets.getInstance().centerLaneIcon2), null)
		};
		addLaneButtons(centerLanePanel, centerLaneButtons);
		
		// The slider width comes from the panel width at the moment of construction.
		taxiSlider = new ValueSlider((int) getWidth() - 10, new PercentScale(0f, 1f, 0.05f));
		taxiSlider.setListener(new ValueSlider.ValueListener() {
			@Override
			public void onValueChanged(float value) {
				// world is null until loadWorld runs, so slider changes before that are dropped.
				if(world != null) {
					world.setVehicleProbability(value);
				}
			}	
		});
		taxiSlider.setCaption(Strings.get("taxi"));

		emergencySlider = new ValueSlider((int) getWidth() - 10, new PercentScale(0f, 1f, 0.05f));
		emergencySlider.setListener(new ValueSlider.ValueListener() {
			@Override
			public void onValueChanged(float value) {
				if(world != null) {
					world.setExtraProbability(value);
				}
			}	
		});
		emergencySlider.setCaption(Strings.get("emergencyvehicle"));
		
		trafficTypeButtons = new LabelItem[] {
				new LabelItem(0, new Image(GameAssets.getInstance().trafficTypeIcon0), null),
				new LabelItem(1, new Image(GameAssets.getInstance().trafficTypeIcon1), null)
		};
		trafficTypePanel = createButtonPanel(GameAssets.getInstance().trafficTypePanelIcon, 70, trafficTypeButtons);
		
		/*
		 * Compose the editor widget.
		 */
		addHeader(Strings.get("im_vehicle"));
		// Row order: the three single-select popups, then the four lane popups, then the two
		// toggle popups, then the sliders separated by spacers.
		addRow(speedPanel, distancePanel, vehiclePanel);
		addRow(oneWayLanePanel, leftLanePanel, rightLanePanel, centerLanePanel);
		
		addRow(vehicleTypePanel, trafficTypePanel);
		addSpacer();
		addActorRow(taxiSlider);
		addSpacer();
		addActorRow(emergencySlider);
		addSpacer();
		
		// Lays out once, after every row has been added.
		refresh2();
	}
}
