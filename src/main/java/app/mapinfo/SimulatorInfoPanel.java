/*
 * Supplies the single mode row for the map panel: one play button that asks the listener to start
 * the map in simulator mode.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.traffic.GameMode;
import norverix.Strings;
import ui.panel.LabelButton;

public class SimulatorInfoPanel extends MapInfoPanel
{
    private LabelButton playButton;

    @Override
    protected void addModeButtons()
    {
        // This runs during the base constructor, so playButton has no initializer that would reset
        // it afterwards.
        playButton = createIconButton( GameAssets.getInstance().playIcon, Strings.get( "mm_play" ), true, false );
        playButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onPlay( GameMode.SIMULATOR );
                }
            }
        }  );

        addRow(playButton);
    }
}
