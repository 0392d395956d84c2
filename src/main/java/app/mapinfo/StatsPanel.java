/*
 * Shows three buttons in a row, each under a centered number label: a decrement arrow, an
 * increment arrow and a toggle. Clicks play a plop or unplop sound and go to a StatsListener, but
 * only when a listener is set and the button is enabled. The widgets serve two uses. setFromInfo
 * fills them with a remote map's votes and favorites, and setRange reuses the arrow labels for a
 * version count and its maximum.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.audio.CooldownSound;
import app.audio.SoundManager;
import app.map.RemoteMapEntry;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;
import app.ui.TextureButton;

public class StatsPanel extends ReactiveTable
{
    private final FittingLabel topLabel;
    private final FittingLabel bottomLabel;
    private final FittingLabel countLabel;
    private final TextureButton decrementButton;
    private final TextureButton incrementButton;
    private final TextureButton toggleButton;
    private StatsPanel.StatsListener listener;

    /**
     * Buttons are placed by absolute coordinates: the increment button is centered, the decrement
     * button sits 100 px to its left and the toggle 100 px to its right, all at y = -8. With a
     * width of 420 that gives x = 180, 80 and 280. Each 80 px label is centered over its button at
     * the top of the 64 px height; for example, the top label is at 80 + 30 - 40 = 70.
     */
    public StatsPanel(final float width )
    {
        topLabel = new FittingLabel( "0000" , GameAssets.getInstance().labelSmall);
        topLabel.setWidth( 80 );
        topLabel.setTargetWidth( 80 );
        topLabel.setAlignment( Align.center );

        addActor(topLabel);

        bottomLabel = new FittingLabel( "0000" , GameAssets.getInstance().labelSmall);
        bottomLabel.setWidth( 80 );
        bottomLabel.setTargetWidth( 80 );
        bottomLabel.setAlignment( Align.center );

        addActor(bottomLabel);

        countLabel = new FittingLabel( "0000" , GameAssets.getInstance().labelSmall);
        countLabel.setWidth( 80 );
        countLabel.setTargetWidth( 80 );
        countLabel.setAlignment( Align.center );
        addActor(countLabel);

        decrementButton = new TextureButton(
                GameAssets.getInstance().decrementIdle,
                GameAssets.getInstance().decrementActive,
                GameAssets.getInstance().decrementActive,
                0, -2 );

        decrementButton.setSize( 60, 60 );
        // triggerArrow plays the panel's own sound, so the button's click sound stays off.
        decrementButton.setSoundEnabled(false);
        decrementButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null && decrementButton.isEnabled() )
                {
                    triggerArrow( decrementButton );
                    listener.onArrow( true );
                }
            }
        } );
        addActor(decrementButton);

        incrementButton = new TextureButton( GameAssets.getInstance().incrementIdle, GameAssets.getInstance().incrementActive, GameAssets.getInstance().incrementActive, 0, 2 );
        incrementButton.setSize( 60, 60 );
        incrementButton.setSoundEnabled(false);
        incrementButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null && incrementButton.isEnabled() )
                {
                    triggerArrow( incrementButton );
                    listener.onArrow( false );
                }
            }
        } );
        addActor(incrementButton);

        toggleButton = new TextureButton( GameAssets.getInstance().toggleIdle, GameAssets.getInstance().toggleActive, GameAssets.getInstance().toggleActive );
        toggleButton.setSize( 60, 60 );
        toggleButton.setSoundEnabled(false);
        toggleButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null && toggleButton.isEnabled() )
                {
                    triggerArrow( toggleButton );
                    // Sends the inverse of the checked state read at click time as the requested
                    // new state.
                    listener.onToggle( !toggleButton.isChecked() );
                }
            }
        } );
        addActor( toggleButton);

        setHeight( 64 );
        setWidth( width );

        incrementButton.setPosition( (getWidth() - incrementButton.getWidth())/2, -8);
        decrementButton.setPosition( incrementButton.getX() - 100, incrementButton.getY() );
        toggleButton.setPosition( incrementButton.getX() + 100, incrementButton.getY() );

        topLabel.setPosition( decrementButton.getX() + decrementButton.getWidth()/2- topLabel.getWidth()/2,  getHeight() - topLabel.getHeight() );
        bottomLabel.setPosition( incrementButton.getX() + incrementButton.getWidth()/2 - bottomLabel.getWidth()/2,  getHeight() - bottomLabel.getHeight() );
        countLabel.setPosition( toggleButton.getX() + toggleButton.getWidth()/2 - countLabel.getWidth()/2,  getHeight() - countLabel.getHeight() );
    }

    /**
     * Picks the unplop sound when the button is already checked and plop otherwise, so clicking a
     * checked button sounds different from clicking an unchecked one.
     */
    private void triggerArrow( final TextureButton button )
    {
        final SoundManager instance;
        final CooldownSound sound;

        if( button.isChecked() )
        {
            instance = SoundManager.getInstance();
            sound = SoundManager.unplop;
        }
        else
        {
            instance = SoundManager.getInstance();
            sound = SoundManager.plop;
        }

        instance.playDefaultEffect(sound );
    }

    /**
     * Updates only the favorite count and the toggle state, leaving the vote labels and arrows
     * unchanged.
     */
    public void setStatus( final boolean toggled, final int count )
    {
        countLabel.setText( String.valueOf( count ) );
        toggleButton.setChecked( toggled );
    }

    /**
     * A negative vote state checks the increment button, a positive one checks the decrement
     * button, and 0 leaves both unchecked. Up votes go to the label above the decrement button and
     * down votes to the label above the increment button.
     */
    public void setFromInfo( final RemoteMapEntry info )
    {
        incrementButton.setChecked(info.getVoteState() < 0     );
        decrementButton.setChecked(info.getVoteState() > 0 );
        toggleButton.setChecked(info.isFavorite()  );
        countLabel.setText( String.valueOf( info.getDisplayFavorites() ) );

        topLabel.setText( String.valueOf( info.getDisplayVotesUp() ) );
        bottomLabel.setText( String.valueOf( info.getDisplayVotesDown() ) );
    }

    /**
     * When positive is true the decrement button is checked and the increment button is not, and
     * the reverse when it is false. The count goes above the decrement button and max above the
     * increment button.
     */
    public void setRange( final boolean positive,  final int count, final int max )
    {
        topLabel.setText( String.valueOf( count ) );
        bottomLabel.setText( String.valueOf( max ) );

        incrementButton.setChecked(!positive);
        decrementButton.setChecked(positive);
    }

    public void setToggleEnabled( final boolean enabled )
    {
        toggleButton.setEnabled(enabled);
    }

    /**
     * Null is allowed; clicks are then ignored and play no sound.
     */
    public void setListener( final StatsListener listener )
    {
        this.listener = listener;
    }

    public void setEditable( final boolean enabled )
    {
        incrementButton.setEnabled( enabled );
        decrementButton.setEnabled( enabled );
    }

    /**
     * Callback for the three buttons; onArrow gets true for the decrement button and false for the
     * increment button.
     */
    public interface StatsListener
    {
        void onArrow( boolean decrementButton );
        void onToggle( boolean active );
    }
}
