/*
 * Wraps one actor in a table sized to the actor plus the given margins, offsetting it by the left
 * and bottom values. The size is fixed when the wrapper is built.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class PaddedActor extends ReactiveTable {

    public PaddedActor(Actor actor, int left, int right, int bottom, int top) {
        this.addActor(actor);
        actor.setPosition(left, bottom);
        this.setSize(actor.getWidth() + left + right, actor.getHeight() + bottom + top);

        this.markReady();
    }

}
