/*
 * Stacks a number of SpinningIcon actors centred in a square of the given size, with layout turned
 * off so their manual positions stay.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ConcentricRings extends Table {

    private final Actor[] actors;

    public ConcentricRings() {
        this(120, 4);
    }

    public ConcentricRings(int sizes, int quantity) {

        setLayoutEnabled(false);

        this.setSize(sizes, sizes);

        actors = new Actor[quantity];
        for(int i=0; i<actors.length; i++) {
            // The first argument shrinks by 20 per ring, so the defaults 120 and 4 give 120, 100,
            // 80 and 60, with second arguments 150, 300, 450 and 600.
            actors[i] = new SpinningIcon(getWidth()-20*i, (i+1)*150);
            actors[i].setPosition((getWidth()-actors[i].getWidth())/2f, (getHeight()-actors[i].getHeight())/2f);
            addActor(actors[i]);
        }
    }
}
