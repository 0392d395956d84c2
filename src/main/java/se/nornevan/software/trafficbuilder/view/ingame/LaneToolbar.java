/*
 * Narrow vertical toolbar with three selectable icon buttons for lane, logic and decoration. Each
 * button forwards its click to the matching ToolbarListener method and passes itself, so the
 * receiver can act on the button. The listener field is read at click time, so it may be set or
 * replaced at any point. The getters let the owner reach the buttons directly.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.ui.SelectableButton;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class LaneToolbar extends ListPanel {
	
	public static interface ToolbarListener {
		void onLogicSelected(SelectableButton actor);
		void onLaneSelected(SelectableButton actor);
		void onDecorationSelected(SelectableButton actor);
	}
	
	private ToolbarListener listener;
	
	private final LabelButton laneButton;
	private final LabelButton logicButton;
	private final LabelButton decorationButton;
	
	public LabelButton getDecorationButton() {
		return decorationButton;
	}

	public LabelButton getLogicButton() {
		return logicButton;
	}

	public LabelButton getLaneButton() {
		return laneButton;
	}

	public void setListener(ToolbarListener listener) {
		this.listener = listener;
	}

	public LaneToolbar() {
		// Width is fixed at 80 before the buttons are created.
		setWidth(80f);
		
		laneButton = createIconButton(
				GameAssets.getInstance().laneIcon, 
				Strings.get("im_lane"), 
				true/*selection*/,
				false);
		laneButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks before setListener are ignored.
				if(listener != null) {
					listener.onLaneSelected(laneButton);
				}
			}
			
		});
		
		logicButton = createIconButton(
				GameAssets.getInstance().logicIcon, 
				Strings.get("im_logic"), 
				true/*selection*/,
				false);
		logicButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onLogicSelected(logicButton);
				}
			}
			
		});
		
		decorationButton = createIconButton(
				GameAssets.getInstance().decorationIcon, 
				Strings.get("im_decoration"), 
				true/*selection*/,
				false);
		decorationButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onDecorationSelected(decorationButton);
				}
			}
			
		});
		
		addActorRow(laneButton);
		addActorRow(logicButton);
		addActorRow(decorationButton);
		
		// Lays out once, after all three button rows have been added.
		refresh2();
	}
}
