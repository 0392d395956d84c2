/*
 * Builds a 300px-wide dialog with a title header, a scrollable wrapped description, a row of
 * update, delete and download buttons, and a back button, with separators between the groups.
 * onUpdate re-centres it on the screen each time it runs. The description pane sizes its label to
 * the wrapped text height and scrolls vertically when the text is taller than its 90px box.
 */
package app.mapdetails;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.ui.ReactiveTable;
import norverix.Strings;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class MapOptionsPanel extends ListPanel {

	private final LabelButton backButton;
	private final LabelButton deleteButton;
	private final LabelButton updateButton;
	private final LabelButton downloadButton;
	private final DescriptionPane description;
	private final HeaderSection title;
	
	public MapOptionsPanel() {
		super();
		
		// Must come before DescriptionPane is built, since that constructor reads this width.
		this.setWidth(300);
		
		this.backButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconBack, 
				Strings.get("mm_back"), 
				true, 
				false);
		this.backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				
			}});
		
		this.deleteButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconDelete,
				Strings.get("mm_delete"), 
				true, 
				false);
		this.deleteButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				
			}});
		
		this.updateButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconUpdate, 
				Strings.get("mm_update"), 
				true, 
				false);
		this.updateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				
			}});
		
		this.downloadButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconDownload, 
				Strings.get("mm_download"), 
				true, 
				false);
		this.downloadButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				
			}});
		
		this.description = new DescriptionPane();
		
		this.title = this.addHeader("NA");
		this.addRow(this.description);
		this.createSeparator();
		this.addRow(this.updateButton, this.deleteButton, this.downloadButton);
		this.createSeparator();
		this.addRow(this.backButton);
		
		this.refresh2();
	}

	@Override
	public void onUpdate(float width, float height, float deltaTime) {
		// Centres the panel; for example, a 1280-wide screen places the 300px panel at x=490.
		this.setPosition(
				(width - this.getWidth()) / 2f, 
				(height - this.getHeight()) / 2f);
	}
	
	private class DescriptionPane extends ReactiveTable {
		
		private final MultiLinedLabel label;
		private final Group content;
		private final ScrollPane scroll;
	
		public DescriptionPane() {
			super();
			
			// Layout is off, so refresh sizes and places the label, content and scroll pane
			// itself.
			this.setLayoutEnabled(false);
			
			this.label = new MultiLinedLabel("NA", GameAssets.getInstance().labelSmall);
			this.label.setWrap(true);
			this.label.setAlignment(Align.center);
			
			this.content = new Group();
			this.content.addActor(this.label);
			
			this.scroll = new ScrollPane(this.content);
			this.scroll.setScrollingDisabled(true, false);
			this.scroll.setFadeScrollBars(false);
			this.addActor(this.scroll);
			
			this.markReady();
			
			// Fixed at 300 - 30 = 270px wide and 90px tall; set after markReady.
			this.setSize(MapOptionsPanel.this.getWidth() - 30, 90);
		}
		
		@Override
		public void refresh() {
			super.refresh();
			
			this.label.setWidth(this.getWidth());
			// layout() runs after the width is set so that getPrefHeight reflects the wrapped
			// lines.
			this.label.layout();
			this.label.setY(5);
			// Adds 10px to the text height. For example, 40px of wrapped text gives a 50px label
			// at y=5 and 55px of content, which fits in the 90px pane without scrolling.
			this.label.setHeight(this.label.getPrefHeight() + 10);
			
			this.content.setSize(this.label.getWidth(), this.label.getHeight() + 5);
			
			this.scroll.setSize(this.getWidth(), this.getHeight());
			this.scroll.layout();
			// Keep the text scrolled to the top
			this.scroll.setScrollPercentY(1);
			// Applies the new position at once rather than easing toward it.
			this.scroll.updateVisualScroll();
		}
	}
}
