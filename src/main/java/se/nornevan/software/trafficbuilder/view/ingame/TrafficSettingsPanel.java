/*
 * A list panel for general traffic settings: driving side, random events, background tint and a 0
 * to 2 slider stored as the render scale. The driving side, events and background choices open as
 * popups through one shared PopupController, which the panel resizes in onUpdate and closes in
 * onReady. setGame copies the settings into every widget, and the change listeners then write user
 * edits back. Only a driving-side change notifies the SettingsListener. Random events are kept as
 * enabled flags on the static TrafficSettings.ICONS array rather than on the game object.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.game.GameMath;
import app.map.TrafficSettings;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.selection.IconItem;
import app.ui2.ValueSlider;
import app.widget.CustomScale;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadHatching;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class TrafficSettingsPanel extends ListPanel {

    /**
     * Passed to all three selection groups as their opener, so they share one popup handler.
     */
    private final PopupController touchHandler;
    private final LabelButton directionButton;
    private final SelectionGroup directionGroup;
    private final LabelButton randomEventsButton;
    private final SelectionGroup randomEventsGroup;
    private final SelectionGroup backgroundSelector;
    private final ValueSlider rainProbSlider;

    private TrafficSettings game;
    private SettingsListener listener;

    /**
     * Unlike the listeners below, this method uses game without a null check, so it needs a
     * non-null argument.
     */
    public void setGame(TrafficSettings game) {
        this.game = game;

        // Update button...
        directionGroup.getSelection().setSelectedById( 1, game.isRightHandTraffic() );
        // Id 1 is right-hand and id 0 left-hand traffic, so exactly one of them is selected; with
        // right-hand traffic, item 1 is selected and the button takes rightHandIcon from it.
        directionGroup.getSelection().setSelectedById( 0, !game.isRightHandTraffic() );
        directionButton.setTexture( ((LabelItem) directionGroup.getSelection().getSelectedItem()).getIcon() );

        // Update background group...
        backgroundSelector.getSelection().setSelected( game.getTint(), true );

        // Update random events group
        for(TrafficSettings.TextureIcon icon : TrafficSettings.ICONS ) {
            // Flags come from the static ICONS array, so this shows whatever state those shared
            // icons hold.
            randomEventsGroup.getSelection().setSelectedById( icon.getId(), icon.isEnabled() );
        }

        // Update rain probability slider
        this.rainProbSlider.setValue( game.getRenderScale() );
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float tx, float ty, float touchableWidth) {
        centerInParent(tx, ty, touchableWidth);
        // The popup is resized together with the panel so an open popup stays aligned with its
        // group.
        this.touchHandler.resize(tx, ty, touchableWidth);
    }

    @Override
    public void onReady() {
        super.onReady();
        // Passing null closes any popup still open when the panel becomes ready.
        this.touchHandler.close(null);
    }

    public TrafficSettingsPanel() {
        this.touchHandler = new PopupController( this );

        // Create direction button
        this.directionButton = ListPanel.createIconButton(GameAssets.getInstance().trafficDirIcon, Strings.get("im_traffic_dir"), true, false);
        this.directionButton.setWidth( getWidth() );

        this.directionGroup = new SelectionGroup( this.directionButton, 300f );
        this.directionGroup.setOpener(this.touchHandler);
        final LabelItem[] directionItems = new LabelItem[] {
                new LabelItem( 1, GameAssets.getInstance().rightHandIcon, null ),
                new LabelItem( 0, GameAssets.getInstance().leftHandIcon, null ),
        };
        for(int i = 0; i < directionItems.length; ++i ) {
            // Each driving-side icon item is 46 by 46.
            directionItems[i].setSize( 46f, 46f );
        }
        this.directionGroup.setSelection( new SelectionManager( directionItems, 0 ) );
        // Single select, so choosing one side deselects the other.
        this.directionGroup.getSelection().setSingleSelect( true );
        this.directionGroup.getSelection().setEnabled( true );
        this.directionGroup.setChangeListener( new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean isSelected) {
                onItemChanged( (LabelItem) item, isSelected );
            }

            public void onItemChanged(LabelItem item, boolean isSelected) {
                if( game != null ) {
                    // Update value
                    game.setRightHandTraffic( item.getId() == 1 );
                    directionButton.setTexture( ((LabelItem) directionGroup.getSelection().getSelectedItem()).getIcon() );

                    if( listener != null ) {
                        listener.onChanged();
                    }
                }
            }
        });

        // Create random events button
        this.randomEventsButton = ListPanel.createIconButton(GameAssets.getInstance().randomEventsIcon, Strings.get("im_random_events"), true, false);
        this.randomEventsButton.setWidth( getWidth() );

        this.randomEventsGroup = new SelectionGroup( this.randomEventsButton, 200f );
        this.randomEventsGroup.setOpener(this.touchHandler);
        // One item per ICONS entry with the same id and texture, so the listener can map an item
        // back to its icon with findByIdArray.
        final LabelItem[] randomEventsItems = new LabelItem[ TrafficSettings.ICONS.length ];
        for(int i = 0; i < randomEventsItems.length; ++i ) {
            TrafficSettings.TextureIcon icon = TrafficSettings.ICONS[ i ];
            randomEventsItems[i] = new LabelItem( icon.getId(), icon.getTexture(), null );
            randomEventsItems[i].setSize( 46f, 46f );
        }

        this.randomEventsGroup.setSelection( new SelectionManager( randomEventsItems, -1 ) );
        // Multi select, so each event toggles on its own.
        this.randomEventsGroup.getSelection().setSingleSelect( false );
        this.randomEventsGroup.getSelection().setEnabled( false );
        this.randomEventsGroup.setChangeListener( new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean isSelected) {
                onItemChanged( (LabelItem) item, isSelected );
            }

            public void onItemChanged(LabelItem item, boolean isSelected) {
                // An id with no matching icon is ignored; this listener does not check game and
                // does not notify the SettingsListener.
                TrafficSettings.TextureIcon icon = (TrafficSettings.TextureIcon) GameMath.findByIdArray(TrafficSettings.ICONS, item.getId() );
                if( icon != null ) {
                    icon.setEnabled( isSelected );
                }
            }
        });

        // Create background selector panel
        this.backgroundSelector = ListPanel.createItemGroupWidth(
                Strings.get("im_background"),
                200,
                this.touchHandler,
                RoadHatching.colorPresets,
                (int) getWidth() );
        this.backgroundSelector.setChangeListener( new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean isSelected) {
                onItemChanged( (IconItem) item, isSelected );
            }

            public void onItemChanged(IconItem item, boolean isSelected) {
                if( game != null ) {
                    game.setTint( (RoadHatching.WrappedColor) item.getItem() );
                }
            }
        });

        // Create rain probability panel...
        this.rainProbSlider = new ValueSlider( (int)(getWidth()-10f), new CustomScale( 0f, 2f, 0.01f, Strings.get("im_rainProb") ) {
            @Override
            public String format(float value) {
                return "";
            }
        } );
        this.rainProbSlider.setListener( new ValueSlider.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                if( game != null ) {
                    game.setRenderScale( value );
                }
            }
        });

        // Add ordered elements...
        addHeader( Strings.get("im_general") );
        // Rows are added in display order; the direction and events groups sit next to each other
        // with no spacer between them.
        addActorRow( this.directionGroup );
        addActorRow( this.randomEventsGroup );

        addActorRow( this.backgroundSelector );
        addSpacer();
        addActorRow( this.rainProbSlider );
        addSpacer();

        // Layout is refreshed once, after all rows are added.
        refresh2();
    }

    public interface SettingsListener {

        void onChanged();

    }
}
