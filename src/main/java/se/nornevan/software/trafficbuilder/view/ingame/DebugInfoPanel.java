/*
 * Map view that stacks a grid background, a fullscreen panel, two shade overlays of different
 * strength, an image actor and a small black text label. It also offers a stats table built by
 * IngameRegistry through panel(). refresh() stretches every layer to the view's current size and
 * scales the stats table by the UI scale. draw() rebuilds the label's multi-line diagnostics from
 * GameSettings timing stats, the touch offset and the model's collection sizes, then draws the
 * children.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.TrafficModel;
import app.ui.TableLayer;
import app.ui.hud.FullscreenPanel;
import app.registry.IngameRegistry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import se.nornevan.software.trafficbuilder.GameSettings;
import norverix.RunningAverage;

public class DebugInfoPanel extends AbstractMapView {
	
	public static interface DebugInfoListener {
	}
	
	private DebugInfoListener listener;
	
	private final GridOverlay background = new GridOverlay(getMap());
	private final FullscreenPanel contentPanel;
	private final ShadeOverlay hiddenPanel; 
	private final Actor image;
	private final ShadeOverlay visiblePanel; 
	private final Label infoLabel;
	
	private final TableLayer statsTable;
	
	public DebugInfoPanel(TrafficModel model) {
		super(model);
		
		add(background);
		contentPanel = new FullscreenPanel();
		add(contentPanel);
		// The 0.3 overlay starts hidden and the 1.0 overlay starts visible; setShowingVisible
		// keeps exactly one of the two shown.
		hiddenPanel = new ShadeOverlay(model, getProjection(), 0.3f);
		add(hiddenPanel);
		hiddenPanel.setVisible(false);
		image = new Image();
		add(image);
		
		visiblePanel = new ShadeOverlay(model, getProjection(), 1.0f);
		add(visiblePanel);
		visiblePanel.setVisible(true);
		
		/*
		 * Debug Info.
		 */
		infoLabel = new Label(null, GameAssets.getInstance().labelMini);
		infoLabel.setColor(Color.BLACK);
		add(infoLabel);
		
		// The stats table is not added as a child here; callers reach it through panel().
		statsTable = new IngameRegistry(this, model);
		
		// refresh() runs only after markReady(), so the first layout pass sizes every child
		// created above.
		markReady();
		refresh();
	}
	
	public void setShowingVisible(boolean visible) {
		visiblePanel.setVisible(visible);
		hiddenPanel.setVisible(!visible);
	}
	
	public Actor getImage() {
		return image;
	}

	public void setListener(DebugInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public TableLayer panel() {
		return statsTable;
	}

	@Override
	public void refresh() {
		super.refresh();
		
		// Pins the label to the left edge at half the view height.
		infoLabel.setPosition(0f, getHeight() / 2f);
		
		image.setSize(getWidth(), getHeight());
		
		// The size is divided by the UI scale and setScale multiplies it back, so the table covers
		// exactly the view; a 1200x800 view at scale 2 lays the table out at 600x400 and draws it
		// at 1200x800.
		statsTable.setSize(
				getWidth() / GameSettings.getInstance().getUiScale(), 
				getHeight() / GameSettings.getInstance().getUiScale());
		
		// keep size, scale to window
		statsTable.setScale(GameSettings.getInstance().getUiScale());
		
		visiblePanel.setSize(getWidth(), getHeight());

		hiddenPanel.setSize(getWidth(), getHeight());
		
		background.setSize(getWidth(), getHeight());
		
		// Runs after every child is resized, so the clamp sees the new dimensions.
		clampView();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final RunningAverage stats = GameSettings.getInstance().getStats(); 
		
		// When this flag is false the label keeps its last text, which is null from construction.
		boolean isEnabled = GameSettings.isAdFree;
		if(isEnabled) {
			// The raw touch offset goes through the projection's flipped conversion, so the label
			// shows the cursor both raw and in map-local coordinates.
			float px = getProjection().toLocalXFlipped(
					GameSettings.getInstance().getTouchOffset().x,
					GameSettings.getInstance().getTouchOffset().y);
			
			float py = getProjection().toLocalYFlipped(
					GameSettings.getInstance().getTouchOffset().x,
					GameSettings.getInstance().getTouchOffset().y);
			
			infoLabel.setText(
					"Version: " + GameSettings.getInstance().getBuildNumber() + " (" + GameSettings.getInstance().getBuildName() + ")\r\n" +
					"World: " + stats.getInverseB() + " t/s\r\n" + 
					"Device FPS: " + stats.getInverseA() + "\r\n" +
					"Update time: " + stats.getTimeA() +" ms, dyn: " + stats.getTimeB() + " ms\r\n" +
					"Render time: " + stats.getTimeC() + " ms\r\n" +
					"Cursor: " + GameSettings.getInstance().getTouchOffset() + " (" + px + "," + py + ")\r\n" + 
					"Screen (cm): " + GameSettings.getInstance().getWidthCm() + " x " + GameSettings.getInstance().getHeightCm() + "\r\n" +
					"GDX FPS: " + Gdx.graphics.getFramesPerSecond() + "\r\n" + 
					"Vehicles: " + game.getVehicles().size() + " (" + game.getSignals().size() + ")\r\n" + 
					"Effects: " + game.getExtras().size() + " (" + GameMath.totalSize(game.getExtraBuckets()) + ")\r\n" +
					"Segments: " + game.getSegments().size() + " (" + GameMath.totalSize(game.getLaneBuckets()) + ")\r\n" +
					"Update vehicle time: " + stats.getTimeD()
					);
		}
 
		// The label text is set before the children draw, so this frame shows this frame's values.
		super.draw(batch, parentAlpha);
	}

	
}
