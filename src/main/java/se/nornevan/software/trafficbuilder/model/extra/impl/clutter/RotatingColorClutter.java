/*
 * Draws a rotatable piece of scenery in one of nine preset color styles, with its angle in degrees
 * held in mAngle and edited through a DirectionIndicator handle. onDragStart draws a rotated inner
 * shadow shifted by the environment scale, and onDragEnd applies the style and draws a base and a
 * raised top. link loads the angle from "a" and the style id from "c", restore saves both, and
 * onLinked copies angle and style from another instance. reset keeps a 40 by 40 box centered on
 * the position.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.trafficlight.GeometryUtils;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import colors.ColorEntry;

/**
 * Rotatable scenery clutter bit with a selectable color style.
 */
public class RotatingColorClutter extends TrafficElement {

    /**
     * Selectable color styles
     */
    public static final DrawContext.ColorStyle[] COLOR_TYPES = {
        DrawContext.sandStyle,
        DrawContext.defaultStyle,
        DrawContext.lightGrayStyle,
        DrawContext.grayStyle,
        DrawContext.darkGrayStyle,
        DrawContext.charcoalStyle,
        DrawContext.greenStyle,
        DrawContext.redStyle,
        DrawContext.blueStyle
    };

    /**
     * Never null after construction; restore and link read its id.
     */
    private DrawContext.ColorStyle mColor;

    private float mAngle;

    private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {

        @Override
        protected void onAngleChanged(float angle) {
            // The handle reports radians, so the change is converted to degrees before it is
            // added; half a turn, about 3.1416, adds 180.
            mAngle += Math.toDegrees(angle);
            mAngleVector.updatePosition();
        }
    };

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);
        if (element instanceof RotatingColorClutter) {
            RotatingColorClutter linked = (RotatingColorClutter) element;
            // The angle and the style are copied, and then the handle is turned by the shortest
            // signed difference so it points the same way as the linked handle.
            this.mAngle = linked.mAngle;
            final float linkAngle = (float) Math.toRadians(linked.mAngleVector.getAngle());
            final float thenAngle = (float) Math.toRadians(mAngleVector.getAngle());
            float diff = GeometryUtils.shortestAngleRad(thenAngle, linkAngle);

            setColorType(linked.getColorType());
            mAngleVector.rotateRad(diff);
            mAngleVector.reset();
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Visual only...
    }

    @Override
    public void onDragStart(DrawContext context) {
        if (context.isInnerShadow()) {
            // Paint inner shadow
            context.applyInnerShadowColor();
            // Any stencil left active by earlier drawing is ended, so the shadow is drawn
            // unclipped.
            context.endStencil(); // Ensure no stencil

            // Offset a bit based on env light
            float offsetX = context.getEnvironment().getScale() * 2;
            // With an environment scale of 1.5, offsetX is 3, so the 30 by 30 shadow's corner sits
            // at x-12, y-15, and it rotates about its center by mAngle.
            context.getBatch().draw(GameAssets.getInstance().rotatingColorShadow, getX() - 15 + offsetX, getY() - 15, 15, 15, 30, 30, 1, 1, mAngle);
        }
    }

    @Override
    public void onDragEnd(DrawContext context) {
        // Paint clutter
        context.applyStyle(mColor);
        // Both layers are 30 by 30 and rotate about their center. The base is drawn 1 unit lower
        // on y and the top 3 units lower, so the two layers are offset.
        context.getBatch().draw(GameAssets.getInstance().rotatingColorBase, getX() - 15.0f, getY() - 15.0f - 1, 15, 15, 30, 30, 1, 1, mAngle);
        context.getBatch().draw(GameAssets.getInstance().rotatingColorTop, getX() - 15.0f, getY() - 15 - 3, 15, 15, 30, 30, 1, 1, mAngle);
    }

    @Override
    public void setDepth(float depth) {

    }

    @Override
    public void link(StrictMap map, TypedMap properties) {
        super.link(map, properties);
        // A missing "a" keeps the current mAngle, and the handle is then turned by that angle in
        // radians.
        mAngle = properties.getFloatOr("a", mAngle);
        mAngleVector.rotateRad( (float) Math.toRadians(mAngle));
        // A missing "c" falls back to the current style's id. The lookup is given both COLOR_TYPES
        // and the preset style list, and its result is cast to ColorStyle.
        setColorType((DrawContext.ColorStyle) ColorEntry.findById(COLOR_TYPES,
            DrawContext.presetStyles,
                properties.getIntOr("c", mColor.getId())));
        // Called last, so the handle position and the bounds reflect the angle just loaded and the
        // position set by super.link.
        reset();
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.putLogged("a", mAngleVector.getAngle());
        // Saves the style as an id only; link resolves it back to a style.
        properties.putLogged("c", mColor.getId());
    }

    public DrawContext.ColorStyle getColorType() {
        return mColor;
    }

    public void setColorType(DrawContext.ColorStyle colorType) {
        mColor = colorType;
    }

    @Override
    public void reset() {
        super.reset();
        mAngleVector.updatePosition();
        // The box is 40 by 40 and centered; at 0,0 it spans -20 to 20 on both axes.
        mBoundingBox.setBounds(x-20, y-20, 40, 40);
    }

    public RotatingColorClutter(ExtraContext definition) {
        super(definition);
        // Starts with the first style, sandStyle, so that link's fallback id and restore have a
        // style to read.
        mColor = COLOR_TYPES[0];

        setEditorPoints(this);
        setExtraPoints(mAngleVector);

        setRenderMask(6);
    }

}
