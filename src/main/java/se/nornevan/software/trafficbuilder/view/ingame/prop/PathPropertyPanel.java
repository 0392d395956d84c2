/*
 * Edits the vehicle flow spawned at a PathNode, with one row per vehicle type of the node's
 * segment. bind initialises the node's lanes and fetches rows for the resolved segment, which are
 * cached per segment model. It greys out rows whose type no neighbouring segment allows, binds
 * each row to the lane spawner at the same index and swaps the rows into the list. In each row a
 * slider sets the spawner's base interval, and an optional variant list sets its vehicle type,
 * where a shared "random" entry stands for null. The header close button and the edit-flow label
 * hand the current node to the FlowListener. The two PopupControllers, one for row dropdowns and
 * one for variant-list hover, are resized on each update and closed on ready.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.assets.GameAssets;
import app.assets.RoadType;
import app.ui.input.OptionList;
import ui.panel.FlowRow;
import ui.panel.ListPanel;
import ui.panel.ShadedImage;
import app.widget.SpeedScale;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui2.ValueSlider;
import norverix.Strings;
import app.game.GameMath;
import app.ui.LabelButton;
import app.ui.FittingLabel;
import app.ui.HighlightLabel;
import app.ui.ReactiveTable;

/**
 * Property panel for the vehicle flow of a path node.
 */
public class PathPropertyPanel extends ListPanel {

    /**
     * Static and created by the first constructed panel, so every panel and row shares one
     * "random" entry. select and bindFlow recognise it by identity, not by its id of -1.
     */
    private static RoadType defaultOption;
	
	private PathNode pathingNode;
	private FlowListener listener;

	private final HighlightLabel editFlowButton;
	private final FlowRow rowList;
	/**
	 * Rows are cached per segment model and reused on later binds, keeping whatever flow they were
	 * last bound to until bindFlow replaces it.
	 */
	private final Map<Object, ConnectionRow[]> rowsByEndpoint = new HashMap<>();

	private PopupController inputHandler;
	private PopupController selectionHandler;

	/**
	 * Returns cached rows when there are any. Otherwise it builds one row per lane type, dropping
	 * the last type when it is SERVICE_VEHICLES, so three lane types ending in SERVICE_VEHICLES
	 * give two rows. Only the last entry is checked. At least one lane type is expected, because
	 * with none the index -1 throws.
	 */
	private ConnectionRow[] buildRows(PathElement node) {
		ConnectionRow[] existing = rowsByEndpoint.get(node.getModel());
		if (existing != null) return existing;

		var relevant = node.getLaneTypes();

		if (relevant[relevant.length-1] == VehicleType.SERVICE_VEHICLES) {

			// Service vehicles get no row of their own
			relevant = Arrays.copyOf(relevant, relevant.length-1);
		}

		ConnectionRow[] rows = new ConnectionRow[relevant.length];

		for (int i = 0; i < rows.length; i++) {

		    var type = relevant[i];

		    rows[i] = new ConnectionRow(type, node.getDecorations(type));
		}

		rowsByEndpoint.put(node.getModel(), rows);

		return rows;
	}

	public void bind(PathNode node) {
		this.pathingNode = node;

		// Lanes are initialised before getLanes is read so that lanes exist to pair with the rows.
		node.initLanes(false);

		var lanes = node.getLanes();
		var rows = buildRows(node.resolveSegment());

		// A row counts as usable when any outgoing neighbour's segment allows its type. When none
		// does and the segment is not one-way, the incoming neighbours are checked as well.
		for (int i = 0; i < rows.length; i++) {

			boolean match = false;

			for (int j = 0; j < node.countOutgoing(); j++) {

				if (node.getOutgoing(j).getNode().resolveSegment().allowsType(rows[i].getVehicleType())) {

					match = true;
					break;
				}
			}

			// Fall back to the incoming connections unless the segment is one-way
			if (!match && !node.resolveSegment().getModel().isOneWay()) {

				for (int j = 0; j < node.countIncoming(); j++) {

					if (node.getIncomingRef(j).getNode().resolveSegment().allowsType(rows[i].getVehicleType())) {

						match = true;
						break;
					}
				}
			}

			rows[i].setEnabledState(match);
			// Rows and lanes are paired by index, so the lanes must be in the same order as the
			// lane types and must number at least as many as the rows.
			rows[i].bindFlow(lanes[i]);
		}

		rowList.replaceActors(rows);
	}

	public void setListener(FlowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onUpdate(float delta, float x, float y) {

	    // Positions the panel against the right edge, then resizes both popup controllers to the
	    // new placement.
	    this.alignRightEdge(delta, x, y);
	    
	    inputHandler.resize(delta, x, y);
	    selectionHandler.resize(delta, x, y);
	}

	@Override
	public void onReady() {
		super.onReady();

		inputHandler.close(null);
		selectionHandler.close(null);
	}

	public PathPropertyPanel() {
	    
	    // The width is set before any row is built, because the row, slider and label sizes are
	    // all derived from the panel width.
	    this.setWidth(200);
	    
	    if (defaultOption == null) {
	        defaultOption = new RoadType(-1, Strings.get("mop_random"), null, 0, false, -1);
	    }
	    
	    this.inputHandler = new PopupController(this);
	    this.selectionHandler = new PopupController(this);

		{
			// Clicking the header's close button passes the bound node to onSelect; before the
			// first bind that node is null.
			Actor title = createCloseButton();

			title.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (listener != null) {
						
						listener.onSelect(pathingNode);
					}
				}
			});
			
			editFlowButton = new HighlightLabel(Strings.get("sp_editFlow"), GameAssets.getInstance().labelSmall);
			editFlowButton.setMinHeight(50);
			editFlowButton.setSize(this.getWidth() - 10, 50);
			editFlowButton.addListener(new ClickListener() {
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					
					if (listener != null) {
						
						listener.onEditFlow(pathingNode);
					}
				}
			});
			
			this.addHeader(Strings.get("sp_title"), title);
		}
		
		this.addSpacer();

		rowList = this.addRow();
		
		this.addSpacer();
		
		this.createSeparator();
		
		this.addSpacer();
		this.addActorRow(editFlowButton);
		this.addSpacer();

		this.refresh2();
	}
	
	/**
	 * Implemented by the owner: onEditFlow opens flow editing and onSelect is fired from the
	 * header button, each with the bound node.
	 */
	public static interface FlowListener {

		public void onEditFlow(PathNode pathing);
		public void onSelect(PathNode pathing);
	}

	private class ConnectionRow extends ReactiveTable {

		private final ValueSlider slider;
		private final ShadedImage icon;
		private final LabelButton background;

        private final VehicleType vehicleType;
		private final SpeedScale valueFormat = new SpeedScale();
		
		private final FittingLabel valueLabel, unitLabel;
		private final SelectionGroup dropdown;
		private final OptionList optionList;

		/**
		 * Stays null until bindFlow runs, and slider changes are ignored until then.
		 */
		private se.nornevan.software.trafficbuilder.model.pathing.base.VehicleSpawner flow;

		/**
		 * Moves the slider and shows the SpeedScale conversion of the raw value to one decimal in
		 * the app locale; a converted 12.34 is shown as 12.3.
		 */
		private void updateLabel(float value) {

			slider.setValue(value);
            valueLabel.setText(String.format(Strings.getLocale(), "%.1f", this.valueFormat.fromRaw(value)));
		}

		/**
		 * Creates a new flow row representation for given {@link VehicleType}, containing a slider as well
		 * as custom selection menu if necessary.
		 */
	    public ConnectionRow(VehicleType type, RoadType[] variants) {

			this.setLayoutEnabled(false);

			this.vehicleType = type;
			this.icon = new ShadedImage(type.getIcon());
			this.add(icon);

			background = new LabelButton("");
			slider = new ValueSlider(330, valueFormat);

			slider.setListener(new ValueSlider.ValueListener() {

				@Override
				public void onValueChanged(float value) {

					if (flow != null) {

					    flow.setBaseInterval(value);
						updateLabel(value);
					}
				}
			});

			valueLabel = new FittingLabel("0", GameAssets.getInstance().labelMedium);
			valueLabel.setAlignment(Align.center);
			valueLabel.setTouchable(Touchable.disabled);
			this.add(valueLabel);
			
			unitLabel = new FittingLabel(Strings.get("sp_unit"), GameAssets.getInstance().labelStyleLarge);
			unitLabel.setAlignment(Align.center);
			unitLabel.setTouchable(Touchable.disabled);
			this.add(unitLabel);

			icon.setX(10);
			// Text sits to the right of the icon and fills the rest of the panel less 5 px; with a
			// 200 px panel and a 40 px icon, x is 50 and the width is 145.
			valueLabel.setPosition(icon.getX()+icon.getWidth(), 11);
			valueLabel.setWidth(PathPropertyPanel.this.getWidth()-valueLabel.getX()-5);
			valueLabel.setTargetWidth(valueLabel.getWidth());
			unitLabel.setPosition(valueLabel.getX(), 32);
			unitLabel.setWidth(valueLabel.getWidth());
			unitLabel.setTargetWidth(unitLabel.getWidth());
			
			background.setPosition(0, 0);
			background.setSize(PathPropertyPanel.this.getWidth() - 10, 50);
			this.setSize(PathPropertyPanel.this.getWidth(), background.getHeight());
			
			icon.setY((this.getHeight()-icon.getHeight()) / 2);
            
            // The background button opens the dropdown through the panel's inputHandler. The
            // dropdown content holds the slider and, when variants exist, the option list below
            // it.
            dropdown = new SelectionGroup(background, 300);
            dropdown.setOpener(PathPropertyPanel.this.inputHandler);
            dropdown.setPosition(5, 0);
            this.add(dropdown);
            
            this.slider.setPosition(5, 5);
            this.dropdown.getContent().addActor(slider);
            this.dropdown.getContent().setSize(slider.getWidth()+10, slider.getHeight()+10);
            
            if (variants != null) {
                
                // The shared "random" entry is put first, followed by the road-type variants for
                // this vehicle type.
                var options = GameMath.concatTyped(RoadType.class, new RoadType[][] {
                    new RoadType[] {defaultOption},
                    variants
                    });
                
                optionList = new OptionList(40);
                // The visible row count is raised by one, and the list then takes up the content
                // width less 10 px at a row height of 40.
                optionList.setRowCount(optionList.getRowCount()+1);
                optionList.setSize(dropdown.getContent().getWidth()-10, 40);
                optionList.setHoverHandler(PathPropertyPanel.this.selectionHandler);
                optionList.setOptions(options);
                optionList.setListener(new OptionList.Listener() {
                    
                    @Override
                    public void onSelected(Object arg) {
                        
                        select((RoadType) arg);
                    }
                    
                    public void select(RoadType type) {
                        
                        // Choosing the shared "random" entry clears the spawner's vehicle type to
                        // null; any other choice stores that road type.
                        if (type == defaultOption) {
                            ConnectionRow.this.flow.setVehicleType(null);
                        } else {
                            ConnectionRow.this.flow.setVehicleType(type);
                        }
                        
                        // Closes the hover popup once a variant has been chosen.
                        PathPropertyPanel.this.selectionHandler.close(null);
                    }
                });
                // The list is placed at the dropdown's height, and the content grows by the list's
                // height so that it fits under the slider.
                optionList.setPosition(5, dropdown.getHeight());
                dropdown.getContent().setHeight(dropdown.getContent().getHeight()+optionList.getHeight());
                dropdown.getContent().add(optionList);
            } else {
                optionList = null;
            }

			this.markReady();
		}

		public VehicleType getVehicleType() {

			return vehicleType;
		}

		/**
		 * A disabled row is greyed and its background button disabled, but it stays bound to its
		 * spawner.
		 */
		public void setEnabledState(boolean state) {

			icon.setColor(state ? Color.WHITE : Color.GRAY);
			valueLabel.setColor(state ? Color.WHITE : Color.GRAY);
			unitLabel.setColor(state ? Color.WHITE : Color.GRAY);
			background.setEnabled(state);
		}

		/**
		 * The spawner must not be null because its interval is read right away. A null vehicle
		 * type selects the "random" entry in the option list.
		 */
		public void bindFlow(se.nornevan.software.trafficbuilder.model.pathing.base.VehicleSpawner spawner) {

			this.flow = spawner;

			this.updateLabel(spawner.getBaseInterval());
			
			if (this.optionList != null) {
			    
			    if (spawner.getVehicleType() != null) {
	                optionList.setSelected(spawner.getVehicleType());
	            } else {
	                optionList.setSelected(defaultOption);
	            }
			}
		}
	}
}
