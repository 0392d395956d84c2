/*
 * Maps view and dialog classes to factories: registerAll runs three groups of register calls, each
 * handing over an anonymous TableLayer.TableEntry that holds a Class literal and a boolean flag
 * and whose createTable() constructs a new object of that class. Registering constructs no view;
 * one is built only when something calls createTable() on its entry. Many factories pass the
 * registry's single TrafficModel, and some pass the registry itself. The screens later in this
 * document request ModePanel, ConfirmDialog2 and WelcomeDialog by class through findOrCreate, and
 * all three classes are registered here.
 */
package app.registry;

import app.dialog.AboutScreen;
import app.dialog.AccountPanel;
import app.dialog.AccountsScreen;
import app.dialog.ColorPickerPanel;
import app.dialog.ConfirmDialog2;
import app.dialog.ConfirmDialog;
import app.dialog.GameSettingsPanel;
import app.dialog.MainMenuPanel;
import app.dialog.NotificationSettingsPanel;
import app.dialog.QuestionDialog;
import app.dialog.SettingsDialog;
import app.dialog.SignalBars;
import app.dialog.WelcomeDialog;
import app.ingame.ArrowPopup;
import app.ingame.MessageDialog;
import app.ingame.layout.FooterLayout;
import app.ingame.layout.HudLayout;
import app.ingame.layout.SettingsLayout;
import app.ingame.layout.SideLayout;
import app.ingame.layout.ToolbarLayout;
import app.mapdetails.EntryListPanel;
import app.mapdetails.MapBrowserPanel;
import app.mapdetails.MapDetailsPanel;
import app.mapdetails.MapSelectPanel;
import app.mapinfo.CommentListPanel;
import app.mapinfo.CommentsPanel;
import app.mapinfo.HighScoreInfoPanel;
import app.mapinfo.SimulatorInfoPanel;
import app.mapinfo.UserFilterPanel;
import app.mapinfo.UserProfile;
import app.notifications.NotificationsPanel;
import app.status.StatusPanel;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.ui.TableLayer;
import app.ui.hud.SignalControlPanel;
import app.ui.hud.SimulationController;
import app.widgets.LevelPanel;
import app.widgets.ModePanel;
import se.nornevan.software.trafficbuilder.view.ingame.BackgroundPanel;
import se.nornevan.software.trafficbuilder.view.ingame.CurrentHighScorePanel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.GameModeDialog;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverScreen;
import se.nornevan.software.trafficbuilder.view.ingame.GlobalHighScorePanel;
import se.nornevan.software.trafficbuilder.view.ingame.InGameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.LaneEditorView;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView;
import se.nornevan.software.trafficbuilder.view.ingame.MapPreviewPanel;
import se.nornevan.software.trafficbuilder.view.ingame.MapSettingsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ModalDialog;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ProgressDialog;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ScoreReadout;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import se.nornevan.software.trafficbuilder.view.ingame.StatsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TimeBarPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficScaleDialog;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficSettingsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleDispatchPanel;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.option.DecorationOption;
import se.nornevan.software.trafficbuilder.view.ingame.option.LogicOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.option.ToolOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ColorPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionsPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ModelPropView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.FlowEditorPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.NodePropertiesPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PathPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PriorityOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyEditor;
import se.nornevan.software.trafficbuilder.view.ingame.prop.RenderedPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.TypePropertyPanel;

// Registers the factories for all ingame views and dialogs
public class IngameRegistry extends TableLayer {
	/**
	 * Shared by every factory that builds a model-backed view; factories read it when createTable()
	 * runs, not at registration
	 */
	private final TrafficModel model;
	
	/**
	 * Only model is stored, and registerAll is not called from here. The factories read model
	 * inside createTable() through the captured IngameRegistry.this, so it does not matter whether
	 * an entry is registered before or after this assignment, only that createTable() runs after
	 * it.
	 */
	public IngameRegistry(DebugInfoPanel container, TrafficModel model) {
		this.model = model;
	}
	
	/**
	 * Each entry pairs a view class with a factory; createTable() returns a new instance on each
	 * call. The in-game views, editors and option panels the states obtain
	 */
	private void registerViews() {
		// Every entry in registerViews passes true as the second TableEntry argument. Factories
		// such as this one call a no-argument constructor, so the view they build gets neither
		// model nor registry from here; if such a view comes to need the model, its factory here
		// has to pass it.
		register(new TableLayer.TableEntry(BackgroundPanel.class, true) {
			@Override
			public BackgroundPanel createTable() {
				return new BackgroundPanel();
			}
		});
		// GameMenu, InGameMenu and IngameMenuPanel are three distinct classes, each registered
		// once in this method.
		register(new TableLayer.TableEntry(GameMenu.class, true) {
			@Override
			public GameMenu createTable() {
				return new GameMenu();
			}
		});
		register(new TableLayer.TableEntry(GameModeDialog.class, true) {
			@Override
			public GameModeDialog createTable() {
				return new GameModeDialog();
			}
		});
		// Written fully qualified because the simple name GameSettingsPanel refers to the imported
		// app.dialog.GameSettingsPanel, which registerPanels registers as a separate entry.
		// Shortening this line would register the dialog class a second time and leave the in-game
		// panel with no factory.
		register(new TableLayer.TableEntry(se.nornevan.software.trafficbuilder.view.ingame.GameSettingsPanel.class, true) {
			@Override
			public se.nornevan.software.trafficbuilder.view.ingame.GameSettingsPanel createTable() {
				return new se.nornevan.software.trafficbuilder.view.ingame.GameSettingsPanel();
			}
		});
		// HighScoreInfoPanel and SimulatorInfoPanel are imported from app.mapinfo yet registered
		// here with the in-game views and their true flag; the other app.mapinfo panels are
		// registered in registerPanels.
		register(new TableLayer.TableEntry(HighScoreInfoPanel.class, true) {
			@Override
			public HighScoreInfoPanel createTable() {
				return new HighScoreInfoPanel();
			}
		});
		register(new TableLayer.TableEntry(SimulatorInfoPanel.class, true) {
			@Override
			public SimulatorInfoPanel createTable() {
				return new SimulatorInfoPanel();
			}
		});
		register(new TableLayer.TableEntry(GlobalHighScorePanel.class, true) {
			@Override
			public GlobalHighScorePanel createTable() {
				return new GlobalHighScorePanel();
			}
		});
		register(new TableLayer.TableEntry(InGameMenu.class, true) {
			@Override
			public InGameMenu createTable() {
				return new InGameMenu();
			}
		});
		register(new TableLayer.TableEntry(IngameMenuPanel.class, true) {
			@Override
			public IngameMenuPanel createTable() {
				return new IngameMenuPanel();
			}
		});
		register(new TableLayer.TableEntry(LaneEditorView.class, true) {
			@Override
			public LaneEditorView createTable() {
				return new LaneEditorView();
			}
		});
		register(new TableLayer.TableEntry(LaneToolbar.class, true) {
			@Override
			public LaneToolbar createTable() {
				return new LaneToolbar();
			}
		});
		register(new TableLayer.TableEntry(LayerEditorView.class, true) {
			@Override
			public LayerEditorView createTable() {
				return new LayerEditorView();
			}
		});
		// Fully qualified for the same reason: the simple name MainMenuPanel is the imported
		// app.dialog.MainMenuPanel, which registerPanels registers on its own.
		register(new TableLayer.TableEntry(se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel.class, true) {
			@Override
			public se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel createTable() {
				return new se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel();
			}
		});
		// model is final, so every model-backed view this registry creates, here and in the
		// entries below, receives the same TrafficModel object.
		register(new TableLayer.TableEntry(MapPreviewPanel.class, true) {
			@Override
			public MapPreviewPanel createTable() {
				return new MapPreviewPanel(model);
			}
		});
		register(new TableLayer.TableEntry(MapSettingsPanel.class, true) {
			@Override
			public MapSettingsPanel createTable() {
				return new MapSettingsPanel();
			}
		});
		register(new TableLayer.TableEntry(ModalDialog.class, true) {
			@Override
			public ModalDialog createTable() {
				return new ModalDialog(model);
			}
		});
		register(new TableLayer.TableEntry(NodeOptionsPanel.class, true) {
			@Override
			public NodeOptionsPanel createTable() {
				return new NodeOptionsPanel();
			}
		});
		register(new TableLayer.TableEntry(ProgressDialog.class, true) {
			@Override
			public ProgressDialog createTable() {
				return new ProgressDialog();
			}
		});
		register(new TableLayer.TableEntry(SpeedBar.class, true) {
			@Override
			public SpeedBar createTable() {
				return new SpeedBar();
			}
		});
		register(new TableLayer.TableEntry(StatsPanel.class, true) {
			@Override
			public StatsPanel createTable() {
				return new StatsPanel();
			}
		});
		register(new TableLayer.TableEntry(TrafficLightMenuPanel.class, true) {
			@Override
			public TrafficLightMenuPanel createTable() {
				return new TrafficLightMenuPanel();
			}
		});
		register(new TableLayer.TableEntry(TrafficScaleDialog.class, true) {
			@Override
			public TrafficScaleDialog createTable() {
				return new TrafficScaleDialog();
			}
		});
		register(new TableLayer.TableEntry(TrafficSettingsPanel.class, true) {
			@Override
			public TrafficSettingsPanel createTable() {
				return new TrafficSettingsPanel();
			}
		});
		register(new TableLayer.TableEntry(VehicleDispatchPanel.class, true) {
			@Override
			public VehicleDispatchPanel createTable() {
				return new VehicleDispatchPanel();
			}
		});
		register(new TableLayer.TableEntry(VehicleInfoPanel.class, true) {
			@Override
			public VehicleInfoPanel createTable() {
				return new VehicleInfoPanel();
			}
		});
		// The prop-package panels from here on mostly take model; FlowEditorPanel,
		// PathPropertyPanel and ConnectPropertyPanel are the ones built without it.
		register(new TableLayer.TableEntry(ColorPropertyPanel.class, true) {
			@Override
			public ColorPropertyPanel createTable() {
				return new ColorPropertyPanel(model);
			}
		});
		// ConnectionPropView, ConnectionPropertyPanel, ConnectionsPropertyPanel and
		// ConnectPropertyPanel are four distinct classes, and each has its own entry in this
		// method.
		register(new TableLayer.TableEntry(ConnectionPropView.class, true) {
			@Override
			public ConnectionPropView createTable() {
				return new ConnectionPropView(model);
			}
		});
		register(new TableLayer.TableEntry(ConnectionPropertyPanel.class, true) {
			@Override
			public ConnectionPropertyPanel createTable() {
				return new ConnectionPropertyPanel(model);
			}
		});
		register(new TableLayer.TableEntry(ConnectionsPropertyPanel.class, true) {
			@Override
			public ConnectionsPropertyPanel createTable() {
				return new ConnectionsPropertyPanel(model);
			}
		});
		register(new TableLayer.TableEntry(ModelPropView.class, true) {
			@Override
			public ModelPropView createTable() {
				return new ModelPropView(model);
			}
		});
		register(new TableLayer.TableEntry(FlowEditorPanel.class, true) {
			@Override
			public FlowEditorPanel createTable() {
				return new FlowEditorPanel();
			}
		});
		register(new TableLayer.TableEntry(NodePropertiesPanel.class, true) {
			@Override
			public NodePropertiesPanel createTable() {
				return new NodePropertiesPanel(model);
			}
		});
		register(new TableLayer.TableEntry(PathPropertyPanel.class, true) {
			@Override
			public PathPropertyPanel createTable() {
				return new PathPropertyPanel();
			}
		});
		register(new TableLayer.TableEntry(PriorityOptionsPanel.class, true) {
			@Override
			public PriorityOptionsPanel createTable() {
				return new PriorityOptionsPanel(model);
			}
		});
		register(new TableLayer.TableEntry(PropertyEditor.class, true) {
			@Override
			public PropertyEditor createTable() {
				// The only entry given both model and the registry. Inside the anonymous class a
				// plain this would be the TableEntry, so IngameRegistry.this is what hands
				// PropertyEditor the registry.
				return new PropertyEditor(model, IngameRegistry.this);
			}
		});
		// The option-package panels differ: LogicOptionsPanel and DecorationOption take model,
		// while ToolOptionsPanel below takes the registry instead.
		register(new TableLayer.TableEntry(LogicOptionsPanel.class, true) {
			@Override
			public LogicOptionsPanel createTable() {
				return new LogicOptionsPanel(model);
			}
		});
		register(new TableLayer.TableEntry(DecorationOption.class, true) {
			@Override
			public DecorationOption createTable() {
				return new DecorationOption(model);
			}
		});
		register(new TableLayer.TableEntry(ConnectPropertyPanel.class, true) {
			@Override
			public ConnectPropertyPanel createTable() {
				return new ConnectPropertyPanel();
			}
		});
		register(new TableLayer.TableEntry(CurrentHighScorePanel.class, true) {
			@Override
			public CurrentHighScorePanel createTable() {
				return new CurrentHighScorePanel();
			}
		});
		register(new TableLayer.TableEntry(GameOverScreen.class, true) {
			@Override
			public GameOverScreen createTable() {
				return new GameOverScreen();
			}
		});
		register(new TableLayer.TableEntry(GameOverPanel.class, true) {
			@Override
			public GameOverPanel createTable() {
				return new GameOverPanel();
			}
		});
		register(new TableLayer.TableEntry(ScoreReadout.class, true) {
			@Override
			public ScoreReadout createTable() {
				return new ScoreReadout();
			}
		});
		// SignalControlPanel comes from app.ui.hud like SimulationController, but it is registered
		// here with true, while SimulationController is registered in registerHud with false.
		register(new TableLayer.TableEntry(SignalControlPanel.class, true) {
			@Override
			public SignalControlPanel createTable() {
				return new SignalControlPanel();
			}
		});
		register(new TableLayer.TableEntry(TimeBarPanel.class, true) {
			@Override
			public TimeBarPanel createTable() {
				// TimeBarPanel joins MapPreviewPanel and ModalDialog as the only top-level
				// ingame-package views given model; the other views from that package take no
				// argument.
				return new TimeBarPanel(model);
			}
		});
		register(new TableLayer.TableEntry(ToolOptionsPanel.class, true) {
			@Override
			public ToolOptionsPanel createTable() {
				return new ToolOptionsPanel(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(RenderedPropertyPanel.class, true) {
			@Override
			public RenderedPropertyPanel createTable() {
				return new RenderedPropertyPanel(model);
			}
		});
		register(new TableLayer.TableEntry(TypePropertyPanel.class, true) {
			@Override
			public TypePropertyPanel createTable() {
				return new TypePropertyPanel(model);
			}
		});
		register(new TableLayer.TableEntry(ColorPickerPanel.class, true) {
			@Override
			public ColorPickerPanel createTable() {
				// DrawContext.presetStyles is a static field read each time createTable() runs,
				// not when the entry is registered, so a picker built after that field is
				// reassigned gets the new value.
				return new ColorPickerPanel(DrawContext.presetStyles, model);
			}
		});
		register(new TableLayer.TableEntry(ArrowPopup.class, true) {
			@Override
			public ArrowPopup createTable() {
				// ArrowPopup comes from app.ingame rather than the view package and, like
				// ToolOptionsPanel, receives the registry through IngameRegistry.this.
				return new ArrowPopup(IngameRegistry.this);
			}
		});
	}
	
	/**
	 * The HUD layouts pass false and get the registry itself, not the Entry
	 */
	private void registerHud() {
		register(new TableLayer.TableEntry(FooterLayout.class, false) {
			@Override
			public FooterLayout createTable() {
				return new FooterLayout(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(HudLayout.class, false) {
			@Override
			public HudLayout createTable() {
				return new HudLayout(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(SettingsLayout.class, false) {
			@Override
			public SettingsLayout createTable() {
				return new SettingsLayout(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(SideLayout.class, false) {
			@Override
			public SideLayout createTable() {
				return new SideLayout(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(ToolbarLayout.class, false) {
			@Override
			public ToolbarLayout createTable() {
				return new ToolbarLayout(IngameRegistry.this);
			}
		});
		// SimulationController is the HUD entry built from model instead of the registry; like the
		// layouts above it passes false.
		register(new TableLayer.TableEntry(SimulationController.class, false) {
			@Override
			public SimulationController createTable() {
				return new SimulationController(model);
			}
		});
	}
	
	/**
	 * The menu panels and dialogs the screens obtain; all animate except ModePanel
	 */
	private void registerPanels() {
		// Of the entries in registerPanels, MapBrowserPanel, CommentsPanel and NotificationsPanel
		// receive the registry, none receives model, and the rest use no-argument constructors.
		register(new TableLayer.TableEntry(AboutScreen.class, true) {
			@Override
			public AboutScreen createTable() {
				return new AboutScreen();
			}
		});
		register(new TableLayer.TableEntry(AccountPanel.class, true) {
			@Override
			public AccountPanel createTable() {
				return new AccountPanel();
			}
		});
		register(new TableLayer.TableEntry(AccountsScreen.class, true) {
			@Override
			public AccountsScreen createTable() {
				return new AccountsScreen();
			}
		});
		register(new TableLayer.TableEntry(ConfirmDialog.class, true) {
			@Override
			public ConfirmDialog createTable() {
				return new ConfirmDialog();
			}
		});
		// The start-up and diagnosis screens add this panel to the layer themselves
		register(new TableLayer.TableEntry(StatusPanel.class, false) {
			@Override
			public StatusPanel createTable() {
				return new StatusPanel();
			}
		});
		// ConfirmDialog and ConfirmDialog2 are separate classes with separate entries;
		// UpdateScreen requests ConfirmDialog2 specifically and casts the result to it.
		register(new TableLayer.TableEntry(ConfirmDialog2.class, true) {
			@Override
			public ConfirmDialog2 createTable() {
				return new ConfirmDialog2();
			}
		});
		// Here the simple names GameSettingsPanel and MainMenuPanel resolve to the imported
		// app.dialog classes, not to the in-game panels of the same simple names that
		// registerViews registers fully qualified.
		register(new TableLayer.TableEntry(GameSettingsPanel.class, true) {
			@Override
			public GameSettingsPanel createTable() {
				return new GameSettingsPanel();
			}
		});
		register(new TableLayer.TableEntry(MainMenuPanel.class, true) {
			@Override
			public MainMenuPanel createTable() {
				return new MainMenuPanel();
			}
		});
		register(new TableLayer.TableEntry(NotificationSettingsPanel.class, true) {
			@Override
			public NotificationSettingsPanel createTable() {
				return new NotificationSettingsPanel();
			}
		});
		register(new TableLayer.TableEntry(QuestionDialog.class, true) {
			@Override
			public QuestionDialog createTable() {
				return new QuestionDialog();
			}
		});
		register(new TableLayer.TableEntry(SettingsDialog.class, true) {
			@Override
			public SettingsDialog createTable() {
				return new SettingsDialog();
			}
		});
		register(new TableLayer.TableEntry(SignalBars.class, true) {
			@Override
			public SignalBars createTable() {
				return new SignalBars();
			}
		});
		// UsernameScreen requests WelcomeDialog through findOrCreate and casts the result to it.
		register(new TableLayer.TableEntry(WelcomeDialog.class, true) {
			@Override
			public WelcomeDialog createTable() {
				return new WelcomeDialog();
			}
		});
		// MessageDialog is imported from app.ingame but is registered among these panels rather
		// than in registerViews.
		register(new TableLayer.TableEntry(MessageDialog.class, true) {
			@Override
			public MessageDialog createTable() {
				return new MessageDialog();
			}
		});
		register(new TableLayer.TableEntry(EntryListPanel.class, true) {
			@Override
			public EntryListPanel createTable() {
				return new EntryListPanel();
			}
		});
		register(new TableLayer.TableEntry(MapBrowserPanel.class, true) {
			@Override
			public MapBrowserPanel createTable() {
				return new MapBrowserPanel(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(MapDetailsPanel.class, true) {
			@Override
			public MapDetailsPanel createTable() {
				return new MapDetailsPanel();
			}
		});
		register(new TableLayer.TableEntry(MapSelectPanel.class, true) {
			@Override
			public MapSelectPanel createTable() {
				return new MapSelectPanel();
			}
		});
		register(new TableLayer.TableEntry(CommentListPanel.class, true) {
			@Override
			public CommentListPanel createTable() {
				return new CommentListPanel();
			}
		});
		register(new TableLayer.TableEntry(CommentsPanel.class, true) {
			@Override
			public CommentsPanel createTable() {
				// CommentsPanel receives the registry, while CommentListPanel just above is built
				// with no argument.
				return new CommentsPanel(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(UserFilterPanel.class, true) {
			@Override
			public UserFilterPanel createTable() {
				return new UserFilterPanel();
			}
		});
		register(new TableLayer.TableEntry(UserProfile.class, true) {
			@Override
			public UserProfile createTable() {
				return new UserProfile();
			}
		});
		register(new TableLayer.TableEntry(NotificationsPanel.class, true) {
			@Override
			public NotificationsPanel createTable() {
				return new NotificationsPanel(IngameRegistry.this);
			}
		});
		register(new TableLayer.TableEntry(LevelPanel.class, true) {
			@Override
			public LevelPanel createTable() {
				return new LevelPanel();
			}
		});
		// Registered with false, as is StatusPanel above. PreviewScreen obtains this panel through
		// findOrCreate(ModePanel.class) and casts the result to ModePanel.
		register(new TableLayer.TableEntry(ModePanel.class, false) {
			@Override
			public ModePanel createTable() {
				return new ModePanel();
			}
		});
	}
	
	/**
	 * Runs the three groups in a fixed order: views, HUD, then panels. No class literal appears in
	 * more than one group, so reordering these calls never puts two factories under the same
	 * class.
	 */
	@Override
	public void registerAll() {
		registerViews();
		registerHud();
		registerPanels();
	}

}
