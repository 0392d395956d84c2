/*
 * Provides a right-aligned option panel for blueprint elements. It has an action popup (build or
 * filter), a type popup over the given elements, and a collapsible settings row that shows the
 * chosen type's view. Choices go out through a BlueprintListener: picking an action reports its
 * index and, in build mode, reports the current type again, and picking a type reports that type.
 * setSelectedElement looks up, or lazily creates, a cached ActorHolder for a type and swaps its
 * actors into the settings row.
 */
package se.nornevan.software.trafficbuilder.view.ingame.option;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.assets.GameAssets;
import app.dialog.ColorPickerPanel.ColorPickerCallback;
import app.traffic.TrafficModel;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.model.extra.ActorHolder;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import ui.panel.FlowRow;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import java.util.HashMap;
import java.util.Map;

public abstract class BlueprintOptionPanel extends ListPanel {
    private ExtraContext selectedElement;
    private ExtraContext[] elements;
    private BlueprintListener listener;

    private LabelButton typeButton;
    private SelectionGroup typeSelector;

    private ActorHolder currentView;
    /**
     * Per-type settings views keyed by ExtraContext, so switching back to a type reuses its
     * ActorHolder instead of creating a new one.
     */
    private final Map viewCache = new HashMap();
    /**
     * Lets setListener announce the first element only once, on the first non-null listener.
     */
    private boolean firstSelection = true;
    /**
     * 0 is build mode and 1 is filter mode, matching the action item ids; setSelectedElement shows
     * a settings view only when this is 0.
     */
    private int selectedIndex = 0;
    private final TrafficModel context;
    private PopupController selectionHandler;
    private PopupController hoverHandler;
    private final LabelButton actionButton;
    private final SelectionGroup actionSelector;
    private final Image icon;
    private final FlowRow selectorGroup;
    private final HeaderSection toggle;
    private final FlowRow iconGroup;

    public BlueprintOptionPanel( ExtraContext[ ] elements, String title, TrafficModel context ) {
        this.context = context;
        // Both controllers must exist before setElements runs, because setElements hands
        // selectionHandler to the type selector as its opener.
        this.selectionHandler = new PopupController( this );
        this.hoverHandler = new PopupController( this );

        setWidth( 200F );
        // Creates typeButton and typeSelector. selectorGroup is still null here, so setElements
        // skips its row replacement on this first call. An empty array fails because setElements
        // reads elements[0].
        setElements( elements );

        // Build the action selectGroup
        actionButton = createIconButton( GameAssets.getInstance().buildIcon, Strings.get( "blop_action" ), true, false );
        // Popup size depends on the number of elements, not actions: 300, or 400 once there are
        // more than 10 elements.
        actionSelector = new SelectionGroup( actionButton, elements.length > 10 ? 400F : 300F );
        actionSelector.setOpener( selectionHandler );

        LabelItem[ ] actions = new LabelItem[ ]{
                new LabelItem( 0, GameAssets.getInstance().buildIcon, Strings.get( "blop_build" ) ),
                new LabelItem( 1, GameAssets.getInstance().filterIcon, Strings.get( "blop_filter" ) ),
        };
        for ( int i = 0; i < actions.length; i++ ) {
            LabelItem action = actions[ i ];
            // Labels containing a line break get a height of 84 instead of 70; the width stays 70.
            action.setSize( 70F, action.getText().contains( "\n" ) ? 84F : 70F );
        }

        actionSelector.setSelection( new SelectionManager( actions, 0 ) );
        actionSelector.getSelection().setSingleSelect( true );
        actionSelector.getSelection().setEnabled( true );
        actionSelector.setChangeListener( new SelectionGroup.SelectionListener( ) {
            @Override
            public void onChanged( Object object, boolean multi ) {
                handleSelection( ( LabelItem ) object, multi );
            }

            public void handleSelection( LabelItem selection, boolean multi ) {

                // Without a listener the choice is not recorded, so selectedIndex stays unchanged;
                // the popup is still closed below.
                if ( listener != null ) {
                    selectedIndex = selection.getId();

                    if (!multi) {
                        // When the change is not a multi selection, the index falls back to the
                        // selector's default id instead of the clicked item's id.
                        selectedIndex = actionSelector.getSelection().getDefaultId();
                    }

                    listener.onSelectedIndexChanged( selectedIndex );
                    actionButton.setTexture( ( ( LabelItem ) actionSelector.getSelection().getSelectedItem() ).getRegion() );

                    if ( selectedIndex == 0 ) {

                        // Build mode
                        typeSelector.getSelection().setEnabled( true );
                        // Makes sure a type is selected before reporting it again, so going back
                        // into build mode announces the current type.
                        typeSelector.getSelection().ensureDefault();
                        listener.onElementSelected( ExtraContext.findById( typeSelector.getSelection().getSelectedId(), BlueprintOptionPanel.this.elements ) );
                    } else {
                        // Filter mode
                        typeSelector.getSelection().setEnabled( false );
                    }
                }
                selectionHandler.close( null );
            }
        } );
        actionSelector.getSelection().ensureDefault();

        icon = new Image( GameAssets.getInstance().toggleOnRegion );
        icon.setTouchable( Touchable.disabled );

        addHeader( title );
        // typeSelector comes from setElements above; later setElements calls replace the contents
        // of this row.
        selectorGroup = addRow( actionSelector, typeSelector );
        toggle = addHeader( Strings.get( "mop_settings" ), icon );

        iconGroup = addRow( );

        refresh2();

        // Clicking the settings header flips the row's enabled state and switches the toggle icon
        // to match.
        toggle.addBackgroundListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                iconGroup.setEnabled( !iconGroup.isEnabled() );
                updateIcon();
            }
        } );
    }

    private void updateIcon() {
        // The cast holds because an Image built from a TextureRegion wraps it in a
        // TextureRegionDrawable. The region is changed in place instead of replacing the drawable.
        TextureRegionDrawable d = ( TextureRegionDrawable ) icon.getDrawable();
        d.setRegion( iconGroup.isEnabled() ? GameAssets.getInstance().toggleOnRegion : GameAssets.getInstance().toggleOffRegion );
    }

    public interface BlueprintListener extends ColorPickerCallback {
        void onElementSelected( ExtraContext type );
        void onSelectedIndexChanged( int index );
    }

    /**
     * A null type resets the type button to the generic icon and disables the settings row. A
     * non-null type in build mode shows its settings view and returns early. In filter mode it
     * falls through and disables the toggle and the row.
     */
    public void setSelectedElement( ExtraContext type ) {

        selectedElement = type;

        boolean enabled = false;

        if ( type != null ) {
            typeSelector.getSelection().setSelectedById( type.getId(), true );
            typeButton.setTexture( type.getRegion() );
            if ( selectedIndex == 0 ) {
                currentView = ( ActorHolder ) viewCache.get( type );
                if ( currentView == null ) {
                    float prefWidth = getWidth();
                    // Built at the panel's current width, which is 200 after the constructor, and
                    // given both popup controllers and the listener.
                    currentView = type.createHolder( ( int ) prefWidth, selectionHandler, hoverHandler, listener );
                    viewCache.put( type, currentView );
                }

                if ( currentView != null ) {
                    // Attaches the type's template from RenderCache; refreshElement later attaches
                    // a concrete element to the same cached view.
                    currentView.attach( RenderCache.getInstance().getTemplate( type ), context );
                    iconGroup.replaceActors( currentView.getActors() );
                }

                // The toggle and the row are enabled only when a view exists, and the icon is then
                // synced to the row's state.
                toggle.setEnabled( currentView != null );
                enabled = currentView != null;
                iconGroup.setEnabled( enabled );
                updateIcon();

                return;
            }

        } else {
            typeButton.setTexture( GameAssets.getInstance().typeIcon );
        }

        toggle.setEnabled( false );
        iconGroup.setEnabled( enabled );
    }

    /**
     * Can be called again after construction. It builds a new type button and selector and, once
     * selectorGroup exists, swaps them into the row next to the action selector. The new selector
     * starts on elements[0].
     */
    public void setElements( ExtraContext[ ] elements ) {
        this.elements = elements;

        typeButton = createIconButton( GameAssets.getInstance().typeIcon, Strings.get( "blop_type" ), true, false );
        typeSelector = new SelectionGroup( typeButton, elements.length > 10 ? 400F : 300F );
        typeSelector.setOpener( selectionHandler );

        LabelItem[ ] types = new LabelItem[ elements.length ];
        for ( int i = 0; i < types.length; i++ ) {
            ExtraContext type = elements[ i ];
            types[ i ] = new LabelItem( type.getId(), type.getRegion(), type.getTitle() );
        }

        for ( int i = 0; i < types.length; i++ ) {
            LabelItem type = types[ i ];
            type.setSize( 90F, type.getText().contains( "\n" ) ? 84F : 70F );
        }

        typeSelector.setSelection( new SelectionManager( types, elements[ 0 ].getId() ) );
        typeSelector.getSelection().setSingleSelect( true );
        typeSelector.getSelection().setEnabled( true );
        typeSelector.setChangeListener( new SelectionGroup.SelectionListener( ) {
            @Override
            public void onChanged( Object object, boolean multi ) {
                handleSelection( ( LabelItem ) object, multi );
            }

            public void handleSelection( LabelItem selection, boolean multi ) {
                if ( listener != null ) {
                   // Looks up the selected id in the current elements field, so after a later
                   // setElements the replaced array is the one searched.
                   listener.onElementSelected( ExtraContext.findById( typeSelector.getSelection().getSelectedId(), BlueprintOptionPanel.this.elements ) );
                }
                selectionHandler.close( null );
            }
        } );

        if ( selectorGroup != null ) {
            selectorGroup.replaceActors( actionSelector, typeSelector );
        }
    }

    public void refreshElement( TrafficElement element ) {
        // Compares by reference: only an element whose type is the exact selected ExtraContext
        // updates the visible view; other elements are ignored.
        if ( currentView != null && selectedElement == element.getType() ) {
            currentView.attach( element, context );
        }
    }

    @Override
    public void onUpdate( float parentWidth, float parentHeight, float worldY ) {
        alignRight( parentWidth, parentHeight, worldY );
        selectionHandler.resize( parentWidth, parentHeight, worldY );
        hoverHandler.resize( parentWidth, parentHeight, worldY );
    }

    public void setListener( BlueprintListener listener ) {
        this.listener = listener;
        // Only the first non-null listener triggers the initial report of elements[0]; later calls
        // just replace the listener.
        if ( listener != null && firstSelection) {
            this.firstSelection = false;

            listener.onElementSelected( elements[ 0 ] );
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Closes any popup left open, and enables the toggle again even if setSelectedElement had
        // disabled it.
        selectionHandler.close( null );
        hoverHandler.close( null );
        toggle.setEnabled( true );
    }
}
