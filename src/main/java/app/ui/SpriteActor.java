package app.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * A sprite on the stage: one region or drawable, drawn at the actor's position, size, origin,
 * rotation and colour, and mirrored left to right while flipped.
 */
public class SpriteActor extends Image {

    private boolean flipped;

    public SpriteActor() {
    }

    public SpriteActor(TextureRegion region) {
        super(region);
    }

    public SpriteActor(Drawable drawable) {
        super(drawable);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * The flip under the names other callers use.
     */
    public void setFlag(boolean flipped) {
        setFlipped(flipped);
    }

    public void setActive(boolean flipped) {
        setFlipped(flipped);
    }

    public void setEnabled(boolean flipped) {
        setFlipped(flipped);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!flipped || !(getDrawable() instanceof TransformDrawable)) {
            super.draw(batch, parentAlpha);
            return;
        }
        validate();
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        drawWith(batch, false, (TransformDrawable) getDrawable());
    }

    /**
     * Draws the given drawable in this actor's place, in the batch's current colour, mirrored when
     * flip or this sprite's own flip is set (both together cancel out).
     */
    public void drawWith(Batch batch, boolean flip, TransformDrawable drawable) {
        float scaleX = (flip != flipped) ? -getScaleX() : getScaleX();
        drawable.draw(batch, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, getScaleY(),
                getRotation());
    }

    public void drawDrawable(Batch batch, boolean flip, TransformDrawable drawable) {
        drawWith(batch, flip, drawable);
    }
}
