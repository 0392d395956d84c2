/*
 * Builds the in-game pause menu as a list panel with a header, a settings row and a three-button
 * row, centred in its parent on every update. Each button forwards its click to an optional
 * IngameMenuListener. updateButtons swaps the first slot of the lower row between exit and build,
 * depending on whether a simulation is running.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class IngameMenuPanel extends ListPanel {

    private final LabelButton exitButton;
    private final LabelButton continueButton;
    private final LabelButton restartButton;
    private final LabelButton buildButton;
    private final LabelButton settingsButton;
    /**
     * Row holding exit or build, then continue and restart; kept as a field so updateButtons can
     * replace its contents without rebuilding the panel.
     */
    private final FlowRow buttonGroup;
    /**
     * May be null; every click handler checks it, so clicks made before setListener are ignored.
     */
    private IngameMenuListener listener;

    /**
     * With simulation true the row shows build, continue, restart; with false it shows exit,
     * continue, restart, which is the same set the constructor starts with.
     */
    public void updateButtons( boolean simulation ) {
        buttonGroup.replaceActors( simulation ? buildButton : exitButton, continueButton, restartButton );
    }

    public void setListener( IngameMenuListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onUpdate( float parentWidth, float parentHeight, float worldY ) {
        centerInParent( parentWidth, parentHeight, worldY );
    }

    public IngameMenuPanel() {
        exitButton = createIconButton( GameAssets.getInstance().exitIcon, Strings.get( "im_exit" ), true, false );
        exitButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onExit();
                }
            }
        } );

        continueButton = createIconButton( GameAssets.getInstance().continueIcon, Strings.get( "im_continue" ), true, false );
        continueButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onContinue();
                }
            }
        } );

        restartButton = createIconButton( GameAssets.getInstance().restartIcon, Strings.get( "im_restart" ), true, false );
        restartButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onRestart();
                }
            }
        } );

        buildButton = createIconButton( GameAssets.getInstance().buildIcon, Strings.get( "im_build" ), true, false );
        buildButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onBuild();
                }
            }
        } );

        settingsButton = createIconButton( GameAssets.getInstance().settingsIcon, Strings.get( "mm_settings" ), true, false );
        settingsButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onSettings();
                }
            }
        } );

        // Rows appear in the order they are added: header, spacer, settings, the swappable button
        // group, spacer.
        addHeader( Strings.get( "im_options" ) );

        addSpacer();

        addRow( settingsButton );

        // The returned row is kept so later swaps touch only these three buttons and leave the
        // settings row alone.
        buttonGroup = addRow( exitButton, continueButton, restartButton );

        addSpacer();

        refresh2();
    }

    public interface IngameMenuListener {
        void onSettings();
        void onExit();
        void onBuild();
        void onContinue();
        void onRestart();
    }
}
