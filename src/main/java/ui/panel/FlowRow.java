/*
 * Lays actors out in a Group owned by one section, wrapping them into rows that fit the panel
 * width. contentHeight holds the height stacked so far; the panel reads it through getHeight2 and
 * moves the group with setOffsetY. The group goes onto the panel directly or into its content
 * group, depending on the constructor flag.
 */
package ui.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class FlowRow extends Section {
    private final Group group;
    private int contentHeight = 0;
    private Actor[] actors;

    FlowRow(ListPanel panel) {
        this(panel, false);
    }

    /**
     * rowStart and rowEnd are both inclusive. Each actor is centered in an equal-width column of
     * the panel and placed at the current contentHeight. For example, with a 300-wide panel and 3
     * actors each column is 100 wide, so a 60-wide actor at i=1 gets x = 100 + 20 = 120.
     */
    private void layoutRow(Actor[] actors, int rowStart, int rowEnd) {
        final int row = rowEnd - rowStart + 1;

        for (int i = 0; i < row; i++) {
            final Actor actor = actors[i+rowStart];
            float columnWidth = panel.getWidth() / row;
            actor.setPosition(i * columnWidth + (columnWidth - actor.getWidth()) / 2, contentHeight);
            group.addActor(actor);
        }
    }

    @Override
    public float getHeight2() {
        // The group's height is synced to contentHeight, so the panel sees the stacked height.
        group.setHeight(contentHeight);
        return group.getHeight();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        group.setVisible(enabled);
    }

    @Override
    public void setOffsetY(float offsetY) {
        group.setY(offsetY);
    }

    public void addActor(Actor actor) {
        group.addActor(actor);
        // The actor keeps its own position. The height grows only if the actor's top edge passes
        // it, and the cast truncates fractions.
        contentHeight = (int) Math.max(contentHeight, actor.getY() + actor.getHeight());
    }

    public void addActors(Actor... actors) {
        int r = 0;
        float width = 0, height = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            // A row closes once the next actor would overflow the panel width. If the first actor
            // alone is wider than the panel, i - 1 is -1, so an empty range is laid out and zero
            // height is added.
            if (actor.getWidth() + width > panel.getWidth()) {
                layoutRow(actors, r, i - 1);
                contentHeight += height;
                r = i;
                width = 0;
                height = 0;
            }
            height = Math.max(height, actors[i].getHeight());
            width += actors[i].getWidth();

        }
        // Lays out the last, still open row.
        if (width > 0) {
            layoutRow(actors, r, actors.length - 1);
            contentHeight += height;
        }
        this.actors = actors;
    }

    public void removeActor(Actor item) {
        group.removeActor(item);
    }

    public void replaceActors(Actor... items) {
        // The height is reset before reflowing, because addActors adds to it. group.clear() also
        // drops any actors that were added singly with addActor.
        contentHeight = 0;
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (!group.removeActor(actors[i])) {
                    System.out.println("Failure to remove " + actors[i].getClass().getSimpleName());
                }
            }
        }
        group.clear();
        addActors(items);
        // Asks the panel to recompute the section offsets, since this row's height may have
        // changed.
        panel.layoutSections();
    }

    /**
     * With parent true the group is placed on the panel itself, outside the scrolled content.
     */
    FlowRow(ListPanel panel, boolean parent) {
        super(panel);
        this.group = new Group();

        if (parent) {
            panel.addActor(group);
        } else {
            panel.addContent(group);
        }
    }

}
