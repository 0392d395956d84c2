/*
 * Abstract LayoutGroup that builds ChildPanel instances, expandable panels whose reported X and Y
 * add the enclosing BasePanel's own position.
 */
package app.ui.panel;

abstract public class BasePanel extends LayoutGroup {
  public BasePanel(boolean autoSize) {
    super(autoSize);
  }

  public class ChildPanel extends ExpandablePanel {
    @Override
    public float getX() {
      return super.getX() + BasePanel.this.getX();
    }

    @Override
    public float getY() {
      return super.getY() + BasePanel.this.getY();
    }
  }

  /**
   * A non-null title gives the child a toggleable header; the size is set after the title, so the
   * header's 50 is already counted.
   */
  protected ChildPanel createChild(String title) {
    ChildPanel result = new ChildPanel();

    if (title != null) {
      result.setTitleWithToggle(title);
    }

    result.setSize(0, 0);

    return result;
  }
}
