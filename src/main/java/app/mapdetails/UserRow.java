/*
 * A fixed 65px-tall clickable row showing one other user's name over a tinted background. refresh
 * stretches the background, the name label and an invisible click area to the row's size. The
 * click area, added last, reports the row and its user to a UserRowListener. Selection swaps the
 * background tint, and press, release and click start or stop flash and highlight effects over the
 * row's bounds.
 */
package app.mapdetails;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.ui.FittingLabel;
import app.ui.SelectableButton;

public class UserRow extends SelectableButton {

	private final Actor background;
	private final FittingLabel nameLabel;
	private final Actor clickArea;
	private UserRowListener listener;
	private OtherUser user;
	
	public UserRow() {
		super();
		
		this.setHeight(65);
		
		this.background = new Image(GameAssets.getInstance().knobRegion);
		this.background.setColor(GameAssets.whiteSubtle);
		this.addActor(this.background);
		
		this.nameLabel = new FittingLabel(GameAssets.getInstance().labelLarge);
		GameMath.alignLayoutLabel(this.nameLabel);
		this.addActor(this.nameLabel);
		
		// An Image with no drawable, used only as a hit area over the whole row.
		this.clickArea = new Image();
		this.clickArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (UserRow.this.listener != null) {
					UserRow.this.listener.onUserClicked(
							UserRow.this, 
							UserRow.this.user);
				}
			}});
		this.addActor(this.clickArea);
		
		this.markReady();
	}
	
	public void setListener(UserRowListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		// Children are resized only after the constructor has marked the row ready.
		if (this.isReady()) {
			this.clickArea.setSize(this.getWidth(), this.getHeight());
			this.background.setSize(this.getWidth(), this.getHeight());
			this.nameLabel.setWidth(this.getWidth());
			this.nameLabel.setHeight(this.getHeight());
			this.nameLabel.setTargetWidth(this.nameLabel.getWidth());
		}
	}

	@Override
	protected void onSelect() {
		// Brighter tint while selected; onDeselect restores the subtle one.
		this.background.setColor(GameAssets.whiteSoft);
	}

	@Override
	protected void onClick() {
		super.onClick();
		
		// Position comes from GameMath.absoluteX and absoluteY, and size is the row's own.
		EffectActor.startFlash(
				GameMath.absoluteX(this), 
				GameMath.absoluteY(this), 
				this.getWidth(), 
				this.getHeight());
	}
	
	@Override
	protected void onPress() {
		super.onPress();
		
		EffectActor.startHighlight(
				GameMath.absoluteX(this), 
				GameMath.absoluteY(this), 
				this.getWidth(), 
				this.getHeight());
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		
		// Ends the highlight started in onPress.
		EffectActor.stopHighlight();
	}
	
	@Override
	protected void onDeselect() {
		this.background.setColor(GameAssets.whiteSubtle);
	}

	public void setUser(OtherUser user) {
		this.user = user;
		
		// A null user keeps the previous name text and skips the refresh. EntryListPanel does not
		// place rows it clears this way.
		if (user != null) {
			this.nameLabel.setText(user.getName());
			this.refresh();
		}
	}
	
	public interface UserRowListener {
		
		public void onUserClicked(UserRow sender, OtherUser user);
	}
}
