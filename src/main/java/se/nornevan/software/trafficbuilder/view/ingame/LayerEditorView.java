/*
 * Compact panel with two popups that share one PopupController. The grid popup holds three grid
 * choices plus a height slider. The layer popup holds one numbered item per zoom level, from
 * maxZoomLevel down to minZoomLevel. Changes are reported through LayerEditorListener as a grid
 * id, a rounded height and a layer id. setLayerIndex lets the owner move the layer selection and
 * its button label from outside.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui2.ValueSlider;
import app.widget.IntScale;
import se.nornevan.software.trafficbuilder.GameSettings;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class LayerEditorView extends ListPanel {

	public static interface LayerEditorListener {
		void onHeightChanged(int height);
		void onLayerSelected(int layer);
		void onGridSelected(int grid);
	}
	
	private LayerEditorListener listener;
	
	/**
	 * Shared by both popups; resized in onUpdate and closed in onReady.
	 */
	private final PopupController selector;
	
	private final LabelButton gridImage;
	private final SelectionGroup gridPanel;
	private final ValueSlider heightSlider; 
	private final LabelButton layerImage;
	private final SelectionGroup layerPanel;
	
	/**
	 * Selects by id, which is the zoom level, and writes the same number into the button label
	 * directly.
	 */
	public void setLayerIndex(int index) {
		layerPanel.getSelection().selectById(index);
		layerImage.setLabelText(String.valueOf(index));
	}
	
	public void setListener(LayerEditorListener listener) {
		this.listener = listener;
	}

	@Override
	public void onUpdate(float width, float wh, float w) {
		super.onUpdate(width, wh, w);
		
		selector.resize(width, wh, w);
	}
	
	@Override
	public void onReady() {
		super.onReady();
		selector.close(null);
	}
	
	public LayerEditorView() {
		setLayoutEnabled(false);
		
		setWidth(80f);
		
		selector = new PopupController(this);
		gridImage = createIconButton(GameAssets.getInstance().gridIcon, Strings.get("im_grid"), true, false);
		gridPanel = new SelectionGroup(gridImage, 300f);
		gridPanel.setOpener(selector);
		
		LabelItem[] g = new LabelItem[] {
				new LabelItem(0, GameAssets.getInstance().gridIcon, null),
				new LabelItem(1, GameAssets.getInstance().gridIcon1, null),
				new LabelItem(2, GameAssets.getInstance().gridIcon2, null)
		};
		for(LabelItem b : g) {
			b.setSize(46f, 46f);	
		}
		gridPanel.setSelection(new SelectionManager(g, 0));
		gridPanel.getSelection().setSingleSelect(true);
		gridPanel.getSelection().setEnabled(true);
		gridPanel.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object selection, boolean selected) {
				handleSelection((LabelItem) selection, selected);
			}
			
			public void handleSelection(LabelItem selection, boolean selected) {
				gridImage.setTexture(selection.getTexture());
				
				// The button texture follows every change, but the grid is reported only when an
				// item becomes selected.
				if(listener != null && selected) {
					listener.onGridSelected(selection.getId());
				}
			} 
			
		});
		
		// The slider fits the popup's content width minus 10 and sits at x 5 at the current
		// content height; the content then grows by the slider's height plus a 5 margin. It starts
		// at 2.
		heightSlider = new ValueSlider((int) gridPanel.getContent().getWidth() - 10, new IntScale(1, 5, 1, Strings.get("top_size")));
		heightSlider.setPosition(5f, gridPanel.getContent().getHeight());
		heightSlider.setValue(2f);
		
		gridPanel.getContent().addActor(heightSlider);
		gridPanel.getContent().setHeight(
				heightSlider.getY() + heightSlider.getHeight() + 5f);
		
		heightSlider.setListener(new ValueSlider.ValueListener() {
			@Override
			public void onValueChanged(float value) {
				if(listener != null) {
					// Slider floats are rounded to an int before being reported.
					listener.onHeightChanged(Math.round(value));
				}
			}
			
		});
		
		
		// The button shows "NA" until a layer is selected or setLayerIndex runs.
		layerImage = createTextButton("NA", Strings.get("im_layer"), true, false);
		layerPanel = new SelectionGroup(layerImage, 200f);
		layerPanel.setOpener(selector);
		
		// Counts levels inclusively; a max of 4 and min of 1 give 4 items with ids 4, 3, 2, 1, so
		// index 0 holds the highest level.
		final int levels = (GameSettings.maxZoomLevel - GameSettings.minZoomLevel) + 1;
		LabelItem[] z = new LabelItem[levels]; 
		for(int i = 0; i < z.length; i++) {
			z[i] = new LabelItem(
					GameSettings.maxZoomLevel - i /*id*/, 
					String.valueOf(GameSettings.maxZoomLevel - i)/*caption*/, null);
			z[i].setSize(46f, 46f);	
		}
		layerPanel.setSelection(new SelectionManager(z, 0));
		layerPanel.getSelection().setSingleSelect(true);
		layerPanel.getSelection().setEnabled(true);
		layerPanel.setChangeListener(new SelectionGroup.SelectionListener() {
			@Override
			public void onChanged(Object selection, boolean selected) {
				handleSelection((LabelItem) selection, selected);
			}
			
			public void handleSelection(LabelItem selection, boolean selected) {
				layerImage.setLabelText(selection.getLabelText());
				
				// Unlike the grid popup, layer changes are reported whether or not selected is
				// true.
				if(listener != null) {
					listener.onLayerSelected(selection.getId());
				}
			} 
			
		});
		
		addRow(layerPanel);
		addRow(gridPanel);
		
		// Lays out once, after both rows have been added.
		refresh2();
	}

}
