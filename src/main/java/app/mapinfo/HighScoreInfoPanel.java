/*
 * Adds three game-mode rows to the shared map panel, each a play button beside a large title,
 * followed by a high-score table and a line with the player's local best. The base constructor
 * calls addModeButtons, so every widget here is built during superclass construction. The fields
 * therefore carry no initializers, because an initializer would run afterwards and reset them to
 * null. setMapInfo fills the reach-goal title from the map's delay and sets the local-best line,
 * and setScoreInfo loads the top scores and the user's own scores into the table.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.traffic.GameMode;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;

import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

public class HighScoreInfoPanel extends MapInfoPanel
{
    private HighscoreTable scoreView;
    private FlowRow scoreRow;

    private Label reachGoalLabel;
    private Label localHighLabel;

    private FlowRow localHighRow;

    private LabelButton highScoreButton;
    private LabelButton unlimitedButton;
    private LabelButton reachGoalButton;

    /**
     * Places a button and its label by absolute coordinates in a 75 px high row that spans the
     * panel width. For right-to-left text the button sits at the right edge with a 10 px margin,
     * and the label stops 20 px short of it. Otherwise the button is at x = 10 and the label
     * starts at x = 80. The vertical offset always uses reachGoalButton's height, so that button
     * must exist before the first call.
     */
    private void layoutRow( final Table table, final LabelButton modeButton, final Label modeLabel )
    {
        table.setLayoutEnabled( false );
        table.setSize(getWidth(), 75);
        table.addActor(modeButton );
        table.addActor(modeLabel );
        GameMath.alignLabel(modeLabel);
        modeLabel.setText(modeLabel.getText());
        if( Strings.isRtl())
        {
            modeLabel.setPosition( 10, 34 );
            modeButton.setPosition( getWidth() - modeButton.getWidth() - 10, ( table.getHeight() - reachGoalButton .getHeight() )/2 );
            modeLabel.setWidth( modeButton.getX() - 20 );
        }
        else
        {
            modeLabel.setPosition( 10 + 70, 34 );
            modeButton.setPosition( 10, ( table.getHeight() - reachGoalButton .getHeight() )/2 );
        }
    }

    @Override
    public void setMapInfo( final Vehicle mapInfo, final User currentUser )
    {
        super.setMapInfo( mapInfo, currentUser );
        // The localized pattern takes the delay as its argument and replaces the generic
        // reach-goal title set in addModeButtons.
        reachGoalLabel.setText( String.format(Strings.locale(), Strings.get( "gm_reachgoal_sp" ), mapInfo.getDelay() ) );

        // Only VehicleInstance maps have a computed local peak; for other maps the row is hidden
        // and the label keeps its previous text.
        localHighRow.setEnabled( mapInfo instanceof VehicleInstance );
        if( mapInfo instanceof VehicleInstance )
        {
            final int value = ((VehicleInstance) mapInfo).computePeakLength();
            localHighLabel.setText( String.format( Strings.locale(), Strings.get( "gm_local_high" ), value ) );
        }
    }

    @Override
    public void setScoreInfo( final MapScoreInfo scoreInfo )
    {
        super.setScoreInfo( scoreInfo );

        // The table gets the top list and the user's own entries, then is re-inserted into its
        // row.
        this.scoreView.setHighscores( scoreInfo.getTop(), scoreInfo.getMine() );
        scoreRow.replaceActors( this.scoreView );
    }

    @Override
    protected void addModeButtons()
    {
        highScoreButton = createIconButton( GameAssets.getInstance().playIcon, Strings.get( "mm_play" ), true, false );
        highScoreButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onPlay( GameMode.HIGH_SCORE );
                }
            }
        }  );

        unlimitedButton = createIconButton( GameAssets.getInstance().playIcon, Strings.get( "mm_play" ), true, false );
        unlimitedButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onPlay( GameMode.UNLIMITED  );
                }
            }
        }  );

        reachGoalButton = createIconButton( GameAssets.getInstance().playIcon, Strings.get( "mm_play" ), true, false );
        reachGoalButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onPlay( GameMode.REACH_GOAL  );
                }
            }
        }  );

        // The table is 40 px narrower than the panel, like the note and comment boxes, and its
        // width also sizes the local-best label.
        scoreView = new HighscoreTable(10, getWidth() - 40, true )  ;

        final Table reachGoalPane = new Table();

        reachGoalLabel = new Label( Strings.get( "gm_reachgoal" ), GameAssets.getInstance().labelLarge  );
        layoutRow( reachGoalPane, reachGoalButton, reachGoalLabel );

        final Table unlimitedPane = new Table();

        final Label unlimitedLabel = new Label( Strings.get( "gm_unlimited" ), GameAssets.getInstance().labelLarge );
        layoutRow( unlimitedPane, unlimitedButton, unlimitedLabel );

        final Table highScorePane = new Table();

        final Label highScoreLabel = new Label( Strings.get( "gm_highscore" ), GameAssets.getInstance().labelLarge );
        layoutRow( highScorePane, highScoreButton, highScoreLabel );

        localHighLabel = new Label( "NA", GameAssets.getInstance().labelSmall );
        localHighLabel.setSize( scoreView.getWidth(), 30 );
        GameMath.alignLabel( localHighLabel );

        // Separators divide the reach-goal, unlimited and high-score rows; the score table and the
        // local-best line follow the last mode row.
        addRow(reachGoalPane);
        createSeparator();
        addActorRow(unlimitedPane );
        createSeparator();
        addRow( highScorePane);

        scoreRow = addActorRow( scoreView );
        localHighRow = addActorRow( localHighLabel);
    }
}
