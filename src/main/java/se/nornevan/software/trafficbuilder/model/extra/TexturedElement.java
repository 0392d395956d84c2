/*
 * Draws an element as a texture centered on its position, scaled by UI scale over line width.
 * Under the texture it draws a shadow tint or, when highlighted during play, an accent tint.
 * Bounds are a 40-unit square rebuilt by reset, which link runs after loading the position. While
 * playing, the inherited marker and shadow passes are skipped, but they still set the highlight
 * flag that drawTexture reads.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.assets.GameAssets;
import app.ingame.EffectActor;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import ui.panel.LabelButton;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

abstract public class TexturedElement extends TrafficElement {

    private static final long serialVersionUID = 6875467796626421207L;

    private boolean mIsPlay= false;
    /**
     * True after drawMarker and false after drawShadow, so drawTexture's tint depends on which of
     * those passes ran last.
     */
    private boolean mHighlighted= false;


    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    abstract public TextureRegion getTexture();

    public TexturedElement(ExtraContext type) {
        super(type);
    }

    @Override
    public void setPlaying(boolean isPlay) {
        mIsPlay= isPlay;
    }

    @Override
    public void link(StrictMap storage, TypedMap map) {
        super.link(storage, map);
        reset();
    }

    public boolean isPlaying(){
        return mIsPlay;
    }

    public void onMove( TrafficModel model, float oldX, float oldY) {
        // play immediate effect at point
        EffectActor.startPulse(oldX, oldY);
    }

    protected void drawTexture(DrawContext context) {
        TextureRegion mRegion= getTexture();
        if( mRegion != null ){
            context.endStencil();

            // Example: UI scale 2 and line width 4 give 0.5, so a 64-pixel region draws 32 units
            // wide.
            float lineScale= GameSettings.getInstance().getUiScale()/context.getLineWidth();

            float xs= mRegion.getRegionWidth()*lineScale;
            float ys= mRegion.getRegionHeight()*lineScale;

            float lx= x-xs/2;
            float ly= y-ys/2;

            if( mHighlighted && isPlaying() ){
                context.getBatch().setColor(LabelButton.accentColor);
            }else {
                context.getBatch().setColor(0, 0, 0, 0.35f);
            }
            context.getBatch().draw(GameAssets.getInstance().shadowRegion,
                    lx, ly, xs, ys);

            // Resets to white so the texture, and any later draws on this batch, are not tinted.
            context.getBatch().setColor(1, 1, 1, 1);

            context.getBatch().draw(mRegion,
                    lx, ly, xs, ys);
        }
    }


    @Override
    public void reset() {
        super.reset();

        // A fixed 40×40 square centered on the position, whatever the texture size.
        mBoundingBox.setBounds(getX()- 20,
                getY()-20,
                40,
                40);
    }

    @Override
    public void drawMarker(DrawContext context) {
        mHighlighted=true;

        if( !isPlaying() ){
            super.drawMarker(context);
        }
    }

    @Override
    public void drawShadow(DrawContext context) {
        mHighlighted=false;

        if( !isPlaying() ){
            super.drawShadow(context);
        }

    }

}
