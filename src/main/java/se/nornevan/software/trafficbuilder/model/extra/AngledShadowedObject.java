/*
 * Draws a rotatable solid shape as extruded side walls, optional top faces and horizontal shadows,
 * with its angle held by a DirectionIndicator whose changes call reset. Subclasses hand in the
 * part arrays through setShadowParts, setRoadSides and setRoadTops, and must do so before link or
 * setAngle runs, because reset walks the sides at once. reset rebuilds every vertex buffer from
 * the angle and position and picks a render order for the four sides. drawShadows rebuilds shadows
 * and side shading only when the environment reports a change, and drawBody then paints the walls
 * and tops.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.trafficlight.Palette;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;

public abstract class AngledShadowedObject extends TrafficElement {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and by the inner parts as temporaries; each use overwrites them, so
     * no value survives past the call that set it.
     */
    private static final Vector2 scratchVectorA = new Vector2();
    private static final Vector2 scratchVectorB = new Vector2();
    /**
     * Permutation of side indices 0 to 3, rotated by the quarter the angle falls in; it indexes
     * mSides, so at least four sides are needed, and mShadows may hold at most four parts.
     */
    private final int[] mRenderOrder = new int[4];
    private final DirectionIndicator mAngleVector;
    private ShadowPart[] mShadows;
    private RoadSide[] mSides;
    private RoadTop[] mTops;
    /**
     * Environment count stored when shadows were last rebuilt; reset sets it back to -1 so the
     * next drawShadows compares against that instead of the old count.
     */
    private int mShadowId = -1;

    public AngledShadowedObject(final ExtraContext extraContext) {
        super(extraContext);

        // Angle handle for the editor; an angle change reported through onAngleChanged rebuilds
        // the geometry via reset.
        mAngleVector = new DirectionIndicator(true, this) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onAngleChanged(float angle) {
                AngledShadowedObject.this.reset();
            }
        };

        setEditorPoints(this);
        setExtraPoints(mAngleVector);
    }

    static Vector2 getScratchVectorA() {
        return scratchVectorA;
    }

    static Vector2 getScratchVectorB() {
        return scratchVectorB;
    }

    /**
     * Reads the radian angle from key "an", defaulting to 0, and applies it through setAngle,
     * which rebuilds all geometry.
     */
    @Override
    public void link(StrictMap strictMap, TypedMap data) {
        super.link(strictMap, data);
        setAngle(data.getFloatOr("an", 0f));
    }

    public float getAngle() {
        return mAngleVector.getAngleRad();
    }

    /**
     * Writes the current radian angle under the same "an" key that link reads.
     */
    @Override
    public void restore(TypedMap data) {
        super.restore(data);
        data.putLogged("an", getAngle());
    }

    /**
     * Angle from the indicator's getAngle; reset compares it with -90, 0 and 90 to choose the
     * render order.
     */
    public float getWrappedAngle() {
        return mAngleVector.getAngle();
    }

    /**
     * Rebuilds shadows and side shading only when isDifferentFrom reports a change against the
     * stored count, then draws every shadow and top highlight. The side colors set here are read
     * by drawBody, so running this first gives the body current shading.
     */
    public void drawShadows(DrawContext context) {

        boolean weatherChanged = context.getEnvironment().isDifferentFrom(mShadowId);
        if (weatherChanged) {
            mShadowId = context.getEnvironment().getCount();

            for (int i = 0; i < mShadows.length; i++) {
                // Positive or zero scale shifts the render order by 3, negative by 1, modulo 4.
                // Example: with order [2,3,0,1] and a positive scale, shadow 0 uses side (2+3)%4 =
                // 1; with a negative scale it uses (2+1)%4 = 3.
                int index = context.getEnvironment().getScale() < 0 ? mRenderOrder[i] + 1 : mRenderOrder[i] + 3;
                mShadows[i].update(mSides[index % 4], context.getEnvironment());
            }
            for (int i = 0; i < mSides.length; i++) {
                mSides[i].applyShading(context);
            }
        }

        // draw
        for (int i = 0; i < mShadows.length; i++) {
            mShadows[i].draw(context);
        }

        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].drawHighlight(context);
            }
        }
    }

    /**
     * Draws the four walls in render order; even steps tint with the shading of the side at render
     * position 2 and odd steps with position 3, so order [1,2,3,0] alternates between sides 3 and
     * 0. Tops are drawn last, over the walls.
     */
    public void drawBody(DrawContext context) {
        for (int i = 0; i < mRenderOrder.length; i++) {
            context.setTintedColor(RoadSide.getColor(mSides[mRenderOrder[2 + i % 2]]));
            mSides[mRenderOrder[i]].draw(context);
        }

        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].drawTop(context);
            }
        }
    }

    /**
     * Returns this object, which is a Vector2 through TrafficElement, after storing the radians
     * and rebuilding all geometry.
     */
    public Vector2 setAngle(float radians) {
        mAngleVector.setAngleRad(radians);
        reset();
        return this;
    }

    protected void setShadowParts(ShadowPart[] shadows) {
        mShadows = shadows;
    }

    protected void setRoadSides(RoadSide[] sides) {
        mSides = sides;
    }

    protected void setRoadTops(RoadTop[] tops) {
        mTops = tops;
    }

    /**
     * Recomputes the indicator position and every side and top vertex buffer from the current
     * angle and position, then sets the render order. Example: a wrapped angle of -45 gives start
     * index 1 and order [1,2,3,0]; 120 gives 3 and order [3,0,1,2].
     */
    @Override
    public void reset() {
        super.reset();
        mAngleVector.updatePosition();

        for (int i = 0; i < mSides.length; i++) {
            mSides[i].updateVertices();
        }

        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].updateVertices();
            }
        }

        float wrappedAngle = getWrappedAngle();
        int startIndex = 0;

        if (wrappedAngle < -90f) {
            startIndex = 0;
        } else if (wrappedAngle < 0f) {
            startIndex = 1;
        } else if (wrappedAngle < 90f) {
            startIndex = 2;
        } else {
            startIndex = 3;
        }

        for (int i = 0; i < mRenderOrder.length; i++) {
            mRenderOrder[i] = (i + startIndex) % 4;
        }

        mShadowId = -1;
    }

    /**
     * One shadow quad, recomputed from a side by update and drawn only in the outer shadow pass.
     */
    public class ShadowPart {
        private final float[] vertices = MeshDrawer.newBatchBuffer();
        private TextureRegion texture;

        public void draw(DrawContext drawContext) {
            // texture stays null until update runs, so nothing is drawn before the first rebuild.
            if (texture != null && drawContext.isOuterShadow()) {
                drawContext.applyOuterShadowColor();
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), 0f, 0f, vertices, texture);
            }
        }

        /**
         * Casts the side's edge sideways along x: the rotated edge points form one end and the
         * same points shifted by scale times height form the other. Example: height 10 and scale
         * 0.5 shift by 5 to the right; a negative scale shifts left.
         */
        public void update(RoadSide side, WeatherEffect environment) {
            float length = environment.getScale() * RoadSide.getHeight(side);
            texture = RoadSide.getShadowTexture(side);
            float angle = getAngle();

            getScratchVectorB().set(RoadSide.getEndX(side), RoadSide.getEndY(side)).rotateRad(angle).add(getX(), getY());
            getScratchVectorA().set(RoadSide.getStartX(side), RoadSide.getStartY(side)).rotateRad(angle).add(getX(), getY());

            MeshDrawer.fillQuad(Color.WHITE, texture, vertices,
                    getScratchVectorB().x, getScratchVectorB().y,
                    getScratchVectorA().x, getScratchVectorA().y,
                    getScratchVectorA().x + length, getScratchVectorA().y,
                    getScratchVectorB().x + length, getScratchVectorB().y);
        }
    }

    /**
     * One wall: an edge from start to end in local coordinates, rotated by the object's angle,
     * placed at its position and extruded by height; color holds the shading from applyShading.
     */
    public class RoadSide {
        private final Color color = new Color();
        private final float[] vertexBuffer = MeshDrawer.newBatchBuffer();
        private final TextureRegion texture;
        private final TextureRegion shadowTexture;
        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;
        private final float height;

        static Color getColor(RoadSide side) {
            return side.color;
        }

        static float getHeight(RoadSide side) {
            return side.height;
        }

        static TextureRegion getShadowTexture(RoadSide side) {
            return side.shadowTexture;
        }

        static float getStartX(RoadSide side) {
            return side.startX;
        }

        static float getEndX(RoadSide side) {
            return side.endX;
        }

        static float getStartY(RoadSide side) {
            return side.startY;
        }

        static float getEndY(RoadSide side) {
            return side.endY;
        }

        public RoadSide(TextureRegion texture, TextureRegion shadow, float startX, float startY, float endX, float endY, float height) {
            this.texture = texture;
            this.shadowTexture = shadow;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.height = height;
        }

        public void draw(DrawContext drawContext) {
            MeshDrawer.drawVerticesShifted(drawContext.getBatch(), 0f, 0f, vertexBuffer, texture);
        }

        public void applyShading(DrawContext drawContext) {
            // Brightness from the side's facing direction and the environment's shadow scale
            WeatherEffect weather = drawContext.getEnvironment();
            // Example: scale 5.5 and strength 1 give an intensity of 1.
            float entensity = (weather.getScale() / 5.5f) * weather.getStrength();
            float angle = getAngle() - MathUtils.PI / 2f;

            getScratchVectorB().set(endX, endY).rotateRad(angle);
            getScratchVectorA().set(startX, startY).rotateRad(angle);
            // Unit vector from the rotated end toward the rotated start; if both points coincide
            // it stays zero and full becomes 0.
            getScratchVectorA().sub(getScratchVectorB()).setLength(1f);

            float edgeAngle = -getScratchVectorA().x;
            // Example: intensity 1 and a unit vector of (-1, 0) give full = 1, so
            // brightenColorInto receives 0.95; the y component subtracts at most 0.03.
            float full = edgeAngle * entensity - getScratchVectorA().y * 0.03f;
            Palette.brightenColorInto(Color.WHITE, full - 0.05f, color);
        }

        /**
         * Rebuilds the wall quad from the rotated end and start, then the same two points moved
         * down by height along y.
         */
        public void updateVertices() {
            final float angle = getAngle();
            final float ox = getX();
            final float oy = getY();

            getScratchVectorB().set(endX, endY).rotateRad(angle).add(ox, oy);
            getScratchVectorA().set(startX, startY).rotateRad(angle).add(ox, oy);

            MeshDrawer.fillQuad(Color.WHITE, texture, vertexBuffer,
                    getScratchVectorB().x, getScratchVectorB().y,
                    getScratchVectorA().x, getScratchVectorA().y,
                    getScratchVectorA().x, getScratchVectorA().y - height,
                    getScratchVectorB().x, getScratchVectorB().y - height);
        }
    }

    /**
     * One top face plus its highlight, both spanning points mirrored through the object's
     * position; the top quad sits height lower along y than the highlight.
     */
    public class RoadTop {
        private final float[] topVerts = MeshDrawer.newBatchBuffer();
        private final float[] highlightVerts = MeshDrawer.newBatchBuffer();
        private final TextureRegion topTexture;
        private final TextureRegion highlightTexture;
        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;
        private final float height;

        public RoadTop(TextureRegion road, TextureRegion highlight, float startX, float startY, float endX, float endY, float height) {
            topTexture = road;
            highlightTexture = highlight;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.height = height;
        }

        public void drawTop(DrawContext drawContext) {
            // Resets the base color so the top is not drawn with the last side tint set in
            // drawBody.
            drawContext.resetBaseColor();
            MeshDrawer.drawVerticesShifted(drawContext.getBatch(), 0f, 0f, topVerts, topTexture);
        }

        /**
         * Shifts the highlight along x by height times the environment scale, the same distance
         * ShadowPart uses for a side of equal height.
         */
        public void drawHighlight(DrawContext drawContext) {
            MeshDrawer.drawVerticesShifted(drawContext.getBatch(), height * drawContext.getEnvironment().getScale(), 0f, highlightVerts, highlightTexture);
        }

        public void updateVertices() {
            float angle = getAngle();
            float ox = getX();
            float oy = getY();

            Vector2 topRight = AngledShadowedObject.getScratchVectorB().set(endX, -endY).rotateRad(angle);
            Vector2 topLeft = AngledShadowedObject.getScratchVectorA().set(startX, startY).rotateRad(angle);
            Color color = Color.WHITE;
            MeshDrawer.fillQuad(color, topTexture, topVerts, ox - topLeft.x, oy - topLeft.y - height, ox - topRight.x, oy - topRight.y - height, topLeft.x + ox, topLeft.y + oy - height, ox + topRight.x, oy + topRight.y - height);
            MeshDrawer.fillQuad(color, highlightTexture, highlightVerts, ox - topLeft.x, oy - topLeft.y, ox - topRight.x, oy - topRight.y, ox + topLeft.x, oy + topLeft.y, ox + topRight.x, oy + topRight.y);
        }
    }

}
