/*
 * Maps each screen, in-game state and tutorial class to a constructor call and hands out one
 * instance per class, built on first request and then reused. A single factory is created lazily
 * through getInstance, and init supplies the game stage, traffic model and async executor that
 * every later creation receives. obtain walks the enum values in declaration order and matches the
 * requested Class by identity. It then either returns the object cached in the parallel instances
 * array or builds one through that constant's create body. clear empties the cache so the next
 * obtain rebuilds, and dispose also drops the singleton, so getInstance starts over with a factory
 * that needs init again.
 */
package app.compile;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import app.ingame2.EditState;
import app.ingame2.EditorState;
import app.ingame2.ExitGameState;
import app.ingame2.InfoState;
import app.ingame2.MenuState;
import app.ingame2.NodeSelectState;
import app.ingame2.PanelState;
import app.ingame2.PauseState;
import app.ingame2.PlayState;
import app.ingame2.SaveState;
import app.ingame2.ScoreGoalState;
import app.ingame2.ScoreSubmitState;
import app.ingame2.SelectionState;
import app.ingame2.SimulationState;
import app.ingame2.SpeedAdjustState;
import app.ingame2.TimedSpeedState;
import ingame.IngameScreen;
import app.traffic.TrafficModel;
import app.login.BackgroundMapScreen;
import app.login.DiagnosticScreen;
import app.login.RemoteMapScreen;
import app.login.StartupScreen;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.AsyncLoadState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ConnectorSelectState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState2;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ExtraEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ExtraPlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.GroupEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.JunctionHighlightState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PairEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PathDrawState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PathSelectState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PropertyEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.RoadBuildState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.RoadPlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SegmentEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SignalToggleState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SingleExtraState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.TimeFlowControlState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.TrafficLightPlacementState;
import app.screen2.DebugMenuScreen;
import app.screen2.NotificationScreen;
import app.screen2.SignalScreen;
import app.ingame.GameStage;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen.MainMenuScreen;
import app.screen.MapBrowserScreen;
import app.screen.MapListScreen;
import app.screen.MapMenuScreen;
import app.screen.MapPreviewScreen;
import app.screen.PreviewScreen;
import app.screen.ServiceHolderScreen;
import app.screen.UpdateScreen;
import app.screen.UsernameScreen;
import app.tutorial.CrashTip;
import app.tutorial.HighScoreRouteTip;
import app.tutorial.HighScoreTip;
import app.tutorial.LightControlsTip;
import app.tutorial.MapControlsTip;
import app.tutorial.ReachGoalRouteTip;
import app.tutorial.ReachGoalTimeTip;
import app.tutorial.SimulationGameTip;
import app.tutorial.SimulationTimeTip;
import app.tutorial.StopVehicleTip;
import app.tutorial.TrafficCategoryTip;
import app.tutorial.TrafficFlowTip;
import app.tutorial.TrafficInfoTutorial;
import app.tutorial.TrafficLightButtonTutorial;
import app.tutorial.TrafficLightCtrlTutorial;
import app.tutorial.TrafficLightHighlightTutorial;
import app.tutorial.UnlimitedTutorial;
import app.tutorial.VehicleDispatchTip;

/**
 * Singleton factory creating or providing state instances
 */
public class StateFactory implements Disposable {

    /**
     * Created lazily by getInstance and set back to null by dispose; only those two methods assign
     * it.
     */
    private static StateFactory instance;

    /**
     * game, trafficModel and executor hold whatever the last init passed. They start out null, and
     * they are read only at the moment a create body builds a new instance.
     */
    private GameStage game;
    private TrafficModel trafficModel;
    private AsyncExecutor executor;

    /**
     * types and instances are parallel arrays: instances[i] caches the object made by types[i].
     * Both are sized from the same values() call, so the enum's declaration order alone ties an
     * index to a class.
     */
    private final FactoryType types[];
    private final BaseScreen instances[];

    private StateFactory() {
        // Create the list of registered factories
        types = FactoryType.values();
        {
            // Logs one line per constant and has no other effect. Classes that share a simple
            // name, such as the three NotificationScreen classes, print identical lines even
            // though lookup keeps them apart.
            for ( int i = 0, len = types.length; i < len; i++ ) {
                FactoryType factoryType = types[i];
                System.out.println("Registering factory for " + FactoryType.getType(factoryType).getSimpleName());
            }
        }

        // Create the array of instances, one entry per factory
        instances = new BaseScreen[types.length];
    }

    /**
     * @return the singleton for this class
     */
    public static StateFactory getInstance() {
        // Delay the creation until needed
        if ( instance == null ) {
            // Runs on the first call, and again on the first call after dispose. The new factory
            // has null game, model and executor until init is called on it.
            instance = new StateFactory();
        }

        return instance;
    }

    /**
     * Clear the cache of instances held by this factory
     */
    public void clear() {
        // Only the references are dropped: nothing is called on the screens and types is
        // untouched, so a later obtain builds fresh instances from the current init arguments.
        for ( int i = 0; i < instances.length; i++ ) {
            // Release the reference
            instances[i] = null;
        }
    }

    /**
     * Provide a class instance
     *
     * @param type
     *      the type of state needed
     */
    public BaseScreen obtain(Class type) {
        // Lookup the index for the relevant factory
        for ( int i = 0; i < types.length; i++ ) {
            // Linear scan in enum declaration order; the index i found here is also the cache slot
            // used below.
            FactoryType factoryType = types[i];
            // Matching is by Class identity, not assignability, so asking for a subclass or
            // superclass of a registered class finds nothing. If a class were listed twice, only
            // its first entry would ever be reached.
            if ( FactoryType.getType(factoryType) == type ) {
                // Get the instance, if any
                BaseScreen state = instances[i];

                // Create if not already existing
                if ( state == null ) {
                    // A null slot means a first request, a request after clear, or an uncached
                    // entry. create reads the fields set by init; with game still null, every
                    // create body that calls game.getSecondaryView() or game.getIngameView()
                    // throws a NullPointerException, so init must come before the first obtain of
                    // such a type.
                    System.out.println("Creating a new instance of " +
                            FactoryType.getType(factoryType).getSimpleName());

                    // Create the new instance
                    state = factoryType.create(game, trafficModel, executor);

                    // Every constant below uses the one-argument constructor, which sets cache to
                    // true, so each result is stored. An entry built with cache false would return
                    // a new object on every call and leave its slot null.
                    if ( FactoryType.isCache(factoryType) ) {
                        // Store for next time
                        instances[i] = state;
                    }
                }

                // The same object goes to every caller until clear or dispose, so any state it
                // carries persists between visits. Example: obtain(PauseState.class) called twice
                // returns one PauseState, built from the game and model that were current at the
                // first call.
                return state;
            }
        }

        // Reached only when no constant holds the requested class, so an unregistered type yields
        // null rather than an exception.
        return null;
    }

    /**
     * Initialize the factory class to a known state, allowing use of the instance
     * to acquire states
     */
    public void init( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
        // Calling init again leaves cached instances alone; they keep the stage, model and
        // executor they were built with. Call clear as well if later screens must see the new
        // arguments.
        this.game = game;
        this.trafficModel = trafficModel;
        this.executor = asyncExecutor;
    }

    /**
     * After dispose, getInstance returns a new factory with an empty cache. A caller still holding
     * this object can keep using it with its old fields and its now-empty cache.
     */
    @Override
    public void dispose() {
        // Clear the cache
        clear();

        // Release the singleton reference
        instance = null;
    }


    /**
     * All the factories available in the game.
     */
    private enum FactoryType {


        /**
         * Each constant pairs a key class with a create body. obtain uses only the key class,
         * never the constant name, and the create body decides which view and which shared
         * arguments the new object receives. This entry is keyed by the NotificationScreen in this
         * package and gets the stage itself plus model and executor, with no view.
         */
        FAC_MAINSTATE( app.compile.NotificationScreen.class ) {
            @Override
            app.compile.NotificationScreen create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new app.compile.NotificationScreen( game, trafficModel, asyncExecutor );
            }
        },
        /**
         * Keyed by app.screens.MainMenuScreen. The app.screen.MainMenuScreen registered further
         * down is a separate key, so callers must pass the exact class they mean.
         */
        FAC_MENU( app.screens.MainMenuScreen.class ) {
            @Override
            app.screens.MainMenuScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new app.screens.MainMenuScreen( game, trafficModel, asyncExecutor );
            }
        },
        /**
         * StartupScreen receives both the stage and its secondary view, while most menu screens
         * below get only the secondary view and the model.
         */
        FAC_LOGIN( StartupScreen.class ) {
            @Override
            StartupScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new StartupScreen( game, game.getSecondaryView(), trafficModel );
            }
        },
        FAC_BROWSEMENU( BackgroundMapScreen.class) {
            @Override
            BackgroundMapScreen create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new BackgroundMapScreen( game, game.getSecondaryView(), trafficModel, asyncExecutor );
            }
        },
        /**
         * The declared return type is BaseScreen rather than the concrete class. obtain treats
         * every result as BaseScreen anyway, so callers see no difference.
         */
        FAC_LOADINGMAP( RemoteMapScreen.class ) {
            @Override
            BaseScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new RemoteMapScreen( game.getSecondaryView(), trafficModel, asyncExecutor );
            }
        },
        /**
         * DiagnosticScreen is built from the secondary view and model only; the executor passed to
         * create is not forwarded here.
         */
        FAC_NETWORKDIAGNOS( DiagnosticScreen.class ) {
            @Override
            BaseScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new DiagnosticScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_ABOUT( ServiceHolderScreen.class ) {
            @Override
            ServiceHolderScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new ServiceHolderScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_ACCOUNTSSETTINGS( LoginScreen.class ) {
            @Override
            LoginScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new LoginScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_BROWSEONLINEMAPS( MapBrowserScreen.class ) {
            @Override
            MapBrowserScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new MapBrowserScreen( game, game.getSecondaryView(), trafficModel );
            }
        },
        FAC_EDITACCOUNT( AccountScreen.class ) {
            @Override
            AccountScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new AccountScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_EDITGAMEPLAYSETTINGS( SignalScreen.class ) {
            @Override
            SignalScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new SignalScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_EDITSETTINGS( DebugMenuScreen.class ) {
            @Override
            DebugMenuScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                // DebugMenuScreen is the only entry that receives the panel() of the secondary
                // view instead of the view itself, alongside the stage.
                return new DebugMenuScreen( game, game.getSecondaryView().panel(), trafficModel );
            }
        },
        FAC_MAINMENU( MainMenuScreen.class ) {
            @Override
            MainMenuScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new MainMenuScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_SEEMAPDETAILS( MapMenuScreen.class ) {
            @Override
            MapMenuScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new MapMenuScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_SELECTEDITORMAP( MapListScreen.class ) {
            @Override
            MapListScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new MapListScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_SELECTMAP( MapPreviewScreen.class ) {
            @Override
            MapPreviewScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new MapPreviewScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_SELECTWORLD( PreviewScreen.class ) {
            @Override
            PreviewScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new PreviewScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_UPDATEAVAILABLE( UpdateScreen.class ) {
            @Override
            UpdateScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new UpdateScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_WELCOMESETUP( UsernameScreen.class ) {
            @Override
            UsernameScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new UsernameScreen( game.getSecondaryView(), trafficModel );
            }
        },
        /**
         * IngameScreen gets the stage, model and executor directly, with no view argument.
         */
        FAC_INGAME( IngameScreen.class ) {
            @Override
            IngameScreen create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new IngameScreen( game, trafficModel, asyncExecutor );
            }
        },
        /**
         * ExitGameState is built from the stage and model rather than from a view, unlike the
         * in-game states that follow.
         */
        FAC_ABANDONGAME( ExitGameState.class ) {
            @Override
            ExitGameState create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new ExitGameState( game, trafficModel );
            }
        },
        /**
         * Among the entries built on the in-game view, EditorState, RoadBuildState and
         * AsyncLoadState are the only ones handed the executor. The rest receive just the view and
         * the model.
         */
        FAC_BUILDING( EditorState.class ) {
            @Override
            EditorState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new EditorState( game.getIngameView(), trafficModel, asyncExecutor );
            }
        },
        FAC_EDITGAMEMODE( InfoState.class ) {
            @Override
            InfoState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new InfoState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITGENERALMAPSETTINGS( NodeSelectState.class ) {
            @Override
            NodeSelectState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new NodeSelectState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITMAPSETTINGS( MenuState.class ) {
            @Override
            MenuState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new MenuState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITMENU( SaveState.class ) {
            @Override
            SaveState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SaveState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITVEHICLESETTINGS( PanelState.class ) {
            @Override
            PanelState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PanelState( game.getIngameView(), trafficModel );
            }
        },
        FAC_GAMEOVERCLASSIC( PlayState.class ) {
            @Override
            PlayState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PlayState( game.getIngameView(), trafficModel );
            }
        },
        FAC_GAMEOVERHIGHSCORE( ScoreSubmitState.class ) {
            @Override
            ScoreSubmitState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ScoreSubmitState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYCLASSIC( SpeedAdjustState.class ) {
            @Override
            SpeedAdjustState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SpeedAdjustState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYHIGHSCORE( TimedSpeedState.class ) {
            @Override
            TimedSpeedState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TimedSpeedState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYMENU( PauseState.class ) {
            @Override
            PauseState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PauseState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYSCORECOUNTER( ScoreGoalState.class ) {
            @Override
            ScoreGoalState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ScoreGoalState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYSIMULATOR( SimulationState.class ) {
            @Override
            SimulationState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SimulationState( game.getIngameView(), trafficModel );
            }
        },
        FAC_PLAYUNLIMITED( EditState.class ) {
            @Override
            EditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new EditState( game.getIngameView(), trafficModel );
            }
        },
        FAC_SELECTGAMEMODE( SelectionState.class ) {
            @Override
            SelectionState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SelectionState( game.getIngameView(), trafficModel );
            }
        },
        /**
         * The sub-package states from here on follow the same pattern: the in-game view first,
         * then the model.
         */
        FAC_BUILDDECORATION(TrafficLightPlacementState.class ) {
            @Override
            TrafficLightPlacementState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficLightPlacementState( game.getIngameView(), trafficModel );
            }
        },
        FAC_BUILDLOGIC( RoadPlacementState.class ) {
            @Override
            RoadPlacementState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new RoadPlacementState( game.getIngameView(), trafficModel );
            }
        },
        FAC_BUILDSEGMENT( RoadBuildState.class ) {
            @Override
            RoadBuildState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new RoadBuildState( game.getIngameView(), trafficModel, asyncExecutor );
            }
        },
        FAC_EDITENDNODEFLOW( PathDrawState.class ) {
            @Override PathDrawState create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new PathDrawState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITEXTRAEFFECT( PropertyEditState.class ) {
            @Override
            PropertyEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PropertyEditState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITNODESETTINGS( SegmentEditState.class ) {
            @Override
            SegmentEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SegmentEditState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITPRIORITY( JunctionHighlightState.class ) {
            @Override
            JunctionHighlightState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new JunctionHighlightState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITSEGMENTSETTINGS( PairEditState.class ) {
            @Override
            PairEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PairEditState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITTRAINCROSSINGSIGNAL( GroupEditState.class ) {
            @Override
            GroupEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new GroupEditState( game.getIngameView(), trafficModel );
            }
        },
        /**
         * Keyed by the NodeSelectState from the sub package, written out in full because the
         * imported app.ingame2 NodeSelectState already keys another entry. The two are distinct
         * Class objects and never collide in obtain.
         */
        FAC_EDITWARNINGICON( se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.NodeSelectState.class ) {
            @Override
            se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.NodeSelectState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.NodeSelectState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITFREETRAFFICLIGHT( EffectEditState.class ) {
            @Override
            EffectEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new EffectEditState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITWIREDPOLE( SingleExtraState.class ) {
            @Override
            SingleExtraState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SingleExtraState( game.getIngameView(), trafficModel );
            }
        },
        FAC_ONLYTAPLIGHTS( ExtraPlacementState.class ) {
            @Override
            ExtraPlacementState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ExtraPlacementState( game.getIngameView(), trafficModel );
            }
        },
        FAC_SIMPLELOADINGMAP( AsyncLoadState.class ) {
            @Override
            AsyncLoadState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new AsyncLoadState( game.getIngameView(), trafficModel, asyncExecutor );
            }
        },
        FAC_STOPVEHICLE( SignalToggleState.class ) {
            @Override
            SignalToggleState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SignalToggleState( game.getIngameView(), trafficModel );
            }
        },
        FAC_VEHICLEINFORMATION( PathSelectState.class ) {
            @Override
            PathSelectState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new PathSelectState( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITLIGHTPHASER( EffectEditState2.class ) {
            @Override
            EffectEditState2 create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new EffectEditState2( game.getIngameView(), trafficModel );
            }
        },
        FAC_EDITTRAFFICLIGHTCONNECTEDBUTTON( ExtraEditState.class ) {
            @Override
            ExtraEditState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ExtraEditState( game.getIngameView(), trafficModel );
            }
        },
        /**
         * Tutorial tips take their arguments in reverse order, model first and in-game view
         * second; keep that order when adding another tip.
         */
        FAC_CLASSICTIMETUTORIAL(ReachGoalTimeTip.class ) {
            @Override
            ReachGoalTimeTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ReachGoalTimeTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_CLASSICTUTORIAL(ReachGoalRouteTip.class ) {
            @Override
            ReachGoalRouteTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ReachGoalRouteTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_CRASHTUTORIAL(CrashTip.class ) {
            @Override
            CrashTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new CrashTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_CLASSICVEHICLESCORETUTORIAL(VehicleDispatchTip.class ) {
            @Override
            VehicleDispatchTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new VehicleDispatchTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_HIGHSCOREPANELTUTORIAL(HighScoreTip.class ) {
            @Override
            HighScoreTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new HighScoreTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_HIGHSCORETUTORIAL(HighScoreRouteTip.class ) {
            @Override
            HighScoreRouteTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new HighScoreRouteTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_LIGHTCONTROLSTUTORIAL( LightControlsTip.class ) {
            @Override
            LightControlsTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new LightControlsTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_MAPCONTROLSTUTORIAL( MapControlsTip.class ) {
            @Override
            MapControlsTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new MapControlsTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_SIMULATIONTIMETUTORIAL( SimulationTimeTip.class ) {
            @Override
            SimulationTimeTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SimulationTimeTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_SIMULATIONTUTORIAL( SimulationGameTip.class ) {
            @Override
            SimulationGameTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new SimulationGameTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_STOPVEHICLETUTORIAL( StopVehicleTip.class ) {
            @Override
            StopVehicleTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new StopVehicleTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_TRAFFICFLOWTUTORIAL( TrafficFlowTip.class ) {
            @Override
            TrafficFlowTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficFlowTip( trafficModel, game.getIngameView() );
            }
        },
        FAC_TRAFFICINFOTUTORIAL( TrafficInfoTutorial.class ) {
            @Override
            TrafficInfoTutorial create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficInfoTutorial( trafficModel, game.getIngameView() );
            }
        },
        FAC_TRAFFICLIGHTBUTTONTUTORIAL( TrafficLightButtonTutorial.class ) {
            @Override
            TrafficLightButtonTutorial create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficLightButtonTutorial( trafficModel, game.getIngameView() );
            }
        },
        FAC_TRAFFICLIGHTHIGHLIGHTTUTORIAL( TrafficLightHighlightTutorial.class ) {
            @Override
            TrafficLightHighlightTutorial create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficLightHighlightTutorial( trafficModel, game.getIngameView() );
            }
        },
        FAC_TRAFFICLIGHTPHASERTUTORIAL( TrafficLightCtrlTutorial.class ) {
            @Override
            TrafficLightCtrlTutorial create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficLightCtrlTutorial( trafficModel, game.getIngameView() );
            }
        },
        FAC_UNLIMITEDTUTORIAL( UnlimitedTutorial.class ) {
            @Override
            UnlimitedTutorial create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new UnlimitedTutorial( trafficModel, game.getIngameView() );
            }
        },
        /**
         * Keyed by the NotificationScreen imported from app.screen2, one of three
         * NotificationScreen classes registered here, each in its own cache slot.
         */
        FAC_EDITNOTIFICATIONSETTINGS( NotificationScreen.class ) {
            @Override
            NotificationScreen create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new NotificationScreen( game.getSecondaryView(), trafficModel );
            }
        },
        FAC_COLORPICKERSTATE(ConnectorSelectState.class ) {
            @Override
            ConnectorSelectState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new ConnectorSelectState( game.getIngameView(), trafficModel );
            }
        },
        FAC_HANDLETRAFFIC(TimeFlowControlState.class ) {
            @Override
            TimeFlowControlState create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TimeFlowControlState( game.getIngameView(), trafficModel );
            }
        },
        FAC_HANDLETRAFFICTUTORIAL(TrafficCategoryTip.class ) {
            @Override
            TrafficCategoryTip create( GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor ) {
                return new TrafficCategoryTip( trafficModel, game.getIngameView() );
            }
        },
        /**
         * The last constant ends with the semicolon that closes the constant list.
         * app.screen.NotificationScreen is given both the stage and its secondary view.
         */
        FAC_ACCOUNTHOME( app.screen.NotificationScreen.class ) {
            @Override
            app.screen.NotificationScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor) {
                return new app.screen.NotificationScreen( game, game.getSecondaryView(), trafficModel );
            }
        };

        /**
         * The key is only ever compared by identity in obtain. The object handed out is whatever
         * create returns, which is a BaseScreen by create's declared return type.
         */
        private final Class<? extends BaseScreen> type;
        /**
         * Decides whether obtain stores the created object in the instances array or builds a new
         * one on each request.
         */
        private final boolean cache;

        /**
         * Defaults cache to true; every constant above uses this form.
         */
        FactoryType( Class type ) {
            this(type, true);
        }

        /**
         * Passing false here makes obtain build a new object for that entry on every call.
         */
        FactoryType( Class type, boolean cache ) {
            this.type = type;
            this.cache = cache;
        }

        /**
         * Static accessors that take the constant as an argument; the constructor's logging loop
         * and obtain use them to read the private fields.
         */
        static boolean isCache(FactoryType type) {
            return type.cache;
        }

        /**
         * Returns the key class that obtain compares against; it is also the source of the simple
         * name printed in the log lines.
         */
        static Class getType(FactoryType type) {
            return type.type;
        }

        /**
         * Create the state represented by this factory entry
         */
        abstract BaseScreen create(GameStage game, TrafficModel trafficModel, AsyncExecutor asyncExecutor);
    }
}
