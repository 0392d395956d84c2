/*
 * Shows four priority buttons (stop, yield, light and user stop) for either a selected path node
 * or a selected junction. setNode and setJunction load the current state and enable only the
 * buttons that apply. Each click turns into a selection code that applyOption writes to the node,
 * its simulation node and the neighbouring road segments, or else to the junction and its
 * pedestrian paths. Every apply then rebinds and prunes all light groups and phase signals in the
 * model and rebuilds the simulation.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import agents.PedestrianPath;
import agents.TrafficLight;
import app.assets.GameAssets;
import app.compile.SimulationBuilder;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.roads.util.RoadUtils;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;
import norverix.Strings;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhaseSignal;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Show priority options for path nodes and junctions.
 *
 */
public class PriorityOptionsPanel extends ListPanel
{
  /**
   * setNode and setJunction each null the other field, so after either call exactly one of the two
   * is set, and applyOption acts on it.
   */
  private PathNode selectedNode; //!< A selected vehicle node
  private TrafficLight selectedJunction; //!< A selected junction
  /**
   * Supplies the viewport region for the user stop check, receives light controller changes and is
   * passed to the model rebuild after every apply.
   */
  private final TrafficModel controller;
  private final LabelButton giveWayButton;
  private final LabelButton passButton;
  private final LabelButton stopButton;
  private final LabelButton userStopButton;


  public PriorityOptionsPanel( final TrafficModel controller )
  {
    setWidth( 150 );
    this.controller = controller;
    giveWayButton = createIconButton( GameAssets.getInstance().lightIcon, null, false, false );
    giveWayButton.addListener( new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // A click that finds the button checked sends 0, which clears every option; otherwise it
        // sends 2, the light-controlled code. Codes: 1 stop, 2 light, 3 yield (paused), 4 user
        // stop.
        applyOption( giveWayButton.isChecked() ? 0 : 2 );
      }
    } );
    passButton = createIconButton( GameAssets.getInstance().yieldIcon, null, false, false );
    passButton.addListener( new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // Code 3 sets the paused (yield) flag.
        applyOption( passButton.isChecked() ? 0 : 3 );
      }
    } );
    stopButton = createIconButton( GameAssets.getInstance().stopIcon, null, false, false );
    stopButton.addListener( new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // Code 1 sets the stop flag.
        applyOption( stopButton.isChecked() ? 0 : 1 );
      }
    } );

    userStopButton = createIconButton( GameAssets.getInstance().stopIcon, Strings.get( "np_userStop" ), false, false );
    userStopButton.addListener( new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // Code 4 sets the unsignalized flag.
        applyOption( userStopButton.isChecked() ? 0 : 4 );
      }
    } );

    // The three buttons share the first row at a third of the width each (150 / 3 = 50); the user
    // stop button takes the full 150 on its own row.
    giveWayButton.setWidth( (int)getWidth() / 3 );
    passButton.setWidth( (int)getWidth() / 3 );
    stopButton.setWidth( (int)getWidth() / 3 );
    userStopButton.setWidth( getWidth() );

    addHeader( Strings.get( "np_priority" ) );
    addRow( stopButton, passButton, giveWayButton );
    addRow( userStopButton );

    refresh2();
  }

  /**
   * Display a junction to set options for
   *
   * @param junction the junction to show
   */
  public void setJunction(final TrafficLight junction )
  {
    // For a junction only the light option can be used, and it is checked when the junction is
    // signalized.
    this.selectedNode = null;
    this.selectedJunction = junction;

    stopButton.setEnabled( false );
    passButton.setEnabled( false );
    giveWayButton.setEnabled( true );
    userStopButton.setEnabled( false );

    stopButton.setChecked( false );
    passButton.setChecked( false );
    giveWayButton.setChecked( selectedJunction.isSignalized() );
    userStopButton.setChecked( false );
  }

  /**
   * Display a path node to set options for
   *
   * @param node the node to show
   */
  public void setNode(final PathNode node)
  {
    this.selectedNode = node;
    this.selectedJunction = null;

    final PathElement e = node.resolveSegment();

    // Each button is enabled by the kind of the node's segment; the user stop is enabled only on
    // simulator maps.
    stopButton.setEnabled( e.isJunction() );
    passButton.setEnabled( e.isPortal() );
    giveWayButton.setEnabled( e.isCrossing() );
    userStopButton.setEnabled( controller.getViewport().getRegion() == GameMode2.SIMULATOR );



    // The four checks mirror the node's current flags.
    stopButton.setChecked( selectedNode.isStopControlled() );
    passButton.setChecked( selectedNode.isPaused() );
    giveWayButton.setChecked( selectedNode.isLightControlled() );
    userStopButton.setChecked( selectedNode.isUnsignalized() );
  }

  /**
   * Apply a selection
   *
   * @param selection the selected option, 0 for none
   */
  private void applyOption( int selection)
  {
    // Exactly the button matching the code is checked; code 0 unchecks them all.
    giveWayButton.setChecked( selection == 2 );
    passButton.setChecked( selection == 3 );
    stopButton.setChecked( selection == 1 );
    userStopButton.setChecked( selection == 4 );

    if ( selectedNode != null )
    {
      // Selected is PathNode
      selectedNode.setPaused( selection == 3 );
      selectedNode.setStopFlag( selection == 1 );
      selectedNode.setUnsignalized( selection == 4 );
      selectedNode.setLightControlled( selection == 2 );

      // The controller is told on every apply: add when light controlled, otherwise remove,
      // whatever the earlier state was.
      if ( selectedNode.isLightControlled() )
      {
        controller.addLightController( selectedNode );
      }
      else
      {
        controller.removeLightByTask( selectedNode  );
      }

      // When the node has a simulation node, it receives the same four flags.
      final PathNode simNode = selectedNode.getSimulationNode();
      if ( simNode != null )
      {
        simNode.setPaused( selection == 3 );
        simNode.setStopFlag( selection == 1 );
        simNode.setUnsignalized( selection == 4 );
        simNode.setLightControlled( selection == 2 );

        // Update the connections of all outgoing destinations
        for ( int o = 0; o < simNode.countOutgoing(); o++ )
        {
          // For each outgoing target's segment, every connected road segment has its sides
          // reordered by RoadUtils.shouldSwapOrder, so the priority change reaches the adjoining
          // roads.
          final PathNode next = simNode.getOutgoing( o ).getTarget(); // We need to check the destination nodes
          final PathElement element = next.resolveSegment();

          for ( int s = 0; s < element.getConnections().size(); s++ )
          {
            final RoadSegment roadSegment = (RoadSegment) element.getConnections().get( s );
            PathElement opposite = roadSegment.getOppositeNode( element );

            if ( RoadUtils.shouldSwapOrder( controller, element, opposite ) )
            {
              roadSegment.swapSides( element, opposite );
            }
            else
            {
              roadSegment.swapSides( opposite, element );
            }
          }
        }
      }
    }

    if ( selectedJunction != null )
    {
      // Selected is junction
      if ( selection != 2 && selectedJunction.getSignalProgram() != null )
      {
        // Any code other than 2 stops a running signal program before signalization is switched
        // off.
        selectedJunction.getSignalProgram().setRunning( false );
      }

      // The junction is signalized only for code 2, and its model is then updated through the
      // controller.
      selectedJunction.setSignalized( selection == 2 );
      selectedJunction.updateModel( controller );

      // Pedestrian paths connected to the junction follow its state
      for ( int i = 0; selectedJunction.getCenterNode().getSimulationNode() != null && i < selectedJunction.getCenterNode().getSimulationNode().countOutgoing(); i++ )
      {
        // The loop condition checks for a simulation node on every pass and ends at once when
        // there is none; only targets whose segment is a pedestrian path belonging to this
        // junction copy its signalized state.
        final PathNode next = selectedJunction.getCenterNode().getSimulationNode().getOutgoing( i ).getTarget();

        if ( next.resolveSegment() instanceof PedestrianPath && next.resolveSegment().getJunction() == selectedJunction )
        {
          next.resolveSegment().setSignalized( selectedJunction.isSignalized() );
        }
      }
    }

    // Update all signals in the model
    for ( int i = 0; i < controller.getExtras().size(); i++ )
    {
      // Every TrafficLightGroup and PhaseSignal is rebound to the model and pruned so that lights
      // and links no longer valid after the change are dropped; other extras are skipped.
      final TrafficElement extra = (TrafficElement) controller.getExtras().get( i );
      if ( extra instanceof TrafficLightGroup )
      {
        final TrafficLightGroup trafficLight = (TrafficLightGroup)extra;
        trafficLight.setModel( controller );
        trafficLight.pruneLights();
      }
      else if ( extra instanceof PhaseSignal )
      {
        final PhaseSignal multiSignal = (PhaseSignal)extra;
        multiSignal.setModel( controller );
        multiSignal.pruneMissingLinks();
      }
    }

    // Adjust the controller
    SimulationBuilder.rebuild( controller );
  }

  @Override
  public void onUpdate(float w, float h, float s)
  {
    // Only delegates to the base panel.
    super.onUpdate( w, h, s );
  }
}
