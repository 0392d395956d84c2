/*
 * Tweens an actor linearly from its scale and position at start towards a target scale and a
 * position offset, one update call per frame. start snapshots the current values and update writes
 * the interpolated ones back. finished marks both an animation that reached its end and one that
 * was never started.
 */
package app.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A tween for Actor scale and position
 */
public class ScaleAnimation {

    private Actor target;
    private float startScale;
    private float endScale;
    private float startX;
    private float deltaX;
    private float startY;
    private float deltaY;
    private float elapsed;
    private float duration;
    /**
     * Starts true so update does nothing before start is called.
     */
    private boolean finished = true;

    /**
     * Stops updates where they are, without moving the actor to its end values.
     */
    public void finish() {
        this.finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void start(Actor target, float scaleEnd, float dx, float dy, float duration) {
        this.target = target;
        // Only the X scale is read as the start value, while setScale later writes both axes.
        this.startScale = target.getScaleX();
        this.startX = target.getX();
        this.startY = target.getY();
        this.endScale = scaleEnd;
        this.deltaX = dx;
        this.deltaY = dy;
        this.duration = duration;
        this.elapsed = 0;
        this.finished = false;
    }

    public void update(float delta) {
        if (finished) {
            return;
        }

        elapsed += delta;

        // Clamping elapsed makes the last frame land exactly on the end values; scaling from 1 to
        // 2 over 0.5 seconds gives 1.5 after 0.25 seconds and exactly 2 once 0.5 or more has
        // passed.
        if (elapsed >= duration) {
            elapsed = duration;
            finished = true;
        }

        float f = elapsed / duration;

        target.setScale(this.startScale + f * (this.endScale - this.startScale));
        target.setX(this.startX + f * this.deltaX);
        target.setY(this.startY + f * this.deltaY);
    }
}
