/*
 * Places a rotatable text decal whose text, scale, colour and standing flag drive a Label3D, which
 * onDragStart draws. Each setter that changes layout calls reset, which pushes the current values
 * into the label and recomputes a square bounding box. A DirectionIndicator, attached as an extra
 * point, adds its angle changes to mAngle after converting them to degrees. link reads the
 * properties from a TypedMap, restore writes them back under the same keys, and onLinked copies
 * them from another TextMarking.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label3D;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import app.game.GameMath;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

/**
 * A extra traffic marking is a decal that can be rotated and written in if needed.
 * Text color is configurable.
 *
 */

public class TextMarking extends TrafficElement {

    /**
     * restore saves the id, and link maps it back with ColorEntry.fromId.
     */
    public static final ColorEntry[] COLORS = {
            new ColorEntry(Color.WHITE, 1),
            new ColorEntry(Color.GRAY, 2),
            new ColorEntry(Palette.colorFromBytes(0xFF, 0xD8, 0x00, 0xFF), 3),
            new ColorEntry(Color.RED, 4),
            new ColorEntry(Color.BLUE, 5),
            new ColorEntry(Color.GREEN, 6),
            new ColorEntry(Color.BLACK, 7)};

    /**
     * Rotation in degrees, passed to the label in reset. The indicator's changes arrive in radians
     * and are converted before being added.
     */
    private float mAngle = 0;

    /**
     * The default text is the localized string for textname; link or setText replaces it.
     */
    private String mTextMarkings = Strings.get("textname");

    private float mScaleY = 1;

    private float mScaleX = 1;

    private Label3D mTextMarkingLbl = new Label3D(mTextMarkings, GameAssets.getInstance().labelMini);

    private final DirectionIndicator mAngleVector;

    private boolean isStanding = false;

    /**
     * The colour is applied only at draw time, so changing it needs no reset.
     */
    private ColorEntry mColor = COLORS[0];


    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);
        if (element instanceof TextMarking) {
            TextMarking sign = (TextMarking) element;
            mAngle = sign.mAngle;
            // The indicator is rotated by the copied angle converted to radians, so its direction
            // matches the copied label.
            mAngleVector.rotateRad((float) Math.toRadians(mAngle));
            mTextMarkings = sign.mTextMarkings;
            mScaleX = sign.mScaleX;
            mScaleY = sign.mScaleY;
            mColor = sign.mColor;
            isStanding = sign.isStanding;
            reset();
        }
    }

    @Override
    public void onDragStart(DrawContext renderContext) {
        // The stencil is ended before drawing. The label takes its colour from the batch after the
        // tint is applied.
        renderContext.endStencil();
        renderContext.setTintedColor(mColor.getColor());
        mTextMarkingLbl.setColor(renderContext.getBatch().getColor());
        mTextMarkingLbl.draw(renderContext.getBatch(), 1);
    }

    /**
     * Empty: the marking does nothing over time or when play state changes.
     */
    @Override
    public void setDepth(float depth) {
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void link(StrictMap map, TypedMap typedMap) {
        super.link(map, typedMap);
        // The stored angle is in degrees and is converted to radians for the indicator. The text
        // is decoded only when present. The colour id is looked up in COLORS and the preset
        // styles, defaulting to the current colour's id.
        mAngle = typedMap.getFloatOr("a", mAngle);
        mAngleVector.rotateRad((float) Math.toRadians(mAngle));
        mTextMarkings = typedMap.getStringOr("te", mTextMarkings);
        if (mTextMarkings != null)
            mTextMarkings = GameMath.decodeProperty(mTextMarkings);
        mScaleX = typedMap.getFloatOr("sx", mScaleX);
        mScaleY = typedMap.getFloatOr("sy", mScaleY);
        mColor = ColorEntry.findById(COLORS, DrawContext.presetStyles, typedMap.getIntOr("ic", mColor.getId()));
        isStanding = typedMap.getBoolean("sa", isStanding);
        reset();
    }

    public ColorEntry getColor2() {
        return mColor;
    }

    @Override
    public void restore(TypedMap store) {
        super.restore(store);
        store.putLogged("a", mAngle);
        // A null text is not written, so link then keeps the default. Scales and standing are
        // written only when they differ from 1 and false.
        if (mTextMarkings != null)
            store.putLogged("te", GameMath.encodeProperty(mTextMarkings));
        store.putIfChanged("sx", mScaleX, 1);
        store.putIfChanged("sy", mScaleY, 1);
        store.putLogged("ic", mColor.getId());
        store.putIfChanged("sa", isStanding, false);
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public String getText() {
        return mTextMarkings;
    }

    public boolean isStanding() {
        return isStanding;
    }

    /**
     * Returns this, which is a Vector2 through TrafficElement. The indicator's angle is set to the
     * given value while mAngle has the value added, and then the label is rebuilt.
     */
    public Vector2 rotate(float angle) {
        mAngleVector.setAngle(angle);
        mAngle += angle;
        reset();
        return this;
    }

    public void setColor16(ColorEntry color) {
        mColor = color;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
        reset();
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
        reset();
    }

    public void setStanding(boolean isStanding) {
        this.isStanding = isStanding;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        mTextMarkingLbl.setStanding(isStanding);
        mTextMarkingLbl.setText(mTextMarkings);
        mTextMarkingLbl.setFontScale(mScaleX, mScaleY);
        mTextMarkingLbl.setPosition(x, y);
        mTextMarkingLbl.setRotation(mAngle);
        mTextMarkingLbl.layout();

        mAngleVector.updatePosition();
        // The box is a square centred on x,y whose side is twice the larger preferred dimension,
        // so it does not change with mAngle. A label 30 wide and 10 high gives a 60-unit square
        // starting at x-30, y-30.
        float size = Math.max(mTextMarkingLbl.getPrefWidth(), mTextMarkingLbl.getPrefHeight()) * 2;
        mBoundingBox.setBounds(x - size / 2, y - size / 2, size, size);
    }

    public void setText(String text) {
        mTextMarkings = text;
        reset();
    }


    public TextMarking(ExtraContext context) {
        super(context);
        mTextMarkingLbl.setAlignment(Align.center);
        mTextMarkingLbl.setSize(2f, 2f);
        mTextMarkingLbl.layout();
        // The indicator is built in the constructor because its callback adds to mAngle and calls
        // reset on this instance; it is then registered as an extra point.
        mAngleVector = new DirectionIndicator(this) {
            @Override
            protected void onAngleChanged(float newAngle) {
                TextMarking.this.mAngle = (float) (TextMarking.this.mAngle + Math.toDegrees(newAngle));
                TextMarking.this.reset();
            }
        };
        setExtraPoints(mAngleVector);
        setRenderMask(2);
    }


}
