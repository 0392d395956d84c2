/*
 * Builds the property panel for one selected path node. The constructor creates a lamp-index
 * selector, a merge button, three signal-plan panels, yield and stop sign selectors with a
 * user-stop item, and two phase layout selectors, each wired to listeners that write straight into
 * the current node. setPathNode must run before any listener fires, since every listener
 * dereferences node; it chooses which widgets go into buttonRow from the node's runtime type and
 * its resolved segment, and loads their current values. updateState is the shared step that keeps
 * the node's yield, stop and light flags, the TrafficModel's light controllers, and the visibility
 * of the toggles and the phase row consistent with one another.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.cyrinor.TrafficLightPole;
import app.collect2.CachedArrayList;
import app.crossing.TrafficLightSegment;
import app.game.Catalog;
import app.game.GameMath;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.ui.signal.SignalLayouts;
import app.ui.signal.TrafficSignalActor;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.signals.ItemSelectionPanel;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;
import norverix.Strings;
import app.vehicle.LampPoleSignal;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.base.IndexedFlags;
import se.nornevan.software.trafficbuilder.model.pathing.base.LaneIcon;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * This panel displays options for selected nodes in a path.
 */
public class NodePropertiesPanel extends ListPanel
{
  /**
   * The node being edited; it is null until setPathNode runs, so every listener below assumes a
   * node has been shown first.
   */
  private PathNode node;
  /**
   * Passed to every selector as its opener, and resized and closed together with the panel in
   * onUpdate and onReady.
   */
  private PopupController inputProcessor; //!< Handles input events and popups
  /**
   * Receives edit and merge requests; both click listeners check it for null, so until setHandler
   * is called those clicks do nothing.
   */
  private NodeActionHandler handler;
  /**
   * Told to add or remove a light controller when the node's light state changes, and read for the
   * viewport region that decides whether the user stop item is enabled.
   */
  private final TrafficModel controller;

  /**
   * Holds only the widgets that apply to the current node, replaced as a whole at the end of
   * setPathNode.
   */
  private final FlowRow buttonRow;
  /**
   * Holds the two phase selectors while the node is light controlled and is emptied otherwise,
   * both done by updateState.
   */
  private final FlowRow phaseRow;

  /**
   * Scratch list reused by each setPathNode call; createArray makes toCachedArray produce an Actor
   * array, which is what lets the result be cast to Actor[] for replaceActors.
   */
  private final CachedArrayList actorList = new CachedArrayList()
  {
    @Override
    protected Actor[] createArray(int size)
    {
      return new Actor[size];
    }
  };


  private final LabelButton lampButton;
  private final SelectionGroup lampSelector;
  private final LabelButton mergeButton;
  private final ItemSelectionPanel primaryToggle;
  private final ItemSelectionPanel secondaryToggle;
  private final ItemSelectionPanel tertiaryToggle;
  /**
   * Opens yieldSelector and shows the chosen yield sign image, or the yield icon once yield is
   * switched off.
   */
  private final ItemSelectionPanel.ToggleImage yieldToggle;
  private final SelectionGroup yieldSelector;
  private final LabelItem userStopItem;
  /**
   * Opens stopSelector and shows the chosen stop sign image, or the stop icon once stop is
   * switched off.
   */
  private final ItemSelectionPanel.ToggleImage stopToggle;
  private final SelectionGroup stopSelector;

  // Phase layout options
  private LabelButton editPhasesButtonA;
  private SelectionGroup phaseSelectorA;
  private LabelButton editPhasesButtonB;
  private SelectionGroup phaseSelectorB;


  public NodePropertiesPanel(TrafficModel controller)
  {
    setWidth(200);
    inputProcessor = new PopupController( this );
    this.controller = controller;

    // The header button calls the handler's onEdit with the current node, not a close action.
    final Actor actor = createCloseButton();
    actor.addListener(new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        if ( handler != null )
        {
          handler.onEdit( node );
        }
      }
    });

    // Create the components
    lampButton = createIconButton( GameAssets.getInstance().blankSign, Strings.get( "np_lamp" ), true, false);
    // The lamp button both opens this 300-wide popup and displays the icon of the chosen lamp.
    lampSelector = new SelectionGroup( lampButton, 300 );
    lampSelector.setOpener( inputProcessor );

    // Populate traffic lamp selector
    LabelItem[] labelItems = new LabelItem[3];
    // Item ids 0 to 2 are the values written as the node's lamp index when chosen, and setPathNode
    // selects the item whose id equals that index.
    labelItems[0] = new LabelItem( 0, GameAssets.getInstance().lampIcon0, null );
    labelItems[1] = new LabelItem( 1, GameAssets.getInstance().lampIcon1, null );
    labelItems[2] = new LabelItem( 2, GameAssets.getInstance().lampIcon2, null );

    // Set the item sizes
    for ( int i = 0; i < 3; i++ )
    {
      labelItems[i].setSize( 46, 46 );
    }

    // Create a selection manager and use it
    lampSelector.setSelection( new SelectionManager( labelItems, -1 ) );
    lampSelector.getSelection().setSingleSelect( true );
    lampSelector.getSelection().setEnabled( false );
    lampSelector.setChangeListener( new SelectionGroup.SelectionListener()
    {
      @Override
      public void onChanged(Object item, boolean isSelected)
      {
        handleLampSelection( (LabelItem) item, isSelected);
      }

      // On select, writes the item id as the node's lamp index; on deselect, writes 3 and shows
      // the blank sign. The IndexedFlags cast relies on lampSelector being added to the row only
      // for IndexedFlags nodes.
      public void handleLampSelection( LabelItem item, boolean selected )
      {
        TextureRegion icon;
        LabelButton target;
        if ( selected )
        {
          ((IndexedFlags)node).setIndex( item.getId() );
          target = lampButton;
          // The icon is read from the selection manager's selected item, not from the item
          // argument.
          icon = ((LabelItem)lampSelector.getSelection().getSelectedItem()).getIcon();

        }
        else
        {
          ((IndexedFlags)node).setIndex( 3 ); // Special number for no light sign
          target = lampButton;
          icon = GameAssets.getInstance().blankSign;
        }

        target.setTexture( icon );
      }
    });

    // --- Create merge button
    mergeButton = createIconButton( GameAssets.getInstance().mergeIcon, Strings.get( "Merge nodes" ), true, false );
    // Forwards the current node to the handler's onMerge.
    mergeButton.addListener(new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        if ( handler != null )
        {
          handler.onMerge( node );
        }
      }
    });

    // --- Create signal selector
    final ItemSelectionPanel.SelectionHandler signalHandler = new ItemSelectionPanel.SelectionHandler()
    {
      @Override
      public void onCleared()
      {

        // Clearing the plan switches yield, stop and light control off together, which also
        // removes the node's light controller if it had one and empties the phase row.
        updateState( false, false, false );
      }

      @Override
      public void onToggled(boolean isToggled)
      {
        // Only changes whether the signal is drawn; the light-control flag is written back with
        // the value it already has.
        node.setSignalVisible( isToggled );
        node.setLightControlled( node.isLightControlled() );
      }

      @Override
      public void onSelected(CurbRenderer.RoadStyle type)
      {
        // Choosing a plan makes the node light controlled and clears yield and stop; updateState
        // registers it with the controller on that transition, then the plan is stored.
        updateState( false, false, true );
        node.setSignalPlan( type );
      }
    };

    // The three signal panels are built from different catalog lists but share one handler;
    // setPathNode adds at most one of them, picked by the node's type.
    primaryToggle = ItemSelectionPanel.create( Catalog.getInstance().roadLanes );
    primaryToggle.setOpener( inputProcessor );
    primaryToggle.setHandler( signalHandler );

    secondaryToggle = ItemSelectionPanel.create( Catalog.getInstance().bikeLanes );
    secondaryToggle.setOpener( inputProcessor );
    secondaryToggle.setHandler( signalHandler );

    tertiaryToggle = ItemSelectionPanel.create( Catalog.getInstance().trainLanes );
    tertiaryToggle.setOpener( inputProcessor );
    tertiaryToggle.setHandler( signalHandler );


    // --- Create yield selector
    yieldToggle = new ItemSelectionPanel.ToggleImage( GameAssets.getInstance().blankSign, Strings.get( "np_yield" ) );
    // Yield signs open in a 180-wide popup.
    yieldSelector = new SelectionGroup( yieldToggle, 180 );
    yieldSelector.setOpener( inputProcessor );

    // One item per Catalog paths entry, keyed by that entry's id, so that findByIdArray can map a
    // chosen item back to its LaneIcon.
    int itemCount = Catalog.getInstance().paths.length;
    labelItems = new LabelItem[itemCount];
    for ( int i = 0; i < itemCount; i++ )
    {
      labelItems[i] = new LabelItem( Catalog.getInstance().paths[ i ].getId(), Catalog.getInstance().paths[ i ].getImage(), null );
      labelItems[i].setSize( 46, 46 );
    }

    yieldSelector.setSelection( new SelectionManager( labelItems, Catalog.getInstance().paths[0].getId()  ) );
    yieldSelector.getSelection().setSingleSelect( true );
    yieldSelector.getSelection().setEnabled( false );
    yieldSelector.setChangeListener( new SelectionGroup.SelectionListener()
    {
      @Override
      public void onChanged(Object item, boolean isSelected)
      {
        handleYieldSelection( (LabelItem) item, isSelected);
      }

      public void handleYieldSelection( LabelItem item, boolean selected )
      {
        // Selecting makes the node paused (yield) and clears stop and light; deselecting clears
        // all three, and updateState then restores the yield icon and clears the yield selection.
        updateState( selected, false, false );

        if ( selected )
        {
          // The item id is looked up in the same paths array the items were built from.
          LaneIcon lane = (LaneIcon) GameMath.findByIdArray( Catalog.getInstance().paths, item.getId() );
          node.setYieldSignMode( lane );
          yieldToggle.setImage( lane.getImage() );
        }
      }
    });

    // --- Create the user stop button
    userStopItem = new LabelItem( -1, GameAssets.getInstance().stopIcon, Strings.get( "np_userStop" ) );
    userStopItem.addListener(new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // newState is the opposite of the current check, and the check is written explicitly
        // below.
        boolean newState = !userStopItem.isChecked();
        if ( newState )
        {
          // Turning on makes the node stop controlled and clears yield and light; turning off
          // skips updateState, so the stop sign stays and only the unsignalized flag and the check
          // are cleared.
          updateState( false, newState, false );

          // Select the first stop sign if none is selected
          if ( stopSelector.getSelection().getSelectedItem() == null )
          {
            LaneIcon defaultIcon = Catalog.getInstance().cyclePaths[ 0 ];
            stopSelector.getSelection().select( defaultIcon, true );
            node.setStopSignMode( defaultIcon );
            stopToggle.setImage( defaultIcon.getImage() );
          }
        }

        userStopItem.setChecked( newState );
        node.setUnsignalized( newState );
      }
    });


    // --- Create stop selector
    stopToggle = new ItemSelectionPanel.ToggleImage( GameAssets.getInstance().blankSign, Strings.get( "np_stop" ) );
    // Stop signs open in a 180-wide popup.
    stopSelector = new SelectionGroup( stopToggle, 180 );
    stopSelector.setOpener( inputProcessor );

    // Stop items mirror cyclePaths in the same way the yield items mirror paths.
    itemCount = Catalog.getInstance().cyclePaths.length;
    labelItems = new LabelItem[itemCount];
    for ( int i = 0; i < itemCount; i++ )
    {
      labelItems[i] = new LabelItem( Catalog.getInstance().cyclePaths[ i ].getId(), Catalog.getInstance().cyclePaths[ i ].getImage(), null );
      labelItems[i].setSize( 46, 46 );
    }

    stopSelector.setSelection( new SelectionManager( labelItems, Catalog.getInstance().cyclePaths[0].getId() ) );
    stopSelector.getSelection().setSingleSelect( true );
    stopSelector.getSelection().setEnabled( false );
    stopSelector.setChangeListener( new SelectionGroup.SelectionListener()
    {
      @Override
      public void onChanged(Object item, boolean isSelected)
      {
        handleStopSelection( (LabelItem) item, isSelected);
      }

      public void handleStopSelection( LabelItem item, boolean selected )
      {
        // Deselecting a stop sign calls updateState with stop off, which also clears the
        // unsignalized flag and unchecks the user stop item.
        updateState( false, selected, false );

        if ( selected )
        {
          LaneIcon lane = (LaneIcon) GameMath.findByIdArray( Catalog.getInstance().cyclePaths, item.getId() );
          node.setStopSignMode( lane );
          stopToggle.setImage( lane.getImage() );
        }
      }
    });


    // Place the user stop item in the same table as the stop selector
    userStopItem.setSize( stopSelector.getContent().getWidth(), 80 );
    // The item is stacked on top of the existing content: its y is the old content height and the
    // content grows by 80 to cover it. For example, content 120 high puts the item at y 120 and
    // makes the new height 200.
    userStopItem.setPosition( 0, stopSelector.getContent().getHeight() );
    stopSelector.getContent().addActor( userStopItem );
    stopSelector.getContent().setHeight( userStopItem.getY() + userStopItem.getHeight() );


    // --- Create phase layout selectors
    editPhasesButtonA = createIconButton( GameAssets.getInstance().phasesIconA, Strings.get( "set_edit_phases" ), true, false );
    // Half the panel's 200 width, that is 100, so both phase buttons fit side by side on the phase
    // row.
    editPhasesButtonA.setWidth( getWidth() / 2 );
    phaseSelectorA = new SelectionGroup( editPhasesButtonA, 300 );
    phaseSelectorA.setOpener( inputProcessor );
    // Alternate layouts are shown at 150 by 60.
    TrafficSignalActor[] items = SignalLayouts.createAlternateLayouts();
    for ( int i = 0; i < items.length; i++ )
    {
      items[i].setSize( 150, 60 );
    }
    phaseSelectorA.setSelection( new SelectionManager( items, -1 ) );
    phaseSelectorA.getSelection().setSingleSelect( true );
    phaseSelectorA.getSelection().setEnabled( false );
    phaseSelectorA.setChangeListener( new SelectionGroup.SelectionListener()
    {
      @Override
      public void onChanged(Object item, boolean isSelected)
      {
        handleAlternateSelection( (TrafficSignalActor) item, isSelected );
      }

      public void handleAlternateSelection( TrafficSignalActor item, boolean selected )
      {
        // Stores the chosen layout id on the node's queue, or -1 when the item is deselected.
        node.getNodeQueue().setAlternateLayout( selected ? item.getId() : -1 );
      }
    });

    editPhasesButtonB = createIconButton( GameAssets.getInstance().phasesIconB, Strings.get( "set_edit_phases" ), true, false );
    editPhasesButtonB.setWidth( getWidth() / 2 );
    phaseSelectorB = new SelectionGroup( editPhasesButtonB, 300 );
    phaseSelectorB.setOpener( inputProcessor );
    // Standard layouts reuse the items variable and are shown wider, at 215 by 60.
    items = SignalLayouts.createStandardLayouts();
    for ( int i = 0; i < items.length; i++ )
    {
      items[i].setSize( 215, 60 );
    }
    phaseSelectorB.setSelection( new SelectionManager( items, -1 ) );
    phaseSelectorB.getSelection().setSingleSelect( true );
    phaseSelectorB.getSelection().setEnabled( false );
    phaseSelectorB.setChangeListener( new SelectionGroup.SelectionListener()
    {
      @Override
      public void onChanged(Object item, boolean isSelected)
      {
        handleStandardSelection( (TrafficSignalActor) item, isSelected );
      }

      public void handleStandardSelection( TrafficSignalActor item, boolean selected )
      {
        // Same rule as the alternate layout: the chosen id, or -1 on deselect.
        node.getNodeQueue().setStandardLayout( selected ? item.getId() : -1 );
      }
    });

    // ==== Assemble the component
    addHeader( Strings.get( "np_title" ), actor );

    // Order fixes placement: the option buttons come first and the phase selectors below them.
    this.buttonRow = addRow();
    this.phaseRow = addRow();
    refresh2();
  }

  /**
   * Show the options of a path node
   *
   * @param pathNode the node to change
   */
  public void setPathNode( PathNode pathNode )
  {
    // The list is cleared first so the row holds only widgets for this node.
    node = pathNode;
    actorList.clear();

    // The resolved segment decides which sign options apply: yield for a portal, stop for a
    // junction.
    final PathElement e = pathNode.resolveSegment();

    // Show only the traffic signal option for the corresponding type
    if ( node instanceof LampPoleSignal )
    {
      // Only the first matching type gets a signal panel; the stored plan is preselected only when
      // the node is already light controlled, while the visibility toggle is always loaded.
      ItemSelectionPanel panel = primaryToggle;
      actorList.add( panel );

      if ( ((LampPoleSignal) node).isLightControlled() )
      {
        panel.select( node.getSignalPlan() );
      }
      panel.setToggled( node.isSignalVisible() );
    }
    else if ( node instanceof TrafficLightPole )
    {
      ItemSelectionPanel panel = secondaryToggle;
      actorList.add( panel );

      if ( ((TrafficLightPole) node).isLightControlled() )
      {
        panel.select( node.getSignalPlan() );
      }
      panel.setToggled( node.isSignalVisible() );
    }
    else if ( node instanceof TrafficLightSegment )
    {
      ItemSelectionPanel panel = tertiaryToggle;
      actorList.add( panel );

      if ( ((TrafficLightSegment) node).isLightControlled() )
      {
        panel.select( node.getSignalPlan() );
      }
      panel.setToggled( node.isSignalVisible() );
    }

    /*------------------------------------------------
     *  Yield options
     *------------------------------------------------*/

    if ( e.isPortal() )
    {
      // For a paused node, the stored yield mode is selected and its image put on the toggle.
      actorList.add( yieldSelector );
      if ( node.isPaused() )
      {
        yieldSelector.getSelection().setSelectedById( node.getYieldSignMode().getId(), true );
        yieldToggle.setImage( node.getYieldSignMode().getImage() );
      }
    }

    /*------------------------------------------------
     *  Stop options
     *------------------------------------------------*/
    if ( e.isJunction() )
    {
      actorList.add( stopSelector );
      if ( node.isStopControlled() )
      {
        // For a stop-controlled node, the stored stop mode is selected and its image put on the
        // toggle.
        stopSelector.getSelection().setSelectedById( node.getStopSignMode().getId(), true );
        stopToggle.setImage( node.getStopSignMode().getImage() );
      }

      // Checked only when the node is unsignalized and the item is enabled. Enabled is set further
      // down, so here it still holds the value from the previously shown node.
      userStopItem.setChecked( node.isUnsignalized() ? userStopItem.isEnabled() : false );
    }

    // Show available buttons
    updateState( node.isPaused(), node.isStopControlled(), node.isLightControlled() );


    // Reached after updateState has re-applied the node's own three flags, which syncs the
    // toggles, the phase row and the controller without changing the node.
    if ( pathNode instanceof IndexedFlags )
    {
      // The node has a traffic lamp index
      actorList.add( lampSelector );

      // Show selected option
      lampSelector.getSelection().clearSelection();
      // The selection is cleared before the stored index is selected. When nothing ends up
      // selected, as with index 3, the button falls back to the blank sign.
      lampSelector.getSelection().setSelectedById( ((IndexedFlags) pathNode).getIndex(), true );
      lampButton.setTexture( lampSelector.getSelection().getSelectedItem() != null ? ((LabelItem)lampSelector.getSelection().getSelectedItem()).getIcon() : GameAssets.getInstance().blankSign );
    }

    final GameSettings.UpdateSource source = GameSettings.storeSource;
    // The user stop can only be changed on simulator maps.
    userStopItem.setEnabled( controller.getViewport().getRegion() == GameMode2.SIMULATOR );

    // The row gets the gathered widgets in this order: signal panel, yield, stop, then lamp.
    buttonRow.replaceActors( (Actor[]) actorList.toCachedArray() );

    /*------------------------------------------------
     *  Phase layout options
     *------------------------------------------------*/
    if ( pathNode.getNodeQueue() != null )
    {
      // The queue's stored layout ids are loaded; a node without a queue gets both phase selectors
      // cleared.
      phaseSelectorB.getSelection().setSelectedById( pathNode.getNodeQueue().getStandardLayout() , true );
      phaseSelectorA.getSelection().setSelectedById( pathNode.getNodeQueue().getAlternateLayout(), true );
    }
    else
    {
      phaseSelectorB.getSelection().clearSelection();
      phaseSelectorA.getSelection().clearSelection();
    }
  }


  /**
   * Light control is mirrored in the controller only on a change, so repeating the current state
   * adds or removes nothing. Example: a lit node called with all false is unlit, removed from the
   * controller, has stop, yield and unsignalized cleared, all signal panels reset, both sign
   * selections reset and the phase row emptied.
   */
  private void updateState( boolean isPaused, boolean isStopped, boolean isLightControlled )
  {
    // Keep the controller in sync with the light state
    if ( node.isLightControlled() && !isLightControlled )
    {
      node.setLightControlled( isLightControlled );
      controller.removeLightByTask( node  );
    }
    else if ( !node.isLightControlled() && isLightControlled )
    {
      node.setLightControlled( isLightControlled );
      controller.addLightController( node );
    }

    // Yield and stop flags are written every time, so callers pass the full wanted state, not just
    // the part that changed.
    node.setStopFlag( isStopped );
    node.setPaused( isPaused );

    // Only turning stop off clears unsignalized; turning it on leaves that flag as it was.
    if ( !isStopped )
    {
      // Without a stop option there is no user-defined stop either
      node.setUnsignalized( false );
      userStopItem.setChecked( false );
    }

    yieldToggle.setVisibleOn( isPaused );
    stopToggle.setVisibleOn( isStopped );

    // All three signal panels are reset or shown together, whichever of them is in the row.
    ItemSelectionPanel panel = primaryToggle;
    if ( !isLightControlled )
    {
      panel.reset();
      secondaryToggle.reset();
      tertiaryToggle.reset();
    }
    else
    {
      panel.showToggle();
      secondaryToggle.showToggle();
      tertiaryToggle.showToggle();
    }

    if ( !isPaused )
    {
      yieldToggle.setTexture( GameAssets.getInstance().yieldIcon );
      yieldSelector.getSelection().clearSelection();
    }

    if ( !isStopped )
    {
      stopToggle.setTexture( GameAssets.getInstance().stopIcon );
      stopSelector.getSelection().clearSelection();
    }

    // Show phase layouts if applicable
    final FlowRow row = phaseRow;
    // The phase selectors appear only while the node is light controlled.
    if ( isLightControlled )
    {
      row.replaceActors( phaseSelectorA, phaseSelectorB );
    }
    else
    {
      row.replaceActors();
    }
  }

  /**
   * Assign an action handler
   *
   * @param nodeActionHandler the handler to use
   */
  public void setHandler( NodeActionHandler nodeActionHandler )
  {
    // Replaces any earlier handler; passing null turns off the edit and merge callbacks.
    this.handler = nodeActionHandler;
  }

  @Override
  public void onUpdate(float w, float h, float s)
  {
    super.onUpdate( w, h, s );
    // The popup controller gets the same width, height and scale as the panel.
    inputProcessor.resize( w, h, s );
  }

  @Override
  public void onReady()
  {
    super.onReady();

    // The popup controller is closed once the panel is ready.
    inputProcessor.close( null );
  }

  /**
   * onEdit is fired by the header button and onMerge by the merge button, each with the node
   * currently shown.
   */
  public abstract static class NodeActionHandler
  {
    public abstract void onMerge(final PathNode node);
    public abstract void onEdit(final PathNode node);
  }
}
