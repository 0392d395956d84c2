/*
 * Shows one selection group's popup content over a backdrop inside a host table, and hides it
 * again. open closes any earlier popup, marks the new owner active, adds the backdrop and lays
 * out. layoutPopup centres the content horizontally above the owner, or puts it in a scroll pane
 * when the height hint exceeds the backdrop. close removes whichever container holds the content
 * and fades it out. resize gives the backdrop its size, and layout clamps against that size.
 */
package app.ui.selection;

import app.ui.panel.FlashEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PopupController extends SelectionGroup.PopupOpener {
    private final Table host;
    /**
     * Backdrop behind the popup: any touch on it closes the popup, and touchDown returns false so
     * the touch is not claimed.
     */
    private final Actor backdrop;
    private final Group scrollContent;
    private final ScrollPane scrollPane;
    /**
     * One shared fade effect, re-added to the host and restarted for each show or hide.
     */
    private final FlashEffect fader;
    private SelectionGroup owner;
    private Actor activeItem;
    /**
     * Content height hint from open; if it exceeds the backdrop height, the scroll layout is used.
     */
    private int maxHeight;

    public PopupController(Table tableLayer) {
        host = tableLayer;
        backdrop = new Image();
        backdrop.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                close(activeItem);
                return false;
            }
        });

        scrollContent = new Group();
        scrollPane = new ScrollPane(scrollContent);

        fader = new FlashEffect(0.08f);
    }

    /**
     * Sums x offsets up the parent chain to reach root coordinates; scale and rotation are
     * ignored.
     */
    private float absoluteX(Actor actor) {
        if (actor == null)
            return 0;
        return actor.getX() + absoluteX(actor.getParent());
    }

    private float absoluteY(Actor actor) {
        if (actor == null)
            return 0;
        return actor.getY() + absoluteY(actor.getParent());
    }

    private void layoutPopup() {
        if (activeItem == null)
            return;

        // Centre over the owner, then clamp to the backdrop. An owner at x 300 and 100 wide, with
        // a popup 200 wide and a backdrop 360 wide, gives 250, which is clamped to 160.
        float x = absoluteX(owner) + owner.getWidth() / 2 - activeItem.getWidth() / 2;
        if (x + activeItem.getWidth() > backdrop.getWidth()) {
            x = backdrop.getWidth() - activeItem.getWidth();
        } else if (x < 0) {
            x = 0;
        }

        float y = absoluteY(owner) + owner.getHeight();
        if (maxHeight > backdrop.getHeight()) {
            // content taller than the screen: show it inside a scroll pane
            activeItem.setPosition(0, 0);
            scrollContent.addActor(activeItem);
            scrollContent.setSize(activeItem.getWidth(), maxHeight);

            scrollPane.setSize(scrollContent.getWidth(), backdrop.getHeight());
            scrollPane.validate();
            // After validate, moves to the far end of the vertical range at once, without the
            // smoothing animation.
            scrollPane.setScrollPercentY(1f);
            scrollPane.updateVisualScroll();

            // The pane spans the backdrop height from its bottom, converted into the host's
            // coordinates.
            scrollPane.setPosition(x - absoluteX(host), 0 - absoluteY(host));
            // Takes the content off the host in case an earlier layout added it directly.
            host.removeActor(activeItem);
            host.addActor(scrollPane);
            activeItem.setVisible(true);
            host.addActor(fader);
            fader.start(scrollPane, true);
        } else {
            // Flips the popup below the owner when it would overflow the top; if that is negative
            // too, its top is pinned to the backdrop top. Example: backdrop 480, owner y 400 and
            // height 40, popup 100 gives 440 + 100 > 480, so y = 300.
            if (y + activeItem.getHeight() > backdrop.getHeight()) {
                y = absoluteY(owner) - activeItem.getHeight();
                if (y < 0)
                    y = backdrop.getHeight() - activeItem.getHeight();
            } else if (y < 0) {
                y = 0;
            }

            activeItem.setPosition(x - absoluteX(host), y - absoluteY(host));
            // Drops any scroll pane left from an earlier layout, such as after a resize grew the
            // backdrop.
            host.removeActor(scrollPane);
            host.addActor(activeItem);
            host.addActor(fader);
            fader.start(activeItem, true);
        }
    }

    @Override
    public void open(SelectionGroup group, Actor item, int hint) {
        // Closing first removes any earlier popup and unchecks its owner's trigger before the new
        // owner takes over.
        close(activeItem);
        if (owner != null) {
            owner.setActive(false);
        }

        owner = group;
        owner.setActive(true);

        activeItem = item;
        maxHeight = hint;

        // A null item only marks the group active, with no popup or backdrop shown.
        if (activeItem != null) {
            host.addActor(backdrop);
            layoutPopup();
        }
    }

    /**
     * Keeps the backdrop at the root origin by offsetting it against the host position, then
     * re-lays out any open popup.
     */
    public void resize(float newWidth, float newHeight, float unused) {
        backdrop.setSize(newWidth, newHeight);
        backdrop.setPosition(-host.getX(), -host.getY());
        layoutPopup();
    }

    public void close(Actor dismiss) {
        if (activeItem != null) {
            // The removeActor results tell which container held the content, so the fade-out runs
            // on that container.
            boolean contentRemoved = host.removeActor(activeItem);
            scrollContent.removeActor(activeItem);
            owner.setActive(false);
            host.removeActor(backdrop);

            boolean scrollRemoved = host.removeActor(scrollPane);
            host.addActor(fader);
            if (contentRemoved) {
                fader.start(activeItem, false);
            } else if (scrollRemoved) {
                fader.start(scrollPane, false);
            }

            // Clearing the item makes later close and layout calls do nothing until open runs
            // again.
            activeItem = null;
        }
    }
}
