/*
 * Stacks comment widgets vertically inside a reactive table and keeps the table's height at the
 * top edge of the highest widget plus a 5-unit margin. The widgets list is kept in ascending y
 * order, so its last element is the highest. addComment appends at the current height,
 * insertComment puts a new widget at y 5 and shifts all the others up, and removeComment shifts
 * the widgets after the removed one down. Each widget receives the listener held when it is
 * created, so setListener must be called before comments are added for those widgets to report
 * actions.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import app.ui.ReactiveTable;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

public class CommentList extends ReactiveTable {

    /**
     * Holds the same widgets that are added as children, in ascending y order. It is a raw List,
     * so entries are cast back to Actor or CommentWidget when read.
     */
    private final List widgets;
    private CommentWidget.CommentActionListener listener;

    /* Constructor */
    public CommentList(float width) {
        this.widgets = new ArrayList();
        // Height 5 is the empty-list height, the same value used by updateHeight and
        // clearComments.
        this.setSize(width, 5.0f);
    }

    /************************************************************************************
     * Private parts
     ************************************************************************************/

    private void updateHeight() {
        if (this.widgets.isEmpty()) {
            this.setHeight(5.0f);
            return;
        }
        final Actor last = (Actor) this.widgets.get(this.widgets.size() - 1);
        // Example: a last widget at y 70 with height 40 gives a table height of 115.
        this.setHeight(last.getY() + last.getHeight() + 5.0f);
    }

    /************************************************************************************
     * Public API
     ************************************************************************************/

    public void addComment(Comment comment, boolean deletable) {

        CommentWidget widget = new CommentWidget(this.getWidth());
        widget.setListener(this.listener);
        widget.bind(comment, deletable);
        // Placing the widget at the current height leaves a 5-unit gap. From an empty list the
        // first widget lands at y 5; if it is 60 high, the height becomes 70 and the next widget
        // lands at y 70.
        widget.setY(this.getHeight());
        this.addActor(widget);
        this.widgets.add(widget);

        this.updateHeight();
    }

    public void insertComment(Comment comment) {

        CommentWidget widget = new CommentWidget(this.getWidth());
        widget.setListener(this.listener);
        widget.bind(comment, true);
        widget.setY(5.0f);
        this.addActor(widget);

        // Each existing widget moves up by the new widget's height plus the gap. For example, a
        // 30-high insert moves widgets at y 5 and 70 to y 40 and 105.
        for (int i = 0; i < this.widgets.size(); i++) {
            ((Actor) this.widgets.get(i)).moveBy(0.0f, widget.getHeight() + 5.0f);
        }

        // Inserting at index 0 keeps the list in ascending y order, so updateHeight still reads
        // the highest widget last.
        this.widgets.add(0, widget);
        this.updateHeight();

    }

    public void addComments(List<Comment> comments, User currentUser) {

        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            // A delete button is shown only on comments whose user matches the current user's
            // object id.
            boolean deletable = comment.getUser() == currentUser.getObjectId();
            addComment(comment, deletable);
        }
    }

    public void clearComments() {

        for (int i = 0; i < this.widgets.size(); i++) {
            this.removeActor((Actor) this.widgets.get(i));
        }
        this.widgets.clear();

        this.setHeight(5.0f);
    }

    public void removeComment(Comment comment) {

        // Removes the matching widget and moves all widgets after it up into the gap
        boolean found = false;
        float delta = 0.0f;
        CommentWidget removed = null;

        for (int i = 0; i < this.widgets.size(); i++) {
            CommentWidget widget = (CommentWidget) this.widgets.get(i);

            if (found) {
                widget.moveBy(0.0f, delta);
            } else {
                if (widget.getComment().getObjectId() == comment.getObjectId()) {
                    // The shift is negative: the removed widget's height plus the gap. For
                    // example, removing a 60-high widget at y 5 moves the next widget from y 70 to
                    // y 5.
                    delta = -(((CommentWidget) this.widgets.get(i)).getHeight()) - 5.0f;
                    this.removeActor((Actor) this.widgets.get(i));
                    removed = widget;
                    found = true;
                }
            }
        }

        if (removed != null) {
            // The widget is taken out of the list after the loop so indices stay valid while
            // iterating. If no id matches, nothing moves and only the height is recomputed.
            this.widgets.remove(removed);
        }

        this.updateHeight();
    }

    public void setListener(CommentWidget.CommentActionListener listener) {
        this.listener = listener;
    }

}
