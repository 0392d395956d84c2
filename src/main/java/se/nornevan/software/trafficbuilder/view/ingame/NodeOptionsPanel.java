/*
 * Builds a narrow option panel for a selected node, with one row of icon buttons that is rebuilt
 * on demand. The constructor creates all five buttons but places only stop in the row.
 * updateButtons later refills the row from a reused actor list, adding the priority and
 * traffic-scale buttons only when asked. Each click goes to an optional NodeOptionsListener, and
 * the getters expose the buttons so callers can change their state directly.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import app.ui.SelectableButton;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class NodeOptionsPanel extends ListPanel {
    private NodeOptionsListener listener;
    /**
     * Reused buffer for the row's contents; createArray is overridden so that toCachedArray yields
     * a real Actor[] and the cast in updateButtons holds.
     */
    private final CachedArrayList actorList = new CachedArrayList() {
        @Override
        protected Actor[] createArray( int size ) {
            return new Actor[ size ];
        }
    };

    private final LabelButton stopButton;
    private final LabelButton infoButton;
    private final LabelButton trafficScaleButton;
    private final LabelButton priorityButton;
    private final LabelButton patienceButton;
    private final Actor separator;
    private final FlowRow buttonGroup;

    /**
     * Clears and refills the list on each call, so the order is fixed: priority, traffic scale,
     * info, stop, patience. For example, updateButtons(false, true) gives priority, info, stop,
     * patience. Info, stop and patience are always present.
     */
    public void updateButtons( boolean trafficScale, boolean priority ) {
        actorList.clear();
        if ( priority ) {
            actorList.add( priorityButton );
        }

        if ( trafficScale ) {
            actorList.add( trafficScaleButton );
        }

        actorList.add( infoButton );
        actorList.add( stopButton );

        actorList.add( patienceButton );

        buttonGroup.replaceActors( ( Actor[ ] ) actorList.toCachedArray() );
    }

    /**
     * Returned as SelectableButton although the field is a LabelButton, so callers see only the
     * selectable type of the same button object.
     */
    public SelectableButton getPriorityButton() {
        return priorityButton;
    }

    public SelectableButton getInfoButton() {
        return infoButton;
    }

    public LabelButton getPatienceButton() {
        return patienceButton;
    }

    public SelectableButton getStopButton() {
        return stopButton;
    }

    public LabelButton getTrafficScaleButton() {
        return trafficScaleButton;
    }

    public void setListener( NodeOptionsListener optionListener ) {
        this.listener = optionListener;
    }

    public NodeOptionsPanel() {

        // Width is set first because the separator below sizes itself from getWidth(), which gives
        // it 70 by 2.
        setWidth( 80F );

        stopButton = createIconButton( GameAssets.getInstance().stopIcon, Strings.get( "np_stop" ), true, false );

        stopButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                // The listener may be null until setListener is called; clicks before then do
                // nothing.
                if ( listener != null ) {
                    listener.onStop();
                }
            }
        } );

        infoButton = createIconButton( GameAssets.getInstance().infoIcon, Strings.get( "mop_info" ), true, false );

        infoButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onInfo();
                }
            }
        } );

        trafficScaleButton = createIconButton( GameAssets.getInstance().flashRegion, Strings.get( "gm_trafficscale" ), true, false );

        trafficScaleButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onTrafficScale();
                }
            }
        } );

        priorityButton = createIconButton( GameAssets.getInstance().priorityIcon, Strings.get( "np_priority" ), true, false );

        priorityButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onPriority();
                }
            }
        } );

        patienceButton = createIconButton( GameAssets.getInstance().patienceIcon, Strings.get( "mop_patience" ), true, false );

        patienceButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onPatience();
                }
            }
        } );

        separator = new Image( GameAssets.getInstance().knobRegion );
        separator.setSize( getWidth() - 10F, 2F );
        separator.setColor( 1F, 1F, 1F, 0.5F );

        // Only the stop button is placed at first; the other buttons appear once updateButtons has
        // been called.
        buttonGroup = addRow( stopButton );

        refresh2();
    }

    public interface NodeOptionsListener {
        void onTrafficScale();

        void onPriority();

        void onInfo();

        void onPatience();

        void onStop();
    }
}
