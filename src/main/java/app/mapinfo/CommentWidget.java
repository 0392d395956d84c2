/*
 * Displays one comment as a fixed-width block: a tinted background image, the author's name as a
 * clickable bubble, the posting date, the wrapped comment text, and reply, report and delete
 * bubbles. The constructor only creates and wires the children. bind sizes and positions them from
 * the comment and computes the widget's height from the wrapped text, so bind must run before that
 * height is used; CommentList reads it right after binding. Each click forwards the bound comment,
 * or its user, to the listener when one is set.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;
import app.ui.SelectableButton;
import app.ui.TextBubble;
import norverix.Strings;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;

//region Comment Widget

public class CommentWidget extends ReactiveTable {

    /**
     * This image is stretched over the whole widget in refresh and serves as its background.
     */
    private final Actor avatar;
    private final TextBubble nameButton;
    private final FittingLabel dateLabel;
    private final MultiLinedLabel textLabel;
    private final SelectableButton replyButton, reportButton, deleteButton;

    private CommentActionListener listener;
    private Comment comment;

    /* Constructor */
    public CommentWidget(float width) {
        this.setWidth(width);

        this.avatar = new Image(GameAssets.getInstance().knobRegion);
        this.avatar.setColor(GameAssets.whiteSubtle);
        this.addActor(this.avatar);

        this.nameButton = new TextBubble("NA");
        this.nameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (CommentWidget.this.listener != null) {
                    CommentWidget.this.listener.onUserClicked(CommentWidget.this.comment.getUser());
                }
            }
        });
        this.addActor(this.nameButton);

        this.dateLabel = new FittingLabel(GameAssets.getInstance().labelStyleLarge);
        // The date row and text block sit at fixed y offsets, 12 and 36. The buttons are placed
        // along the top edge in bind.
        this.dateLabel.setPosition(5.0f, 12.0f);
        this.addActor(this.dateLabel);

        this.textLabel = new MultiLinedLabel("NA", GameAssets.getInstance().labelSmall);
        this.textLabel.setPosition(5.0f, 36.0f);
        this.addActor(this.textLabel);

        this.replyButton = new TextBubble(Strings.get("mm_reply"));
        this.replyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (CommentWidget.this.listener != null) {
                    CommentWidget.this.listener.onReply(CommentWidget.this.comment);
                }
            }
        });
        this.addActor(this.replyButton);

        this.reportButton = new TextBubble(Strings.get("mm_report"));
        this.reportButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (CommentWidget.this.listener != null) {
                    CommentWidget.this.listener.onReport(CommentWidget.this.comment);
                }
            }
        });
        this.addActor(this.reportButton);

        this.deleteButton = new TextBubble(Strings.get("mm_delete"));
        this.deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (CommentWidget.this.listener != null) {
                    CommentWidget.this.listener.onDelete(CommentWidget.this.comment);
                }
            }
        });
        this.addActor(this.deleteButton);

        this.markReady();
    }

    /************************************************************************************
     * Private parts
     ************************************************************************************/

    private String formatText(Comment comment) {
        // Collapse runs of blank lines into a single blank line
        final String trimmed = comment.getComment().replaceAll("\n\n+", "\n\n").trim();

        // The pattern matches two or more consecutive newlines, so four newlines become two; trim
        // then strips outer whitespace. A reply becomes ">>", the replied-to username, " - " and
        // the trimmed text.
        if (comment.getReplyToUserId() != null) {
            return ">>" + comment.getReplyUsername() + " - " + trimmed;
        }

        return trimmed;
    }

    /************************************************************************************
     * Overridden methods
     ************************************************************************************/

    @Override
    public void refresh() {
        super.refresh();

        // Runs on each refresh so the background follows size changes, including the height set in
        // bind.
        this.avatar.setSize(this.getWidth(), this.getHeight());
    }

    /************************************************************************************
     * Public API
     ************************************************************************************/

    public Comment getComment() {
        return this.comment;
    }

    /**
     * Lays out every child from the comment. The order matters because the text height fixes the
     * widget height, which the button positions depend on, and the date width fixes the space left
     * for the name.
     */
    public void bind(Comment comment, boolean deletable) {
        this.dateLabel.setText(Strings.formatDate(comment.getDatePosted()));

        GameMath.alignMultiLabelWith(this.textLabel, comment.isRtl());

        String text = formatText(comment);

        // Right-to-left text is converted after formatText, so a reply prefix also passes through
        // Strings.toRtl.
        this.textLabel.setText(comment.isRtl() ? Strings.toRtl(text) : text);
        // Width minus 10 leaves 5 units on each side, matching the label's x of 5.
        this.textLabel.setWidth(this.getWidth() - 10.0f);
        this.textLabel.setWrap(true);
        this.textLabel.layout();
        // The label height is its wrapped preferred height plus 10. It is read after the width is
        // set, wrapping is enabled and layout has run.
        this.textLabel.setHeight(this.textLabel.getPrefHeight() + 10.0f);
        // Widget height is the text's top edge (36 plus the label height) plus one button height,
        // which forms the strip where the buttons sit. Example: a preferred text height of 50 and
        // 20-high buttons give 36 + 60 + 20 = 116.
        this.setHeight(this.textLabel.getY() + this.textLabel.getHeight() + this.replyButton.getHeight());

        this.dateLabel.layout();
        // The date label is narrowed to 90% of its preferred width, that width becomes its fitting
        // target, and the label is right-aligned with a 5-unit margin.
        this.dateLabel.setWidth(this.dateLabel.getPrefWidth() * 0.90f);
        this.dateLabel.setTargetWidth(this.dateLabel.getWidth());
        this.dateLabel.setX(this.getWidth() - this.dateLabel.getWidth() - 5.0f);
        // The name bubble gets the space from its own x up to 5 units before the date label.
        this.nameButton.wrapText(comment.getUsername(), this.dateLabel.getX() - 5.0f - this.nameButton.getX());

        // Report sits in the top-right corner; reply and then delete chain leftwards from it at
        // the same y.
        this.reportButton.setPosition(this.getWidth() - this.reportButton.getWidth(), this.getHeight() - this.reportButton.getHeight());
        this.replyButton.setPosition(this.reportButton.getX() - this.replyButton.getWidth(), this.reportButton.getY());

        this.deleteButton.setVisible(deletable);
        // Delete is positioned even when hidden, so the other buttons' places do not depend on
        // deletable.
        this.deleteButton.setPosition(this.replyButton.getX() - this.deleteButton.getWidth(), this.reportButton.getY());

        // Stored last. The click handlers and CommentList.removeComment read it through this field
        // and getComment.
        this.comment = comment;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /************************************************************************************
     * Supporting classes
     ************************************************************************************/

    public interface CommentActionListener {

        void onReply(Comment comment);

        void onReport(Comment comment);

        /**
         * Receives comment.getUser() from the name bubble, the same value CommentList compares
         * with the current user's object id.
         */
        void onUserClicked(long userId);

        void onDelete(Comment comment);

    }

}

//endregion
