/*
 * Adds play-mode state and a highlighted icon to effect objects. Handles are drawn only while not
 * playing. drawHandle and drawScaledHandle record in mHighlighted which of the two ran last, and
 * drawHighlight combines that flag with the play state to pick the backdrop color behind the
 * texture. The bounding box is a fixed 40 by 40 square kept in step with the position by
 * updateBounds, which loadState also calls.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.graphics.Cursor;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;
import se.nornevan.software.trafficbuilder.view.ui.colors.Colors;

/**
 * Base class for world objects that may be added to {@link ExtraEffectType}
 */
public abstract class LogicEffectWorldObject extends EffectWorldObject {
    private static final long serialVersionUID = 6875467796626421207L;

    private boolean mIsPlay = false;

    private boolean mHighlighted = false;

    public LogicEffectWorldObject(final ExtraEffectType type) {
        super(type);
    }

    @Override
    public void setPlaying(final boolean flag) {
        mIsPlay = flag;
    }

    protected void drawHighlight(final RenderContext context) {
        final TextureRegion texture = getTexture();
        if (texture != null) {
            context.prepareBatch();
            // Dividing by zoom keeps the icon the same size on screen; e.g. UI scale 2 at zoom 4
            // gives 0.5, so an r() of 64 draws 32 units wide.
            final float ourScale = Session.getInstance().getUiScale() / context.getZoom();
            final float drawWidth = texture.r() * ourScale;
            final float drawHeight = texture.s() * ourScale;
            final float drawX = x - (drawWidth / 2);
            final float drawY = y - (drawHeight / 2);
            // Dim translucent black unless the object is both highlighted and playing.
            if (!mHighlighted || !isPlaying()) {
                context.getBatch().a(0, 0, 0, 0.35f);
            } else {
                context.getBatch().a(Colors.highlight);
            }
            context.getBatch().a(Assets.getInstance().selectionBackground, drawX, drawY, drawWidth, drawHeight);
            // Now draw the object
            context.getBatch().a(1, 1, 1, 1);
            context.getBatch().a(texture, drawX, drawY, drawWidth, drawHeight);
        }
    }

    /**
     * Will return the main texture - used to draw a "selection square" if needed. <br>
     * Note: Will return null if no texture shall be drawn!
     */
    public abstract TextureRegion getTexture();

    @Override
    public void drawHandle(final RenderContext context) {
        mHighlighted = false;
        if (!isPlaying()) {
            super.drawHandle(context);
        }
    }

    @Override
    public void drawScaledHandle(final RenderContext context) {
        mHighlighted = true;
        if (!isPlaying()) {
            super.drawScaledHandle(context);
        }
    }

    public void setCursorPos(final float x, final float y) {
        Cursor.setPosition(x, y);
    }

    @Override
    public void loadState(final DynamicMap<Integer> idMap, final DefaultMap map) {
        super.loadState(idMap, map);
        // Recomputes the box after the position is loaded, so checkOnScreen tests the loaded
        // place.
        updateBounds();
    }


    public boolean isPlaying() {
        return mIsPlay;
    }


    @Override
    public void updateBounds() {
        super.updateBounds();

        // Centered on the position; e.g. at (100, 50) the box starts at (80, 30) with size 40 by
        // 40.
        mBoundingBox.set(getX() - 20, getY() - 20, 40, 40);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

}
