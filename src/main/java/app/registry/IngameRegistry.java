package app.registry;

import app.dialog.AlertDialog;
import app.dialog.ChoiceDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.EditDialog;
import app.dialog.FormDialog;
import app.dialog.HelpDialog;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.ingame.MessageDialog;
import app.dialog.NoticeDialog;
import app.dialog.OptionDialog;
import app.dialog.StyledDialog;
import app.dialog.WelcomeDialog;
import app.editor.EditorMenu;
import app.editor.EditorPalette;
import app.editor.EditorPanel;
import app.editor.EditorToolbar;
import app.editor.EditorWindow;
import app.hud.HudOverlay;
import app.hud.HudPanel;
import app.overlay.OverlayView;
import app.panels.ActionPanel;
import app.panels.GroupPanel;
import app.panels.HistoryPanel;
import app.panels.InfoPanel;
import app.panels.KeyPanel;
import app.panels.LayoutPanel;
import app.popup.PopupWindow;
import app.tools.ToolBar;
import app.tools.ToolBox;
import app.tools.ToolMenu;
import app.tools.ToolOverlay;
import app.tools.ToolPanel;
import app.traffic.Presets;
import app.traffic.TrafficModel;
import app.ui.MenuBar;
import app.ui.StatusBar;
import app.ui.TitleBar;
import app.view.ViewRegistry;
import app.widgets.ModeOverview;
import app.widgets.ModePanel;

import se.nornevan.software.trafficbuilder.view.ingame.IngameBadge;
import se.nornevan.software.trafficbuilder.view.ingame.IngameBanner;
import se.nornevan.software.trafficbuilder.view.ingame.IngameCard;
import se.nornevan.software.trafficbuilder.view.ingame.IngameContainer;
import se.nornevan.software.trafficbuilder.view.ingame.IngameDock;
import se.nornevan.software.trafficbuilder.view.ingame.IngameDrawer;
import se.nornevan.software.trafficbuilder.view.ingame.IngameFooter;
import se.nornevan.software.trafficbuilder.view.ingame.IngameFrame;
import se.nornevan.software.trafficbuilder.view.ingame.IngameGrid;
import se.nornevan.software.trafficbuilder.view.ingame.IngameHeader;
import se.nornevan.software.trafficbuilder.view.ingame.IngameHud;
import se.nornevan.software.trafficbuilder.view.ingame.IngameIndicator;
import se.nornevan.software.trafficbuilder.view.ingame.IngameInfoView;
import se.nornevan.software.trafficbuilder.view.ingame.IngameLayer;
import se.nornevan.software.trafficbuilder.view.ingame.IngameLegend;
import se.nornevan.software.trafficbuilder.view.ingame.IngameList;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMarker;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.IngameModelView;
import se.nornevan.software.trafficbuilder.view.ingame.IngameOverlay;
import se.nornevan.software.trafficbuilder.view.ingame.IngamePalette;
import se.nornevan.software.trafficbuilder.view.ingame.IngamePopup;
import se.nornevan.software.trafficbuilder.view.ingame.IngameSelector;
import se.nornevan.software.trafficbuilder.view.ingame.IngameSheet;
import se.nornevan.software.trafficbuilder.view.ingame.IngameSidebar;
import se.nornevan.software.trafficbuilder.view.ingame.IngameStatusView;
import se.nornevan.software.trafficbuilder.view.ingame.IngameStrip;
import se.nornevan.software.trafficbuilder.view.ingame.IngameTabs;
import se.nornevan.software.trafficbuilder.view.ingame.IngameToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.IngameTooltip;
import se.nornevan.software.trafficbuilder.view.ingame.IngameTray;
import se.nornevan.software.trafficbuilder.view.ingame.IngameWindow;
import se.nornevan.software.trafficbuilder.view.ingame.option.OptionsMenu;
import se.nornevan.software.trafficbuilder.view.ingame.option.OptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.option.OptionsWindow;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropDetails;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropDialog;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropEditor;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropInspector;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropList;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropPalette;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropPreview;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropSelector;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropSettings;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropTooltip;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropWindow;

// Registers the factories for all ingame views and dialogs
public class IngameRegistry extends ViewRegistry {
	/**
	 * Shared by every factory that builds a model-backed view; factories read it when create()
	 * runs, not at registration
	 */
	private final TrafficModel model;
	
	/**
	 * Nothing is registered here; entries exist only after registerAll runs
	 */
	public IngameRegistry(IngameContainer container, TrafficModel model) {
		this.model = model;
	}
	
	/**
	 * Each Entry pairs a view class with a factory; create() returns a new instance on each call.
	 * Most entries here pass true as the second argument; StatusBar, IngameLayer and InputDialog
	 * pass false
	 */
	private void registerViews() {
		// Factories taking model get the field set in the constructor
		register(new ViewRegistry.Entry(PropWindow.class, true) {
			@Override
			public PropWindow create() {
				return new PropWindow(model);
			}
		});
		register(new ViewRegistry.Entry(PropTooltip.class, true) {
			@Override
			public PropTooltip create() {
				return new PropTooltip();
			}
		});
		register(new ViewRegistry.Entry(PropDialog.class, true) {
			@Override
			public PropDialog create() {
				// IngameRegistry.this passes the outer registry; a bare this inside create() would
				// be the anonymous Entry
				return new PropDialog(model, IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(MenuBar.class, true) {
			@Override
			public MenuBar create() {
				return new MenuBar();
			}
		});
		register(new ViewRegistry.Entry(TitleBar.class, true) {
			@Override
			public TitleBar create() {
				return new TitleBar();
			}
		});
		register(new ViewRegistry.Entry(OptionsWindow.class, true) {
			@Override
			public OptionsWindow create() {
				// Gets the registry itself rather than the model, like the HUD overlay, most
				// panels and PopupWindow
				return new OptionsWindow(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(OptionsPanel.class, true) {
			@Override
			public OptionsPanel create() {
				return new OptionsPanel(model);
			}
		});
		register(new ViewRegistry.Entry(OptionsMenu.class, true) {
			@Override
			public OptionsMenu create() {
				return new OptionsMenu(model);
			}
		});
		register(new ViewRegistry.Entry(IngamePalette.class, true) {
			@Override
			public IngamePalette create() {
				return new IngamePalette();
			}
		});
		register(new ViewRegistry.Entry(IngameList.class, true) {
			@Override
			public IngameList create() {
				return new IngameList();
			}
		});
		register(new ViewRegistry.Entry(PropPanel.class, true) {
			@Override
			public PropPanel create() {
				return new PropPanel(model);
			}
		});
		register(new ViewRegistry.Entry(IngameBadge.class, true) {
			@Override
			public IngameBadge create() {
				return new IngameBadge();
			}
		});
		register(new ViewRegistry.Entry(IngameInfoView.class, true) {
			@Override
			public IngameInfoView create() {
				return new IngameInfoView(model);
			}
		});
		register(new ViewRegistry.Entry(IngameStatusView.class, true) {
			@Override
			public IngameStatusView create() {
				return new IngameStatusView(model);
			}
		});
		register(new ViewRegistry.Entry(PropInspector.class, true) {
			@Override
			public PropInspector create() {
				return new PropInspector(model);
			}
		});
		register(new ViewRegistry.Entry(IngameWindow.class, true) {
			@Override
			public IngameWindow create() {
				return new IngameWindow();
			}
		});
		register(new ViewRegistry.Entry(IngameDock.class, true) {
			@Override
			public IngameDock create() {
				return new IngameDock();
			}
		});
		register(new ViewRegistry.Entry(IngameMenu.class, true) {
			@Override
			public IngameMenu create() {
				return new IngameMenu();
			}
		});
		register(new ViewRegistry.Entry(IngameTooltip.class, true) {
			@Override
			public IngameTooltip create() {
				return new IngameTooltip();
			}
		});
		register(new ViewRegistry.Entry(IngamePopup.class, true) {
			@Override
			public IngamePopup create() {
				return new IngamePopup();
			}
		});
		register(new ViewRegistry.Entry(IngameIndicator.class, true) {
			@Override
			public IngameIndicator create() {
				return new IngameIndicator();
			}
		});
		register(new ViewRegistry.Entry(IngameToolbar.class, true) {
			@Override
			public IngameToolbar create() {
				return new IngameToolbar();
			}
		});
		register(new ViewRegistry.Entry(IngameCard.class, true) {
			@Override
			public IngameCard create() {
				return new IngameCard();
			}
		});
		register(new ViewRegistry.Entry(IngameFrame.class, true) {
			@Override
			public IngameFrame create() {
				return new IngameFrame();
			}
		});
		register(new ViewRegistry.Entry(IngameTabs.class, true) {
			@Override
			public IngameTabs create() {
				return new IngameTabs();
			}
		});
		register(new ViewRegistry.Entry(IngameHeader.class, true) {
			@Override
			public IngameHeader create() {
				return new IngameHeader();
			}
		});
		// UpdateScreen obtains this dialog through findOrCreate, so it must stay registered
		register(new ViewRegistry.Entry(ConfirmDialog2.class, true) {
			@Override
			public ConfirmDialog2 create() {
				return new ConfirmDialog2();
			}
		});
		register(new ViewRegistry.Entry(IngameStrip.class, true) {
			@Override
			public IngameStrip create() {
				return new IngameStrip();
			}
		});
		// Passes false, as do IngameLayer and InputDialog, unlike the other entries in this group
		register(new ViewRegistry.Entry(StatusBar.class, false) {
			@Override
			public StatusBar create() {
				return new StatusBar(model);
			}
		});
		register(new ViewRegistry.Entry(IngameModelView.class, true) {
			@Override
			public IngameModelView create() {
				return new IngameModelView(model);
			}
		});
		register(new ViewRegistry.Entry(IngameOverlay.class, true) {
			@Override
			public IngameOverlay create() {
				return new IngameOverlay();
			}
		});
		register(new ViewRegistry.Entry(IngameLayer.class, false) {
			@Override
			public IngameLayer create() {
				return new IngameLayer();
			}
		});
		register(new ViewRegistry.Entry(IngameMarker.class, true) {
			@Override
			public IngameMarker create() {
				return new IngameMarker();
			}
		});
		register(new ViewRegistry.Entry(IngameSelector.class, true) {
			@Override
			public IngameSelector create() {
				return new IngameSelector();
			}
		});
		register(new ViewRegistry.Entry(IngameFooter.class, true) {
			@Override
			public IngameFooter create() {
				return new IngameFooter();
			}
		});
		register(new ViewRegistry.Entry(PropSettings.class, true) {
			@Override
			public PropSettings create() {
				return new PropSettings(model);
			}
		});
		register(new ViewRegistry.Entry(IngameSheet.class, true) {
			@Override
			public IngameSheet create() {
				return new IngameSheet();
			}
		});
		register(new ViewRegistry.Entry(IngameDrawer.class, true) {
			@Override
			public IngameDrawer create() {
				return new IngameDrawer();
			}
		});
		register(new ViewRegistry.Entry(IngameBanner.class, true) {
			@Override
			public IngameBanner create() {
				return new IngameBanner();
			}
		});
		register(new ViewRegistry.Entry(PropPreview.class, true) {
			@Override
			public PropPreview create() {
				return new PropPreview();
			}
		});
		register(new ViewRegistry.Entry(IngameSidebar.class, true) {
			@Override
			public IngameSidebar create() {
				return new IngameSidebar();
			}
		});
		register(new ViewRegistry.Entry(PropToolbar.class, true) {
			@Override
			public PropToolbar create() {
				return new PropToolbar();
			}
		});
		register(new ViewRegistry.Entry(PropList.class, true) {
			@Override
			public PropList create() {
				return new PropList(model);
			}
		});
		register(new ViewRegistry.Entry(PropDetails.class, true) {
			@Override
			public PropDetails create() {
				return new PropDetails(model);
			}
		});
		register(new ViewRegistry.Entry(PropEditor.class, true) {
			@Override
			public PropEditor create() {
				return new PropEditor(model);
			}
		});
		register(new ViewRegistry.Entry(PropPalette.class, true) {
			@Override
			public PropPalette create() {
				return new PropPalette(model);
			}
		});
		register(new ViewRegistry.Entry(IngameTray.class, true) {
			@Override
			public IngameTray create() {
				return new IngameTray();
			}
		});
		register(new ViewRegistry.Entry(IngameGrid.class, true) {
			@Override
			public IngameGrid create() {
				return new IngameGrid();
			}
		});
		register(new ViewRegistry.Entry(HudPanel.class, true) {
			@Override
			public HudPanel create() {
				return new HudPanel();
			}
		});
		register(new ViewRegistry.Entry(OptionDialog.class, true) {
			@Override
			public OptionDialog create() {
				return new OptionDialog();
			}
		});
		register(new ViewRegistry.Entry(PropSelector.class, true) {
			@Override
			public PropSelector create() {
				return new PropSelector(model);
			}
		});
		register(new ViewRegistry.Entry(IngameLegend.class, true) {
			@Override
			public IngameLegend create() {
				return new IngameLegend();
			}
		});
		register(new ViewRegistry.Entry(HelpDialog.class, true) {
			@Override
			public HelpDialog create() {
				return new HelpDialog();
			}
		});
		register(new ViewRegistry.Entry(MessageDialog.class, true) {
			@Override
			public MessageDialog create() {
				return new MessageDialog();
			}
		});
		register(new ViewRegistry.Entry(ListDialog.class, true) {
			@Override
			public ListDialog create() {
				return new ListDialog();
			}
		});
		register(new ViewRegistry.Entry(EditorMenu.class, true) {
			@Override
			public EditorMenu create() {
				return new EditorMenu();
			}
		});
		register(new ViewRegistry.Entry(KeyPanel.class, true) {
			@Override
			public KeyPanel create() {
				return new KeyPanel();
			}
		});
		register(new ViewRegistry.Entry(InfoPanel.class, true) {
			@Override
			public InfoPanel create() {
				return new InfoPanel();
			}
		});
		register(new ViewRegistry.Entry(GroupPanel.class, true) {
			@Override
			public GroupPanel create() {
				return new GroupPanel();
			}
		});
		register(new ViewRegistry.Entry(HistoryPanel.class, true) {
			@Override
			public HistoryPanel create() {
				return new HistoryPanel();
			}
		});
		register(new ViewRegistry.Entry(InputDialog.class, false) {
			@Override
			public InputDialog create() {
				return new InputDialog();
			}
		});
		register(new ViewRegistry.Entry(EditorPanel.class, true) {
			@Override
			public EditorPanel create() {
				return new EditorPanel();
			}
		});
		register(new ViewRegistry.Entry(NoticeDialog.class, true) {
			@Override
			public NoticeDialog create() {
				return new NoticeDialog();
			}
		});
		register(new ViewRegistry.Entry(EditorToolbar.class, true) {
			@Override
			public EditorToolbar create() {
				return new EditorToolbar();
			}
		});
		register(new ViewRegistry.Entry(EditorPalette.class, true) {
			@Override
			public EditorPalette create() {
				return new EditorPalette();
			}
		});
		register(new ViewRegistry.Entry(AlertDialog.class, true) {
			@Override
			public AlertDialog create() {
				return new AlertDialog();
			}
		});
		register(new ViewRegistry.Entry(ChoiceDialog.class, true) {
			@Override
			public ChoiceDialog create() {
				return new ChoiceDialog();
			}
		});
		register(new ViewRegistry.Entry(FormDialog.class, true) {
			@Override
			public FormDialog create() {
				return new FormDialog();
			}
		});
		// UsernameScreen obtains this dialog through findOrCreate
		register(new ViewRegistry.Entry(WelcomeDialog.class, true) {
			@Override
			public WelcomeDialog create() {
				return new WelcomeDialog();
			}
		});
		register(new ViewRegistry.Entry(ActionPanel.class, true) {
			@Override
			public ActionPanel create() {
				return new ActionPanel();
			}
		});
		register(new ViewRegistry.Entry(StyledDialog.class, true) {
			@Override
			public StyledDialog create() {
				// The only factory here given a preset as well as the model
				return new StyledDialog(Presets.DIALOG, model);
			}
		});
	}
	
	/**
	 * Both HUD entries pass false
	 */
	private void registerHud() {
		register(new ViewRegistry.Entry(IngameHud.class, false) {
			@Override
			public IngameHud create() {
				return new IngameHud();
			}
		});
		register(new ViewRegistry.Entry(HudOverlay.class, false) {
			@Override
			public HudOverlay create() {
				// Receives the registry so it can be handed the outer instance, not the Entry
				return new HudOverlay(IngameRegistry.this);
			}
		});
	}
	
	/**
	 * All entries in this group pass false except EditDialog and PopupWindow
	 */
	private void registerPanels() {
		register(new ViewRegistry.Entry(ToolMenu.class, false) {
			@Override
			public ToolMenu create() {
				return new ToolMenu(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(ToolBar.class, false) {
			@Override
			public ToolBar create() {
				return new ToolBar(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(ToolBox.class, false) {
			@Override
			public ToolBox create() {
				return new ToolBox(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(ToolPanel.class, false) {
			@Override
			public ToolPanel create() {
				return new ToolPanel(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(ToolOverlay.class, false) {
			@Override
			public ToolOverlay create() {
				return new ToolOverlay(IngameRegistry.this);
			}
		});
		// PreviewScreen obtains this panel through findOrCreate
		register(new ViewRegistry.Entry(ModePanel.class, false) {
			@Override
			public ModePanel create() {
				return new ModePanel();
			}
		});
		register(new ViewRegistry.Entry(ModeOverview.class, false) {
			@Override
			public ModeOverview create() {
				return new ModeOverview();
			}
		});
		register(new ViewRegistry.Entry(EditorWindow.class, false) {
			@Override
			public EditorWindow create() {
				return new EditorWindow(IngameRegistry.this);
			}
		});
		register(new ViewRegistry.Entry(OverlayView.class, false) {
			@Override
			public OverlayView create() {
				return new OverlayView();
			}
		});
		register(new ViewRegistry.Entry(LayoutPanel.class, false) {
			@Override
			public LayoutPanel create() {
				return new LayoutPanel(IngameRegistry.this);
			}
		});
		// Passes true, unlike the earlier entries in this group
		register(new ViewRegistry.Entry(EditDialog.class, true) {
			@Override
			public EditDialog create() {
				return new EditDialog();
			}
		});
		register(new ViewRegistry.Entry(PopupWindow.class, true) {
			@Override
			public PopupWindow create() {
				return new PopupWindow(IngameRegistry.this);
			}
		});
	}
	
	@Override
	public void registerAll() {
		registerViews();
		registerHud();
		registerPanels();
	}

}
