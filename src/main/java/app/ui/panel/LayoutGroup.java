/*
 * Base for tables that stack a fixed array of child LayoutGroups in a column with 5-unit gaps.
 * setChildren stores the array, points each child's parent at this group, widens every child to
 * the widest one and stacks them; notifyParent lets a child make its parent restack after its
 * height changes.
 */
package app.ui.panel;

import com.badlogic.gdx.graphics.Color;

import app.ui.ReactiveTable;

public abstract class LayoutGroup extends ReactiveTable {
  protected static final Color shade = new Color(0f, 0f, 0f, 0.3f);

  private LayoutGroup parent;
  /**
   * Null until setChildren runs, so stackChildren needs setChildren to have been called first.
   */
  private LayoutGroup[] children;
  private boolean included = true;
  private boolean autoSize;

  public LayoutGroup(boolean autoSize) {
    this.autoSize = autoSize;
    setLayoutEnabled(false);
  }

  @Override
  public void onUpdate(float x, float y, float delta) {
  }

  public boolean isIncluded() {
    return included;
  }

  /**
   * With included children 50 and 30 high, they go to y 0 and 55, and the group becomes 85 high
   * and as wide as the widest child.
   */
  protected void stackChildren() {
    float yOffset = 0;
    float maxWidth = 0;

    // stack children
    for (int i = 0; i < children.length; i++) {
      // The gap goes in only once something has added height, so the first child sits at 0.
      if (yOffset > 0) {
        yOffset += 5;
      }

      children[i].setPosition(0, yOffset);

      // A child that is not included is still positioned but adds no height.
      if (children[i].isIncluded()) {
        yOffset += children[i].getHeight();
      }

      maxWidth = Math.max(children[i].getWidth(), maxWidth);
    }

    setSize(maxWidth, yOffset);
  }

  public void notifyParent() {
    // A group that is its own parent is skipped, so it does not restack itself here.
    if (parent != null && parent != this) {
      parent.stackChildren();
    }
  }

  protected void setChildren(LayoutGroup... children) {
    this.children = children;

    float maxWidth = 0;
    for (int i = 0; i < this.children.length; i++) {
      LayoutGroup child = this.children[i];
      child.parent = this;

      maxWidth = Math.max(child.getWidth(), maxWidth);
    }

    // A second pass is needed because the widest width is known only after the first loop.
    for (int i = 0; i < this.children.length; i++) {
      this.children[i].setWidth(maxWidth);
    }

    stackChildren();
  }

  @Override
  public void reset() {

  }
}
