/*
 * Shows one wrapped comment, or a centered "write a comment" prompt when the comment is null,
 * inside a colored panel, and tells a registered listener whenever the text is tapped. setComment
 * sizes the label and then the panel from the text, and refresh insets the label by 5 units on
 * each side of the panel.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import norverix.Strings;
import ui.panel.ColoredPanel;

public class CommentBox extends ColoredPanel {

    private final MultiLinedLabel label;

    private WriteCommentListener listener;

    public CommentBox(float width) {
        super();

        setWidth(width);

        label = new MultiLinedLabel("NA", GameAssets.getInstance().labelSmall);
        label.setAlignment(Align.center);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no listener set, taps on the label are ignored.
                if( listener != null ) {
                    listener.onWriteComment();
                }
            }
        });
        addActor(label);

        markReady();
    }

    public void setComment(String comment) {

        String label = comment;
        if( label == null ) {
            label = "+  " + Strings.get("mm_write_comment");
        }

        // The width is read before setText and restored after it, so the text wraps at the width
        // the label already had.
        final float width = this.label.getWidth();
        if( comment == null ) {
            this.label.setAlignment(Align.center);
        } else {
            GameMath.alignMultiLabel(this.label);
        }

        this.label.setText(label);
        this.label.setWidth(width);
        this.label.setWrap(true);
        this.label.layout();

        // The null prompt gets a fixed height of 20, while a real comment gets its wrapped
        // preferred height plus 10.
        if( comment == null ) {
            this.label.setHeight(20);
        } else {
            this.label.setHeight(this.label.getPrefHeight() + 10);
        }

        // The panel is the label height plus 10 but never under 56. A comment with preferred
        // height 30 gives a 40-high label and a 56-high panel; preferred height 80 gives 90 and
        // 100.
        this.setHeight( Math.max(this.label.getHeight() + 10, 56f) );
    }

    public void setListener(WriteCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        super.refresh();

        label.setPosition(5, 5);
        // This resets the label to the panel height minus 10, so a 20-high prompt label inside a
        // 56-high panel becomes 46 high.
        label.setSize(getWidth() - 10, getHeight() - 10);
    }

    public abstract static class WriteCommentListener {
        public abstract void onWriteComment();
    }
}
