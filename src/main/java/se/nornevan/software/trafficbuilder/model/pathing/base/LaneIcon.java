/*
 * Pairs a lane icon's identifier with an up texture and a down texture, and builds one scene2d
 * Image from the up texture when constructed; the selection code reads the identifier through
 * Identifiable.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import app.ui.selection.Identifiable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LaneIcon implements Identifiable {
    public TextureRegion getDownTexture() {
        return downTexture;
    }

    public TextureRegion getUpTexture() {
        return upTexture;
    }

    public Image getImage() {
        return image;
    }

    private final int id;
    private final TextureRegion upTexture, downTexture;

    private final Image image;


    @Override
    public int getId() {
        return id;
    }

    public LaneIcon(int id, TextureRegion upTexture, TextureRegion downTexture) {
        this.id = id;
        this.upTexture = upTexture;
        this.downTexture = downTexture;

        // The Image is built once from the up texture, so it shows that texture until a caller
        // changes it; the down texture is only handed out by its getter.
        this.image = new Image(upTexture);
    }
}
