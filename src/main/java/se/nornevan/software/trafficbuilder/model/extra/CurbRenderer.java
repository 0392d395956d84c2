/*
 * Builds and draws one curb or path segment as textured quads for its cap, side, highlight and top
 * faces, plus a light shape handed in by prepare. prepare must run before updateGeometry or draw,
 * since both use that shape. updateGeometry fills the vertex buffers from the angle and the
 * RoadStyle measures and decides whether the segment faces forward; draw then layers quads and
 * lights in an order set by that flag. RoadStyle holds the halved measures, textures, cap color
 * styles and visibility flags both steps read.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.traffic.DrawContext.ColorStyle;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.trafficlight.TrafficLight;
import app.ui.selection.Identifiable;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;

public class CurbRenderer {
    /**
     * Shared temporaries for updateGeometry; overwritten on each call.
     */
    private static final Vector2 scratchVectorA = new Vector2();
    private static final Vector2 scratchVectorB = new Vector2();
    /**
     * Filled by updateGeometry and drawn by draw; sideVerts is filled only when not facing
     * forward, and draw reads it only in that case.
     */
    private final float[] topVerts = MeshDrawer.newBatchBuffer();
    private final float[] sideVerts = MeshDrawer.newBatchBuffer();
    private final float[] highlightVerts = MeshDrawer.newBatchBuffer();
    private final float[] lowerVerts = MeshDrawer.newBatchBuffer();
    private boolean facingForward;
    /**
     * Offset of the light drawing from the draw origin, set to twice the rotated shadow vector.
     */
    private float offsetX;
    private float offsetY;
    private TrafficLight shapeRenderer;
    private float extentX;
    private float extentY;
    private float angle;
    private RoadStyle style;

    public CurbRenderer(RoadStyle style) {
        this.style = style;
    }

    /**
     * Facing forward, the curb faces are drawn first and the lights over them; otherwise the
     * lights go first and the faces, including the side quad, cover them. The faces are skipped
     * only when TrafficModel.debug is on and the style's showExtra flag is off.
     */
    public void draw(DrawContext drawContext, float ox, float oy) {
        if (facingForward) {
            if (RoadStyle.isShowExtra(style) || !TrafficModel.debug) {
                drawContext.applyStyle(style.getStartCap());
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, highlightVerts, style.getSideTexture());
                drawContext.applyStyle(style.getEndCap());
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, lowerVerts, style.getCapTexture());
                drawContext.resetBaseColor();
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, topVerts, style.getTexture());
            }

            shapeRenderer.drawLights(ox + offsetX, oy + offsetY, drawContext,
                    RoadStyle.isShowFirst(style),
                    RoadStyle.isShowSecond(style),
                    RoadStyle.isShowThird(style));
        } else {
            shapeRenderer.drawLights(ox + offsetX, oy + offsetY, drawContext,
                    RoadStyle.isShowFirst(style),
                    RoadStyle.isShowSecond(style),
                    RoadStyle.isShowThird(style));

            if (RoadStyle.isShowExtra(style) || !TrafficModel.debug) {
                drawContext.resetBaseColor();
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, topVerts, style.getTexture());
                drawContext.applyStyle(style.getStartCap());
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, sideVerts, style.getEdgeTexture());
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, highlightVerts, style.getSideTexture());
                drawContext.applyStyle(style.getEndCap());
                MeshDrawer.drawVerticesShifted(drawContext.getBatch(), ox, oy, lowerVerts, style.getCapTexture());
            }
        }
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentY() {
        return extentY;
    }

    public float getAngle() {
        return angle;
    }

    public RoadStyle getStyle() {
        return style;
    }

    public boolean isFacingForward() {
        return facingForward;
    }

    /**
     * Stores the angle, sets facingForward when GeometryUtils.shortestAngleDeg(angle, 0) has
     * magnitude under 90, then places the light points and refills every vertex buffer.
     */
    public void updateGeometry(float angle, float pointingScaleFactor) {
        this.angle = angle;
        facingForward = Math.abs(GeometryUtils.shortestAngleDeg(angle, 0)) < 90;

        // Vertical styles keep the light points on the local y axis unrotated; others lay them on
        // x and rotate by the angle. Example: angle 90 and width 3 rotate (-3, 0) to (0, -3) and
        // (3, 0) to (0, 3), matching the vertical layout.
        if (style.isVertical()) {
            shapeRenderer.getPosition().set(0f, -style.getLineWidth());
            shapeRenderer.getHaloPoint().set(0f, 0f);
            shapeRenderer.getDirectionPoint().set(0f, style.getLineWidth());
        } else {
            shapeRenderer.getPosition().set(-style.getLineWidth(), 0f).rotate(angle);
            shapeRenderer.getHaloPoint().set(0f, 0f);
            shapeRenderer.getDirectionPoint().set(style.getLineWidth(), 0f).rotate(angle);
        }

        // pool spans the stored side offset across the segment and shadow the shadow size along
        // it, both rotated; a and b are the corners pushed out by twice the shadow, while c and d
        // reduce to pool and its negative.
        Vector2 pool = scratchVectorA.set(style.getSideOffset(), 0f);
        Vector2 shadow = scratchVectorB.set(0f, style.getShadowSize());
        pool.rotate(angle);
        shadow.rotate(angle);
        // Example: a stored shadowSize of 2 at angle 0 gives shadow (0, 2), offset (0, 4) and
        // extent (0, 2 times pointingScaleFactor).
        offsetX = 2f * shadow.x;
        offsetY = 2f * shadow.y;
        extentX = shadow.x * pointingScaleFactor;
        extentY = shadow.y * pointingScaleFactor;
        float ax = -pool.x + shadow.x + shadow.x;
        float ay = -pool.y + shadow.y + shadow.y;
        float bx = pool.x + shadow.x + shadow.x;
        float by = pool.y + shadow.y + shadow.y;
        float cx = shadow.x + (pool.x - shadow.x);
        float cy = shadow.y + (pool.y - shadow.y);
        float dx = -pool.x - shadow.x + shadow.x;
        float dy = -pool.y - shadow.y + shadow.y;
        // cap
        MeshDrawer.fillQuad(Color.DARK_GRAY, style.getCapTexture(), lowerVerts, bx, by - style.getEdgeOffset(), ax, ay - style.getEdgeOffset(), dx, dy - style.getEdgeOffset(), cx, cy - style.getEdgeOffset());
        // Side quad between c and d, twice the edge offset tall; built only for a segment facing
        // away, the one case draw uses it.
        if (!facingForward) {
            MeshDrawer.fillQuad(Color.DARK_GRAY, style.getEdgeTexture(), sideVerts, cx, cy + style.getEdgeOffset(), dx, dy + style.getEdgeOffset(), dx, dy - style.getEdgeOffset(), cx, cy - style.getEdgeOffset());
        }
        // The highlight lies on the c-b edge when the angle is within 90 degrees of 90, otherwise
        // on the d-a edge.
        if (Math.abs(GeometryUtils.shortestAngleDeg(angle, 90)) < 90) {
            MeshDrawer.fillQuad(Color.GRAY, style.getSideTexture(), highlightVerts, cx, cy + style.getEdgeOffset(), bx, by + style.getEdgeOffset(), bx, by - style.getEdgeOffset(), cx, cy - style.getEdgeOffset());
        } else {
            MeshDrawer.fillQuad(Color.GRAY, style.getSideTexture(), highlightVerts, dx, dy + style.getEdgeOffset(), ax, ay + style.getEdgeOffset(), ax, ay - style.getEdgeOffset(), dx, dy - style.getEdgeOffset());
        }

        // Second pass for the top face: pool now spans the stored half depth, so b and c are the
        // top's two ends pushed out by twice the shadow vector.
        pool.set(style.getHalfDepth(), 0f).rotate(angle);
        shadow.set(0f, style.getShadowSize()).rotate(angle);
        offsetX = shadow.x * 2;
        offsetY = shadow.y * 2;
        extentX = shadow.x * pointingScaleFactor;
        extentY = shadow.y * pointingScaleFactor;
        bx = pool.x + shadow.x + shadow.x;
        by = pool.y + shadow.y + shadow.y;
        cx = -pool.x + shadow.x + shadow.x;
        cy = -pool.y + shadow.y + shadow.y;
        Color color = Color.DARK_GRAY;

        // Both branches use the same four corners but list them in different orders, which changes
        // how the texture maps onto the quad.
        if (style.isVertical()) {
            MeshDrawer.fillQuad(color, style.getTexture(), topVerts, bx, by + style.getHalfWidth(), cx, cy + style.getHalfWidth(), cx, cy - style.getHalfWidth(), bx, by - style.getHalfWidth());
        } else {
            MeshDrawer.fillQuad(color, style.getTexture(), topVerts, bx, by - style.getHalfWidth(), bx, by + style.getHalfWidth(), cx, cy + style.getHalfWidth(), cx, cy - style.getHalfWidth());
        }
    }

    /**
     * Keeps the light shape for updateGeometry and draw, sizes it by the style layer, and sets its
     * mode: pedestrian paths call setWarning, train tracks setTrainTrack, anything else
     * resetLimits.
     */
    public void prepare(TrafficLight shapeRenderer) {
        this.shapeRenderer = shapeRenderer;
        this.shapeRenderer.setSize(style.getLayer());

        if (style.isPedestrianPath()) {
            this.shapeRenderer.setWarning();
        } else if (style.isTrainTrack()) {
            this.shapeRenderer.setTrainTrack();
        } else {
            this.shapeRenderer.resetLimits();
        }
    }

    /**
     * Does not rebuild anything; updateGeometry and prepare must run again for the buffers, size
     * and mode to follow the new style.
     */
    public void setStyle(RoadStyle style) {
        this.style = style;
    }

    /**
     * Measures and textures for one road or path type plus mutable visibility flags; the
     * constructor halves every measure except width.
     */
    public static class RoadStyle implements Identifiable {
        private final boolean vertical;
        private final TextureRegion texture;
        private final TextureRegion edgeTexture;
        private final float halfWidth;
        private final float halfDepth;
        private final float edgeOffset;
        private final float sideOffset;
        private final float shadowSize;
        private final float width;
        private final int layer;
        private final ColorStyle startCap;
        private final ColorStyle endCap;
        private final PathType pathType;
        /**
         * Preview image of the texture, turned -90 degrees for non-vertical styles.
         */
        private final Image image;
        private final int id;
        private boolean enabled = true;
        private boolean showFirst = true;
        private boolean showSecond = true;
        private boolean showThird = true;
        private boolean showExtra = true;

        public RoadStyle(int id, boolean vertical, TextureRegion texture, TextureRegion edgeTexture, float halfWidth, float halfDepth, float edgeOffset, float sideOffset, float shadowSize, float width, int layer, ColorStyle startCap, ColorStyle endCap, PathType pathType) {
            this.id = id;
            this.vertical = vertical;
            this.texture = texture;
            this.edgeTexture = edgeTexture;
            // Example: a halfWidth argument of 10 is stored as 5.
            this.halfWidth = halfWidth / 2f;
            this.halfDepth = halfDepth / 2f;
            this.edgeOffset = edgeOffset / 2f;
            this.sideOffset = sideOffset / 2f;
            this.shadowSize = shadowSize / 2f;
            this.width = width;
            this.layer = layer;
            this.startCap = startCap;
            this.endCap = endCap;
            this.pathType = pathType;

            this.image = new Image(texture);

            // Regions narrower than 8 pixels are shown at double size with the origin at the
            // enlarged image's center. Example: a 4 by 6 region gives an 8 by 12 image with origin
            // (4, 6).
            if (texture.getRegionWidth() < 8) {
                this.image.setSize(texture.getRegionWidth() * 2, texture.getRegionHeight() * 2);
                this.image.setOrigin(texture.getRegionWidth(), texture.getRegionHeight());
            } else {

                this.image.setOrigin(texture.getRegionWidth() / 2, texture.getRegionHeight() / 2);
            }

            if (!vertical) {
                this.image.setRotation(-90f);
            }
        }

        /**
         * Static flag readers used by CurbRenderer.draw.
         */
        static boolean isShowExtra(RoadStyle style) {
            return style.showExtra;
        }

        static boolean isShowThird(RoadStyle style) {
            return style.showThird;
        }

        static boolean isShowFirst(RoadStyle style) {
            return style.showFirst;
        }

        static boolean isShowSecond(RoadStyle style) {
            return style.showSecond;
        }

        public TextureRegion getEdgeTexture() {
            return edgeTexture;
        }

        public ColorStyle getStartCap() {
            return startCap;
        }

        public ColorStyle getEndCap() {
            return endCap;
        }

        public TextureRegion getTexture() {
            return texture;
        }

        public float getEdgeOffset() {
            return edgeOffset;
        }

        public float getSideOffset() {
            return sideOffset;
        }

        public float getShadowSize() {
            return shadowSize;
        }

        public float getHalfWidth() {
            return halfWidth;
        }

        public float getHalfDepth() {
            return halfDepth;
        }

        public Image getImage() {
            return image;
        }

        public float getLineWidth() {
            return width;
        }

        public int getLayer() {
            return layer;
        }

        /**
         * Side and cap quads are textured with the same edgeTexture as the edge quad.
         */
        public TextureRegion getSideTexture() {
            return edgeTexture;
        }

        public TextureRegion getCapTexture() {
            return edgeTexture;
        }

        public boolean isBikePath() {
            return pathType == PathType.BIKE_PATH;
        }

        public boolean isPedestrianPath() {
            return pathType == PathType.PEDESTRIAN_PATH;
        }

        public boolean isPedestrianOrBike() {
            return isPedestrianPath() || isBikePath();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isTrainTrack() {
            return pathType == PathType.TRAIN_TRACK;
        }

        public boolean isVertical() {
            return vertical;
        }

        public RoadStyle setShowExtra(boolean showExtra) {
            this.showExtra = showExtra;
            return this;
        }

        /**
         * enabled follows only the first and third flags. Example: (true, false, true) leaves it
         * true, while (false, true, true) makes it false.
         */
        public RoadStyle setVisibility(boolean showFirst, boolean showSecond, boolean showThird) {
            this.showFirst = showFirst;
            this.showSecond = showSecond;
            this.showThird = showThird;
            enabled = showFirst && showThird;
            return this;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
