/*
 * A fixed-width panel that shows one map's title and scrollable description, with buttons to
 * share, delete, build, rename and describe it. Each button forwards its click to one
 * PanelListener; while no listener is set, clicks do nothing. showMap fills the header and
 * description, and onUpdate keeps the panel centered on screen each frame. The inner
 * DescriptionPane positions its label by hand inside a pane that scrolls only vertically.
 */
package app.mapdetails;

import app.assets.GameAssets;
import app.game.GameMath;
import app.map.Vehicle;
import app.ui.ReactiveTable;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import norverix.Strings;

public class MapDetailsPanel extends ListPanel {

  private final HeaderSection titleLabel;
  private final LabelButton deleteButton;
  private final LabelButton shareButton;
  private final LabelButton descriptionButton;
  private final LabelButton buildButton;
  private final DescriptionPane descriptionPane;
  private final LabelButton renameButton;

  // --------------------------------------------------------------------------

  protected PanelListener listener;

  // --------------------------------------------------------------------------

  public MapDetailsPanel() {
    super();

    // Set before the description pane is built, because that pane takes its width from this panel:
    // 300 - 30 gives 270.
    setWidth(300);

    // prepare buttons

    this.buildButton = ListPanel.createIconButton(GameAssets.getInstance().buildIcon, Strings.get("im_build"), true, false);
    this.buildButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onBuild();
      }
    });

    this.deleteButton = ListPanel.createIconButton(GameAssets.getInstance().deleteIcon, Strings.get("mm_delete"), true, false);
    this.deleteButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onDelete();
      }
    });

    this.shareButton = ListPanel.createIconButton(GameAssets.getInstance().shareIcon, Strings.get("mm_share"), true, false);
    this.shareButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Share calls back only while setShareEnabled has left the button enabled.
        if (listener != null && shareButton.isEnabled()) listener.onShare();
      }
    });

    this.descriptionButton = ListPanel.createIconButton(GameAssets.getInstance().infoIcon, Strings.get("im_mapdesc"), true, false);
    this.descriptionButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onDescribe();
      }
    });

    this.renameButton = ListPanel.createIconButton(GameAssets.getInstance().infoIcon, Strings.get("im_mapname"), true, false);
    this.renameButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onRename();
      }
    });

    // prepare controls

    this.descriptionPane = new DescriptionPane();

    // add controls

    this.titleLabel = addHeader("NA");

    // Rows appear in the order they are added: description, separator, the three action buttons,
    // then rename and describe.
    addRow(this.descriptionPane);
    createSeparator();
    addRow(this.shareButton, this.deleteButton, this.buildButton);
    addRow(this.renameButton, this.descriptionButton);

    refresh2();
  }

  public void showMap(Vehicle vehicle) {
    // A null name is checked first, so trim is never called on it; blank or whitespace-only names
    // show the localized no-name text.
    this.titleLabel.setTitle(vehicle.getName() == null || vehicle.getName().trim().length() == 0 ? Strings.get("mm_noname") : vehicle.getName());
    GameMath.alignMultiLabel(this.descriptionPane.getLabel());

    // Unlike the name, the description is not null-checked, so the vehicle must supply one. The
    // refresh that follows lays the label out again for the new text.
    this.descriptionPane.getLabel().setText(vehicle.getDescription().trim().length() == 0 ? Strings.get("nodesc") : vehicle.getDescription());
    this.descriptionPane.refresh();
  }

  public void setListener(PanelListener listener) {
    this.listener = listener;
  }

  public void setShareEnabled(boolean enabled) {
    this.shareButton.setEnabled(enabled);
  }

  // --------------------------------------------------------------------------

  @Override
  public void onUpdate(float screenWidth, float screenHeight, float deltaTime) {
    // Centers the panel; on a 1280-wide screen a 300-wide panel gets x = (1280 - 300) / 2 = 490.
    setPosition((screenWidth - getWidth()) / 2.0f, (screenHeight - getHeight()) / 2.0f);
  }

  @Override
  public void onReady() {
    super.onReady();
  }

  // --------------------------------------------------------------------------

  private class DescriptionPane extends ReactiveTable {

    private final MultiLinedLabel label;
    private final ScrollPane scrollPane;
    private final Group content;

    public DescriptionPane() {
      // With layout off, children keep the sizes and positions that refresh sets by hand.
      setLayoutEnabled(false);

      this.label = new MultiLinedLabel("NA", GameAssets.getInstance().labelSmall);
      this.label.setWrap(true);
      this.label.setAlignment(Align.center);

      this.content = new Group();
      this.content.addActor(this.label);

      this.scrollPane = new ScrollPane(this.content);
      // Horizontal scrolling is off and vertical is on, so the wrapped text scrolls only up and
      // down.
      this.scrollPane.setScrollingDisabled(true, false);
      this.scrollPane.setFadeScrollBars(false);
      addActor(this.scrollPane);

      markReady();

      // Preset width and height
      setSize(MapDetailsPanel.this.getWidth() - 30, 300);
    }

    public MultiLinedLabel getLabel() {
      return label;
    }

    @Override
    public void refresh() {
      super.refresh();

      // The label takes the pane's width so it wraps there; layout() then makes getPrefHeight
      // reflect the wrapped text.
      this.label.setWidth(getWidth());
      this.label.layout();
      this.label.setY(5);
      // The label sits 5 above the content's bottom with 10 of extra height, and the content is 5
      // taller than the label so the text is not clipped.
      this.label.setHeight(this.label.getPrefHeight() + 10);

      this.content.setSize(this.label.getWidth(), this.label.getHeight()+5);

      this.scrollPane.setSize(getWidth(), getHeight());
      this.scrollPane.layout();
      // Scrolls to the bottom of the content on each refresh; updateVisualScroll applies the
      // position at once instead of animating to it.
      this.scrollPane.setScrollPercentY(1.0f);
      this.scrollPane.updateVisualScroll();
    }
  }

  // --------------------------------------------------------------------------

  public interface PanelListener {
    void onDelete();
    void onRename();
    void onBuild();
    void onShare();
    void onDescribe();
  }

}
