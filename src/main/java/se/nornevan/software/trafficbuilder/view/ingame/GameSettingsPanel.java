/*
 * A list panel that edits a TrafficSettings object through a mode slider, a label with the mode's
 * name, a target-score slider and start-time and play-time sliders. setGame loads the settings'
 * current values into the sliders, then updateFromGame refreshes the label and shows the score and
 * play-time rows only for GameMode2.WORLD. Each slider's listener rounds its value and writes it
 * back into the settings, and does nothing while no settings object is set. onUpdate records the
 * last layout position so updateFromGame can recenter the panel after rows are switched on or off.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.map.TrafficSettings;
import app.assets.GameAssets;
import app.traffic.GameMode2;
import app.ui2.ValueSlider;
import app.widget.EnumScale;
import app.widget.IntScale;
import app.widget.Slider;
import app.widget.TimeScale;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelSection;
import ui.panel.ListPanel;
import ui.panel.SpacerSection;

public class GameSettingsPanel extends ListPanel {

    /**
     * Position and touchable width from the last onUpdate; they stay 0 until the first onUpdate,
     * so a recentering before that uses zeros.
     */
    private float lastX, lastY, lastW;
    private final Slider densitySlider;
    private final Slider scoreSlider;
    private final ValueSlider startTimeSlider;
    private final ValueSlider playTimeSlider;

    private final LabelSection naLabel;
    private final FlowRow scoreRow;
    private final SpacerSection scoreSpacer;
    private final FlowRow playTimeRow;
    private final SpacerSection playTimeSpacer;
    private TrafficSettings game;

    public void setGame(TrafficSettings game) {
        this.game = game;

        // Passing null only clears the reference; the widgets keep showing the previous values.
        if(game != null) {
            densitySlider.setValueNoCallback( game.getRegion().getDensity() );
            // setValueNoCallback keeps these two sliders' listeners from writing the loaded values
            // straight back; a time limit of 12.6, for example, shows as 13.
            scoreSlider.setValueNoCallback( Math.round( this.game.getTimeLimit() ) );

            startTimeSlider.setValue( Math.round( this.game.getStartTime() ) );
            playTimeSlider.setValue( Math.round( this.game.getPassTime() ) );

            // Runs after the sliders are loaded so the label and row visibility match the region
            // just set.
            updateFromGame();
        }
    }

    private void updateFromGame() {
        if(game != null ) {
            final GameMode2 gm = game.getRegion();
            naLabel.setText( gm.getName() );

            // The score and play time rows, with their spacers, are enabled only for
            // GameMode2.WORLD.
            scoreRow.setEnabled( gm == GameMode2.WORLD );
            scoreSpacer.setEnabled( gm == GameMode2.WORLD );

            playTimeRow.setEnabled( gm == GameMode2.WORLD );
            playTimeSpacer.setEnabled( gm == GameMode2.WORLD );

            // Switching rows on or off changes the panel's content, so it is recentered with the
            // values saved by the last onUpdate.
            centerInParent( this.lastX, this.lastY, this.lastW );
        }
    }

    @Override
    public void onUpdate(float tx, float ty, float touchableWidth) {
        super.onUpdate(tx, ty, touchableWidth);
        centerInParent( tx, ty, touchableWidth);

        // Saved so a later updateFromGame, which runs outside the layout pass, can center against
        // the same target.
        this.lastX = tx;
        this.lastY = ty;
        this.lastW = touchableWidth;
    }

    public GameSettingsPanel() {
        // The slider value is rounded to an index for setRegionByIndex, and updateFromGame then
        // makes the label and the WORLD-only rows follow the new choice.
        this.densitySlider = new Slider( 50,50, 190, new EnumScale() );
        this.densitySlider.setListener( new Slider.ValueListener() {
            @Override
            public void onChanged(float value) {
                if( game != null ) {
                    game.setRegionByIndex( Math.round(value) );

                    updateFromGame();
                }
            }
        });
        this.densitySlider.setNaLabel( Strings.get("gm_selectgamemode" ) );

        // Range 1 to Integer.MAX_VALUE in steps of 1; the listener rounds the value and stores it
        // with setTimeLimit.
        this.scoreSlider = new Slider( 50,50, 190, new IntScale(1, Integer.MAX_VALUE, 1 ) );
        this.scoreSlider.setListener( new Slider.ValueListener() {
            @Override
            public void onChanged(float value) {
                if( game != null ) {
                    game.setTimeLimit( Math.round( value ) );
                }
            }
        });
        this.scoreSlider.setNaLabel( Strings.get("gm_targetscore" ) );

        // Width is taken from getWidth() at construction, before any rows are added, less 10.
        this.startTimeSlider = new ValueSlider( (int)getWidth()-10, new TimeScale() );
        this.startTimeSlider.setListener( new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                if( game != null ) {
                    game.setStartTime( Math.round( value ) );
                }
            }
        });
        this.startTimeSlider.setCaption( Strings.get( "gm_starttime" ) );

        this.playTimeSlider = new ValueSlider( (int)getWidth()-10, new TimeScale() );
        this.playTimeSlider.setListener( new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                if( game != null ) {
                    game.setPassTime( Math.round( value ) );
                }
            }
        });
        this.playTimeSlider.setCaption( Strings.get( "gm_playtime" ) );

        // Rows are added in display order; the kept references to the score and play-time rows and
        // their spacers are what updateFromGame toggles.
        addHeader( Strings.get("gm_selectgamemode") );
        addSpacer();
        addActorRow( this.densitySlider );
        addSpacer();
        this.naLabel = addLabel( "NA", GameAssets.getInstance().labelSmall );
        addSpacer();

        this.scoreRow = addActorRow( this.scoreSlider );
        this.scoreSpacer = addSpacer();

        addActorRow( this.startTimeSlider );
        addSpacer();

        this.playTimeRow = addActorRow( this.playTimeSlider );
        this.playTimeSpacer = addSpacer();

        // Layout is refreshed once, after every row exists.
        refresh();
    }
}
