/*
 * A narrow panel for the selected vehicle that shows its speed and has follow, follow-color and
 * delete buttons. act rewrites the speed label every frame from the vehicle's current speed, in
 * km/h or mph depending on GameSettings. The two follow buttons flip their own checked state on
 * click and report the new state to the FollowCallback, while delete only forwards the click. The
 * delete row is shown only in GameMode.SIMULATOR, and setSimulator must supply a vehicle before
 * the panel acts, because act reads it without a null check.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.GameMode;
import app.ui.FittingLabel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class VehicleInfoPanel extends ListPanel {

    private RoadAgent vehicle;
    private FollowCallback listener;

    private final LabelButton followButton;
    private final LabelButton followColorButton;
    private final LabelButton deleteButton;
    private final FittingLabel speedLabel;
    private final FlowRow deleteCell;

    public void resetFollow() {
        // Clears the follow state from outside, the same as onReady does.
        this.followButton.setChecked( false );
    }

    public void setSimulator(GameMode gameMode, RoadAgent vehicle) {
        // The delete row is enabled only in simulator mode.
        this.deleteCell.setEnabled( gameMode == GameMode.SIMULATOR );
        this.vehicle = vehicle;
    }

    public boolean isFollowing() {
        return this.followButton.isChecked();
    }

    public void setListener(FollowCallback listener) {
        this.listener = listener;
    }

    public void setFollowColor(boolean isFollowingColor) {
        // Sets the follow-color state directly, without going through the click handler.
        this.followColorButton.setChecked( isFollowingColor );
    }

    @Override
    public void onUpdate(float tx, float ty, float touchableWidth) {
        // Aligns the panel to the right edge instead of centering it.
        alignRightEdge(tx, ty, touchableWidth);
    }

    @Override
    public void onReady() {
        super.onReady();
        this.followButton.setChecked( false );
    }

    public VehicleInfoPanel() {
        // Set first because every child width below is derived from it: 196 for the follow
        // buttons, 96 for delete and 190 for the speed label.
        setWidth( 200 );

        // Create follow button
        this.followButton = ListPanel.createIconButton(GameAssets.getInstance().followIcon, Strings.get("im_follow"), true, false);
        this.followButton.setWidth( getWidth() - 4);

        // Create follow color button
        this.followColorButton = ListPanel.createIconButton(GameAssets.getInstance().followColorIcon, Strings.get("im_follow_color"), true, true);
        this.followColorButton.setWidth( getWidth() - 4);

        // Create delete button
        this.deleteButton = ListPanel.createIconButton(GameAssets.getInstance().deleteIcon, Strings.get("mm_delete"), true, false);
        this.deleteButton.setWidth( (getWidth() / 2) - 4);

        this.speedLabel = new FittingLabel( "0 NA", GameAssets.getInstance().labelSmall );
        this.speedLabel.setWidth( getWidth() - 10);
        this.speedLabel.setHeight( 26 );
        this.speedLabel.setAlignment( 4 );
        // The target width equals the label width, 190.
        this.speedLabel.setTargetWidth( this.speedLabel.getWidth() );

        // Speed and both follow buttons share the first row; delete gets its own row, kept so
        // setSimulator can toggle it.
        addRow( this.speedLabel, this.followButton, this.followColorButton );
        this.deleteCell = addRow( this.deleteButton );

        refresh();

        // Add follow listener
        this.followButton.addListener( new ClickListener( ) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The handler flips the checked state itself and then reports the new state, so a
                // click while checked reports false.
                followButton.setChecked( !followButton.isChecked() );

                if( listener != null ) {
                    listener.onFollow( followButton.isChecked() );
                }
            }
        });

        // Add follow color listener
        this.followColorButton.addListener( new ClickListener( ) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                followColorButton.setChecked( !followColorButton.isChecked() );

                if( listener != null ) {
                    listener.onFollowColor( followColorButton.isChecked() );
                }
            }
        });

        // Add delete listener
        this.deleteButton.addListener( new ClickListener( ) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( listener != null ) {
                    listener.onDelete();
                }
            }
        });
    }

    @Override
    public void act(float delta) {
        // The internal speed is converted by GameMath, rounded to a whole number and followed by a
        // space and the localized unit string.
        if( GameSettings.getInstance().getKmh() ) {
            this.speedLabel.setText(
                    Math.round( GameMath.internalToKmh( this.vehicle.getSpeed() ) )
                            + " "
                            + Strings.get("aa_kmh")
            );
        } else {
            this.speedLabel.setText(
                    Math.round( GameMath.internalToMph( this.vehicle.getSpeed() ) )
                            + " "
                            + Strings.get("aa_mph")
            );
        }

        super.act(delta);
    }

    /**
     * onFollow and onFollowColor receive the state after the toggle; onDelete takes no argument.
     */
    public interface FollowCallback {
        void onFollow(boolean isFollowing);

        void onDelete();

        void onFollowColor(boolean isFollowingColor);
    }
}
