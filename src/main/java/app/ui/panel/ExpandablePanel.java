/*
 * Titled panel with a header of toggle button, title, arrow and close icon above a content table,
 * and a SectionAnimator that animates opening and closing. Children added through addActor go into
 * the content table, while the panel's own parts go in through super.addActor. setTitleStyle makes
 * the header visible, which makes setSize add 50 to the height and layoutParts give the header 50.
 * layoutParts runs once, on the first refresh, and places the header parts and sizes the content
 * to the remaining height. setExpanded rotates the arrow and hands the height change to the
 * animator.
 */
package app.ui.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;

/**
 * Lays out its children, but also supports titled,
 * expanding / contracting panels
 */
public abstract class ExpandablePanel extends LayoutGroup {

  private final Table headerTable;
  private final Actor closeIcon;
  private final Actor toggleButton;
  private final Label titleLabel;
  private final Actor arrowIcon;
  private final Table contentTable;
  private final Actor contentBackground;
  private boolean needsLayout = true;
  /**
   * Added as a direct child first, so it is drawn beneath the header and content; 0.16 is the
   * animation length in seconds.
   */
  private final SectionAnimator animator = new SectionAnimator(0.16f);

  private boolean expanded = true;
  private boolean toggleable = true;

  public ExpandablePanel() {
    super(false);

    // super.addActor is needed here and below because this class's addActor sends actors into the
    // content table.
    super.addActor(animator);

    headerTable = new Table();
    // The header stays hidden and takes no height until a title is set.
    headerTable.setLayoutEnabled(false);
    headerTable.setVisible(false);

    super.addActor(headerTable);

    toggleButton = new Image(GameAssets.getInstance().knobRegion);
    toggleButton.setColor(GameAssets.orangeOpaque);

    headerTable.addActor(toggleButton);

    toggleButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Clicks on the header do nothing when the title was set as non-toggleable.
        if (toggleable) {
          setExpanded(!isExpanded());
        }
      }
    });

    titleLabel = new Label("NA", GameAssets.getInstance().labelLarge);
    titleLabel.setTouchable(Touchable.disabled);

    headerTable.addActor(titleLabel);

    arrowIcon = new Image(GameAssets.getInstance().arrowRegion);
    arrowIcon.setTouchable(Touchable.disabled);
    // Centring the origin lets the 180-degree rotation in setExpanded flip the arrow in place.
    arrowIcon.setOrigin(arrowIcon.getWidth() / 2, arrowIcon.getHeight() / 2);

    headerTable.addActor(arrowIcon);

    closeIcon = new Image(GameAssets.getInstance().closeRegion);
    // Shrinks the close icon to 80% before centring its origin, so the origin matches the new
    // size.
    closeIcon.setSize(closeIcon.getWidth() * 0.8f, closeIcon.getHeight() * 0.8f);
    closeIcon.setOrigin(closeIcon.getWidth() / 2, closeIcon.getHeight() / 2);
    closeIcon.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // no close listener is ever set, so this does nothing
        getListener();
      }
    });

    headerTable.addActor(closeIcon);

    contentTable = new Table();
    contentTable.setLayoutEnabled(false);

    super.addActor(contentTable);

    contentBackground = new Image(GameAssets.getInstance().knobRegion);
    contentBackground.setColor(GameAssets.blackTranslucent);
    contentTable.addActor(contentBackground);

    // Registers the panel as its own single child, so it is its own parent until a containing
    // LayoutGroup's setChildren reassigns it; notifyParent ignores that self-parent case, and
    // stackChildren positions the panel at (0, 0).
    setChildren(this);
  }

  public boolean isExpanded() {
    return expanded;
  }

  private PanelListener getListener() {
    return null;
  }

  public void setExpanded(boolean state) {
    // Repeated calls with the current state do nothing, so an animation already running is not
    // restarted.
    if (state != isExpanded()) {
      expanded = state;

      // 0 degrees when expanded, 180 when collapsed.
      arrowIcon.setRotation(state ? 0f : 180f);

      animator.start(this, state);
    }
  }

  public abstract static class PanelListener {
  }

  public void setTitleWithToggle(String text) {
    this.setTitle(text, true);
  }

  public void setTitle(String title, boolean toggleable) {
    this.setTitleStyle(title, toggleable, GameAssets.orangeOpaque, false);
  }

  public void setTitleStyle(String title, boolean toggleable, Color color, boolean showClose) {
    this.toggleable = toggleable;
    this.titleLabel.setText(title);
    // Showing the header changes later setSize and layoutParts results, so the title has to be set
    // before the panel is sized.
    headerTable.setVisible(true);

    arrowIcon.setVisible(this.toggleable);
    closeIcon.setVisible(showClose);

    toggleButton.setColor(color);
  }

  @Override
  public void addActor(Actor actor) {
    contentTable.addActor(actor);
  }

  @Override
  public void refresh() {
    super.refresh();

    // layoutParts runs only on the first refresh; after later size changes it has to be called
    // directly.
    if (needsLayout) {
      layoutParts();
      needsLayout = false;
    }
  }

  @Override
  public boolean removeActor(Actor actor) {
    return contentTable.removeActor(actor);
  }

  @Override
  public void setSize(float width, float height) {
    contentTable.setSize(width, height);
    // The given height is for the content alone; with the header shown, setSize(200, 100) makes
    // the content 200 by 100 and the panel 200 by 150.
    super.setSize(width, headerTable.isVisible() ? height + 50 : height);
  }

  public void layoutParts() {
    headerTable.setSize(getWidth(), headerTable.isVisible() ? 50 : 0);

    toggleButton.setSize(headerTable.getWidth(), headerTable.getHeight());
    titleLabel.setPosition(5, (headerTable.getHeight() - titleLabel.getHeight()) / 2);
    arrowIcon.setPosition(getWidth() - arrowIcon.getWidth() - 5, (headerTable.getHeight() - arrowIcon.getHeight()) / 2);
    closeIcon.setPosition(getWidth() - closeIcon.getWidth() - 5, (headerTable.getHeight() - closeIcon.getHeight()) / 2);

    // The content starts at a y equal to the header height, so the header occupies the first 50
    // units of the panel.
    contentTable.setY(headerTable.getHeight());
    // Content takes whatever height remains, e.g. a 150-high panel with a 50 header leaves 100.
    contentTable.setSize(getWidth(), getHeight() - contentTable.getY());

    contentBackground.setSize(contentTable.getWidth(), contentTable.getHeight());
  }

  public float getContentHeight() {
    return contentTable.getHeight();
  }

  public Table getContent() {
    return contentTable;
  }

  public float getHeaderHeight() {
    return headerTable.getHeight();
  }
}
