/*
 * Table showing a translucent dark backdrop that grows from nothing or shrinks to nothing over
 * 0.16 seconds. startAnimation sets the target size and direction. act then advances the progress
 * each frame, scaling the backdrop's width and alpha by t while keeping it centered.
 * finishAnimation snaps it to full size or, when collapsing, removes the panel's parent from its
 * own parent. When roads are hidden or the panel is invisible, the animation finishes at once.
 */
package ui.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import se.nornevan.software.trafficbuilder.GameSettings;
import app.ui.ReactiveTable;

public class SlidePanel extends ReactiveTable {

    private float targetWidth;
    private float targetHeight;
    /**
     * Seconds elapsed in the current animation, from 0 up to the 0.16-second duration.
     */
    private float progress = 0;
    private boolean animating = false;
    private boolean expanding;

    private Actor content;

    public SlidePanel() {
        this.setLayoutEnabled(false);

        final GameAssets gameAssets = GameAssets.getInstance();

        content = new Image(gameAssets.knobRegion);
        content.setColor(GameAssets.blackTranslucent);
        this.add(content);

        this.markReady();
    }

    /**
     * Collapsing removes the parent from the grandparent, so the whole enclosing group disappears,
     * not only this panel; that step is skipped when the parent has no parent of its own.
     */
    private void finishAnimation() {
        animating = false;
        if (expanding) {
            this.content.setSize(targetWidth, targetHeight);
            this.content.setPosition(0,0);
        } else {
            if (getParent().getParent() != null) {
                getParent().getParent().removeActor(getParent());
            }
        }

        this.content.setColor(GameAssets.blackTranslucent);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (animating) {

            progress += delta;

            // Clamps the progress and finishes on the frame that reaches the duration.
            if (progress >= 0.16f) {
                progress = 0.16f;
                finishAnimation();
            } else {
                float t;
                if (expanding) {
                    // For example, a progress of 0.04 gives t = 0.25 when expanding and 0.75 when
                    // collapsing.
                    t = progress / 0.16f;
                } else {
                    t = 1f - progress / 0.16f;
                }

                // Only the width animates, while the height stays at the target height.
                this.content.setSize(targetWidth * t, targetHeight);
                this.content.setPosition(
                        (getWidth() - this.content.getWidth()) / 2f,
                        (getHeight() - this.content.getHeight()) / 2f);

                this.content.setColor(GameAssets.blackTranslucent.r, GameAssets.blackTranslucent.g, GameAssets.blackTranslucent.b,
                        GameAssets.blackTranslucent.a * t);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // Skipped while animating, since resizing here would override the animated size.
        if (!this.isAnimating()) {
            this.content.setSize(getWidth(), getHeight());
        }
    }

    public void startAnimation(float targetWidth, float targetHeight, boolean expand) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.expanding = expand;

        this.animating = true;
        this.progress = 0;

        // Starting size: empty for expand, full for collapse.
        if (expand) {
            this.content.setSize(0, 0);
        } else {
            this.content.setSize(targetWidth, targetHeight);
        }

        // Skip the animation and finish at once
        if (!GameSettings.isRoadVisible || !this.isVisible()) {
            // Finishing at once still applies the end state, including removing the parent group
            // on collapse.
            if (expand) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void collapse() {
        this.expanding = false;
        finishAnimation();
    }

    public void expand() {
        this.expanding = true;
        finishAnimation();
    }
}
