/*
 * Models a four-cornered traffic element whose corners can be dragged one at a time or turned
 * together through a direction indicator, and which draws either a top shadow or two side shadows.
 * Corner positions are read from and written to a state map under keys c1x through c4y: link loads
 * them and restore writes them. Whenever the corners or the body move, refreshShadows rebuilds the
 * top-shadow quad and the bounding box and clears the cached shadow id. The next updateShadow then
 * recomputes the side shadows from the current weather effect before drawShadows renders them
 * inside stencil state. Saved old positions keep the body centre and its corners in step.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.collect2.StrictMap;
import app.collect2.TypedMap;

public abstract class CornerShadowBody extends TrafficElement {

    /**
     * These four scratch vectors are static and shared by every instance, so a value they hold
     * only lasts until the next code that writes the same vector.
     */
    private static final Vector2 scratchA = new Vector2();
    private static final Vector2 scratchB = new Vector2();
    private static final Vector2 scratchC = new Vector2();
    private static final Vector2 scratchD = new Vector2();

    // Selectable corner point of the body
    public class Corner extends CornerOwnedPoint {

        /**
         * The index is found lazily on the first reset by searching mCorners, and it stays cached
         * after that.
         */
        private int mIndex = -1;

        /**
         * This is the last accepted position, restored when a drag is rejected. It is set when the
         * body is linked, moved or rotated.
         */
        private float mOldX, mOldY;

        protected Corner() {
        }

        private void saveOldPosition() {
            mOldX = this.x;
            mOldY = this.y;
        }

        // Tells CornerOwnedPoint which object owns the filters and layer
        @Override
        public TrafficElement getOwner() {
            return CornerShadowBody.this;
        }

        /**
         * Re-fits the two corners next to this dragged corner, keeping the opposite corner fixed.
         * If the shape would collapse, it rolls back to the last accepted positions; otherwise it
         * recentres the body and accepts the new positions.
         */
        @Override
        public void reset() {

            if (mIndex == -1) {
                for ( int i = 0; i < mCorners.length; i++ ) {
                    if ( mCorners[i] == this ) {
                        mIndex = i;
                        break;
                    }
                }
            }

            // The neighbours come from the cyclic order of mCorners. For mIndex 0, cornerA is
            // index 3, cornerB is index 1 and cornerC, the opposite corner, is index 2.
            final Corner cornerA = getCorner(mIndex, -1);
            final Corner cornerB = getCorner(mIndex, +1);
            final Corner cornerC = getCorner(mIndex, +2);

            scratchA.set(cornerC).sub(cornerA);
            scratchB.set(cornerB).sub(cornerC);
            // Keeps cornerB's position from before the geometry call so that the rollback below
            // can put it back.
            scratchC.set(cornerB);
            GeometryUtils.segmentsIntersect(cornerB, scratchA, this, scratchB, cornerC);

            scratchA.set(cornerC).sub(cornerB);
            scratchB.set(cornerA).sub(cornerC);
            // Keeps cornerA's position from before the second geometry call for the same rollback.
            scratchD.set(cornerA);
            GeometryUtils.segmentsIntersect(cornerA, scratchA, this, scratchB, cornerC);

            // A neighbour closer than 3 units to the opposite corner counts as degenerate. In that
            // case both neighbours and this corner return to where they were.
            if ( (cornerB.dst(cornerC) < 3) || (cornerA.dst(cornerC) < 3) ) {
                cornerB.set(scratchC);
                cornerA.set(scratchD);
                set(mOldX, mOldY);
            }
            else {
                // Recentring also updates the body's old position, so the outer reset will not
                // nudge the corners again for this move.
                recenterOn(CornerShadowBody.this);
                refreshShadows();

                // Only the three corners that may have moved record new accepted positions; the
                // opposite corner was never touched.
                saveOldPosition();
                cornerB.saveOldPosition();
                cornerA.saveOldPosition();
            }
        }
    }

    private static final long serialVersionUID = -5620941371872365554L;

    /**
     * These are filled by computeShadows from the entries of mVertShadows that the top-most corner
     * picks.
     */
    protected float mSide1Shadow;
    protected float mSide2Shadow;
    protected int mSide1ShadowIndex;
    protected int mSide2ShadowIndex;

    protected final Corner mCorner1 = new Corner();
    protected final Corner mCorner2 = new Corner();
    protected final Corner mCorner3 = new Corner();
    protected final Corner mCorner4 = new Corner();

    /**
     * The array order defines the cycle used by getCorner and getNeighbourCorner, so neighbouring
     * entries must be neighbouring corners.
     */
    protected final Corner[] mCorners = { mCorner1, mCorner2, mCorner3, mCorner4 };

    private final float[] mVertsShadowTop = MeshDrawer.newBatchBuffer();

    protected final float[] mVertsShadow1 = MeshDrawer.newBatchBuffer();
    protected final float[] mVertsShadow2 = MeshDrawer.newBatchBuffer();

    /**
     * Holds the environment count the side shadows were last built for. The value -1 forces a
     * rebuild on the next updateShadow.
     */
    private int mShadowId = -1;
    protected final float[] mVertShadows = new float[4];

    /**
     * When true, drawShadows also draws the top shadow for bodies that have side shadows.
     */
    protected boolean mForcedTopShadow = false;

    /**
     * These hold a corner index for a side-shadow edge. Only values above 0 override the computed
     * edge, so -1 means the edge is not forced.
     */
    protected int mForcedShadowSide1 = -1;
    protected int mForcedShadowSide2 = -1;

    //====================== repositioning & rotation
    private float mOldX = 0;
    /**
     * Together with mOldX, this is the body position the corners last matched. reset moves the
     * corners by the difference from it.
     */
    private float mOldY = 0;

    /**
     * Turning the indicator rotates the four corners around the body centre by the changed angle.
     */
    protected final DirectionIndicator mAngleRotationVector = new DirectionIndicator(this) {
        @Override protected void onAngleChanged( final float angleRad ) {
            rotateCorners(angleRad);
        }
    };

    //=============================================================================================
    //
    //=============================================================================================

    public CornerShadowBody(final ExtraContext context) {
        super(context);

        // editor points
        setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this);

        // extra point (rotation dot)
        setExtraPoints(mAngleRotationVector);

        // default size
        mCorner1.set(-50, -50);
        // The default is a 100 by 100 square centred on the origin, listed in cyclic order around
        // its edge.
        mCorner2.set( 50, -50);
        mCorner3.set( 50,  50);
        mCorner4.set(-50,  50);
    }

    @Override
    public void setPlaying(boolean playing) {
        // Clearing the id makes the next updateShadow rebuild the side shadows, whatever the
        // playing flag is.
        mShadowId = -1;
    }

    @Override
    public void setDepth(final float depth) {
        // depth is not changed by this element
    }

    @Override
    public void link(final StrictMap map, final TypedMap state) {
        super.link(map, state);

        // load corners (or defaults already set)
        loadCorner(1, mCorner1, state);
        loadCorner(2, mCorner2, state);
        loadCorner(3, mCorner3, state);
        loadCorner(4, mCorner4, state);
        // Marks the loaded positions as accepted, so that a first rejected drag rolls back to
        // them.
        for ( int i = 0; i < mCorners.length; i++ ) {
            mCorners[i].saveOldPosition();
        }

        refreshShadows();

        // Syncing the old position here stops a later reset from shifting the freshly loaded
        // corners.
        mOldX = x;
        mOldY = y;

        // Points the indicator along the corner1-to-corner2 edge minus corner2. For the default
        // square that vector is (-100, 0), which gives an angle of pi.
        mAngleRotationVector.rotateRad(scratchA.set(mCorner1).sub(mCorner2).angleRad());
    }

    @Override
    public void restore(final TypedMap map) {
        super.restore(map);
        // Writes the corners into the given map, using the same keys that loadCorner reads.
        saveCorner(1, mCorner1, map);
        saveCorner(2, mCorner2, map);
        saveCorner(3, mCorner3, map);
        saveCorner(4, mCorner4, map);
    }

    private static void recenterOn( final CornerShadowBody source ) {
        source.recenter();
    }

    private void recenter() {
        // center on the middle between the corners
        float w = (mCorner3.x - mCorner1.x) / 2;
        // This takes half the spans along the corner3-minus-corner1 x axis and the
        // corner4-minus-corner2 y axis. For the default square w and h are both 50, which puts the
        // centre at (0, 0).
        float h = (mCorner4.y - mCorner2.y) / 2;

        set(w + mCorner1.x, h + mCorner2.y);

        mOldX = x;
        mOldY = y;
    }

    protected void loadCorner( final int i, final Vector2 corner, final TypedMap state ) {
        // A missing key yields 0, so an absent corner is placed at the origin.
        corner.x = state.getFloatOr("c" + i + "x", 0);
        corner.y = state.getFloatOr("c" + i + "y", 0);
    }

    protected void alignTo( final CornerShadowBody other ) {

        // annul own rotation
        mAngleRotationVector.rotateRad(-(float) Math.toRadians(mAngleRotationVector.getAngle()));

        // adjust own size to other
        final float distX = other.mCorner1.dst(other.mCorner2);
        // The other body's corner1-to-corner2 edge becomes the width and its corner2-to-corner3
        // edge the height. Alignment rebuilds this body as an upright rectangle of those sizes
        // before rotating it.
        final float distY = other.mCorner2.dst(other.mCorner3);
        setBounds(this.getX(), this.getY(), distX, distY);

        // rotate to other
        final float targetRotation = (float) Math.toRadians(other.mAngleRotationVector.getAngle());
        // getAngle is treated as degrees here and converted to radians before the shortest turn is
        // computed.
        final float currentRotation = (float) Math.toRadians(mAngleRotationVector.getAngle());
        final float rotate = GeometryUtils.shortestAngleRad(currentRotation, targetRotation);
        mAngleRotationVector.rotateRad(rotate);
        mAngleRotationVector.reset();
        // The corners are turned by the same amount as the indicator, around the body centre.
        rotateCorners(rotate);
    }

    public void setBounds( final float posX, final float posY, final float width, final float height ) {
        // axis aligned rectangle centered on the origin
        final float left = -width / 2;
        final float top = -height / 2;
        mCorner1.set(left, top);
        final float right = width / 2;
        mCorner2.set(right, top);
        final float bottom = height / 2;
        mCorner3.set(right, bottom);
        mCorner4.set(left, bottom);

        set(posX, posY);

        // corners are moved to the new position by reset()
        mOldX = 0;
        mOldY = 0;
        // With the old position at 0, reset nudges every corner by the full position. For example,
        // width 100, height 40 at (200, 300) ends with corners at (150, 280), (250, 280), (250,
        // 320) and (150, 320).
        reset();
    }

    protected void saveCorner(final int i, final Vector2 corner, final TypedMap state) {
        // The writes go through putLogged under the keys c1x, c1y through c4x, c4y.
        state.putLogged("c" + i + "x", corner.x);
        state.putLogged("c" + i + "y", corner.y);
    }

    protected void buildTopShadow( final boolean rebuildBounds ) {
        float shadowHeight = getShadowHeight();

        // The quad uses the corners in the order 2, 1, 4, 3, each shifted by minus shadowHeight on
        // y.
        MeshDrawer.fillQuad(Color.WHITE, getShadowRegionTop(), mVertsShadowTop,
                mCorner2.x, mCorner2.y - shadowHeight,
                mCorner1.x, mCorner1.y - shadowHeight,
                mCorner4.x, mCorner4.y - shadowHeight,
                mCorner3.x, mCorner3.y - shadowHeight);

        // Any corner or body change runs through here, so the side shadows are marked stale as
        // well.
        mShadowId = -1;

        mAngleRotationVector.updatePosition();

        if ( rebuildBounds ) {
            // The box starts five shadow heights left of the corners' X extreme found with flag
            // true, and one shadow height below their Y extreme. For a shadow height of 10 and an
            // extreme x of -50, the box x is -100.
            mBoundingBox.setPosition(Vector2Extremes.findExtremeX(mCorners, true).x - getShadowHeight() * 5, Vector2Extremes.findExtremeY(mCorners, true).y - getShadowHeight());
            // The width reaches five shadow heights past the X extreme found with flag false. The
            // height ends at the Y extreme found with flag false.
            mBoundingBox.setSize((Vector2Extremes.findExtremeX(mCorners, false).x - mBoundingBox.getX()) + getShadowHeight() * 5, Vector2Extremes.findExtremeY(mCorners, false).y - mBoundingBox.getY());
        }
    }

    protected void computeShadows( final WeatherEffect environment ) {

        //===================== determine the top most corner
        Vector2 mostTopCorner = mCorner4;
        // Only a strictly greater y replaces the candidate, so on a tie the corner checked earlier
        // keeps the place, starting with corner4.
        if (mCorner3.y > mostTopCorner.y) mostTopCorner = mCorner3;
        if (mCorner2.y > mostTopCorner.y) mostTopCorner = mCorner2;
        if (mCorner1.y > mostTopCorner.y) mostTopCorner = mCorner1;

        //===================== prepare x axis in direction of the sun
        float projectionAngle = environment.getScale() / 5.5f;
        // For example, a scale of 5.5 and a strength of 1 give a projection factor of 1.
        projectionAngle *= environment.getStrength();

        // Each entry comes from one edge's unit vector: index 0 is corner2 minus corner3, then 1,
        // 2 and 3 follow the cycle. For the default square, index 0 has the vector (0, -1), which
        // gives 0.03.
        scratchA.set(mCorner2).sub(mCorner3).setLength(1);
        mVertShadows[0] = -scratchA.x * projectionAngle - scratchA.y * 0.03f;

        scratchA.set(mCorner3).sub(mCorner4).setLength(1);
        mVertShadows[1] = -scratchA.x * projectionAngle - scratchA.y * 0.03f;

        scratchA.set(mCorner4).sub(mCorner1).setLength(1);
        mVertShadows[2] = -scratchA.x * projectionAngle - scratchA.y * 0.03f;

        scratchA.set(mCorner1).sub(mCorner2).setLength(1);
        mVertShadows[3] = -scratchA.x * projectionAngle - scratchA.y * 0.03f;

        //===================== determine the 2 shadow-casting sides
        if ( mostTopCorner == mCorner1 ) {
            mSide1ShadowIndex = 3;
            mSide2ShadowIndex = 0;
        }
        else if ( mostTopCorner == mCorner2 ) {
            mSide1ShadowIndex = 0;
            mSide2ShadowIndex = 1;
        }
        else if ( mostTopCorner == mCorner3 ) {
            mSide1ShadowIndex = 1;
            mSide2ShadowIndex = 2;
        }
        else {
            mSide1ShadowIndex = 2;
            mSide2ShadowIndex = 3;
        }
        // The top-most corner picks two consecutive edge indices, and those edges' values are
        // doubled.
        mSide1Shadow = mVertShadows[mSide1ShadowIndex] * 2;
        mSide2Shadow = mVertShadows[mSide2ShadowIndex] * 2;
    }

    public Corner getCorner( final int index, final int movement ) {
        // Adding the length keeps the sum positive for a movement down to minus the index minus 4.
        // For example, index 0 with movement -1 gives 3, and index 3 with movement +2 gives 1.
        return mCorners[ (mCorners.length + index + movement) % mCorners.length ];
    }

    /**
     * This returns null when the entity is not one of this body's corners.
     */
    protected MapEntity getNeighbourCorner( final MapEntity mapEntity, final int movement ) {
        for ( int i = 0; i < mCorners.length; i++ ) {
            if ( mCorners[i] == mapEntity ) {
                return getCorner(i, movement);
            }
        }
        return null;
    }

    protected TextureRegion getShadowRegionTop() {
        return GameAssets.getInstance().shadowRegion;
    }

    protected TextureRegion getShadowRegion1() {
        return GameAssets.getInstance().shadowRegion;
    }

    protected TextureRegion getShadowRegion2() {
        return GameAssets.getInstance().shadowRegion;
    }

    abstract public float getShadowHeight();

    abstract protected boolean hasSideShadow();

    public void rotateCorners(float rotate) {
        // rotate corners around center dot
        mCorner1.sub(this).rotateRad(rotate).add(this);
        mCorner2.sub(this).rotateRad(rotate).add(this);
        mCorner3.sub(this).rotateRad(rotate).add(this);
        mCorner4.sub(this).rotateRad(rotate).add(this);
        for ( int i = 0; i < mCorners.length; i++ ) {
            mCorners[i].saveOldPosition();
        }

        refreshShadows();
    }

    abstract protected void drawSideBody(DrawContext context);

    abstract protected void drawBody(DrawContext context);

    protected void refreshShadows() {
        buildTopShadow(true);
    }

    protected void buildSideShadows( final float projectionX ) {

        // The extrusion along x scales with projectionX, so its sign decides the side the shadows
        // fall toward.
        final float height = getShadowHeight() * projectionX;

        //===================== find the outermost corner in projection direction
        Corner leftTopCorner;
        // A negative projection picks the corner with the smallest x and any other picks the
        // largest. Ties keep the corner checked earlier.
        if ( projectionX < 0 ) {
            leftTopCorner = mCorner1;
            if (mCorner2.x < leftTopCorner.x) leftTopCorner = mCorner2;
            if (mCorner3.x < leftTopCorner.x) leftTopCorner = mCorner3;
            if (mCorner4.x < leftTopCorner.x) leftTopCorner = mCorner4;
        }
        else {
            leftTopCorner = mCorner1;
            if (mCorner2.x > leftTopCorner.x) leftTopCorner = mCorner2;
            if (mCorner3.x > leftTopCorner.x) leftTopCorner = mCorner3;
            if (mCorner4.x > leftTopCorner.x) leftTopCorner = mCorner4;
        }

        //===================== draw vertical walls casting shadows
        Vector2 neighbour1 = getNeighbourCorner(leftTopCorner, -1);
        // These two neighbours, together with the chosen corner, give the two edges that meet at
        // the outermost corner.
        Vector2 neighbour2 = getNeighbourCorner(leftTopCorner, +1);

        //===================== draw first side shadow
        if ( mForcedShadowSide1 > 0 ) {
            // A forced side uses the edge from that corner to the next one in the cycle, extruded
            // along x by height.
            MeshDrawer.fillQuad(Color.WHITE, getShadowRegion1(), mVertsShadow1,
                    getCorner(mForcedShadowSide1, +0).x, getCorner(mForcedShadowSide1, +0).y,
                    getCorner(mForcedShadowSide1, +1).x, getCorner(mForcedShadowSide1, +1).y,
                    getCorner(mForcedShadowSide1, +1).x + height, getCorner(mForcedShadowSide1, +1).y,
                    getCorner(mForcedShadowSide1, +0).x + height, getCorner(mForcedShadowSide1, +0).y);
        }
        else {
            // The default first shadow is the edge from the outermost corner to its previous
            // neighbour, extruded along x.
            MeshDrawer.fillQuad(Color.WHITE, getShadowRegion1(), mVertsShadow1,
                    leftTopCorner.x, leftTopCorner.y,
                    neighbour1.x, neighbour1.y,
                    neighbour1.x + height, neighbour1.y,
                    leftTopCorner.x + height, leftTopCorner.y);
        }

        //===================== draw second side shadow
        if ( mForcedShadowSide2 > 0 ) {
            MeshDrawer.fillQuad(Color.WHITE, getShadowRegion2(), mVertsShadow2,
                    getCorner(mForcedShadowSide2, +0).x, getCorner(mForcedShadowSide2, +0).y,
                    getCorner(mForcedShadowSide2, +1).x, getCorner(mForcedShadowSide2, +1).y,
                    getCorner(mForcedShadowSide2, +1).x + height, getCorner(mForcedShadowSide2, +1).y,
                    getCorner(mForcedShadowSide2, +0).x + height, getCorner(mForcedShadowSide2, +0).y);
        }
        else {
            // The default second shadow is the edge from the next neighbour to the outermost
            // corner, extruded the same way.
            MeshDrawer.fillQuad(Color.WHITE, getShadowRegion2(), mVertsShadow2,
                    neighbour2.x, neighbour2.y,
                    leftTopCorner.x, leftTopCorner.y,
                    leftTopCorner.x + height, leftTopCorner.y,
                    neighbour2.x + height, neighbour2.y);
        }
    }

    //=========================================================
    // Draw / Update
    //=========================================================

    @Override
    public void reset() {
        super.reset();

        // The displacement is measured from the last synced position. For example, old (0, 0) and
        // current (10, 5) pass (10, 5) to each corner's nudge.
        float relX = x - mOldX;
        float relY = y - mOldY;
        for ( int i = 0; i < mCorners.length; i++ ) {
            mCorners[i].nudge(relX, relY);
            // After the shift, each corner's new spot becomes its rollback position.
            mCorners[i].saveOldPosition();
        }

        mAngleRotationVector.updatePosition();

        // Syncing the old position here keeps a second reset without movement from shifting the
        // corners again.
        mOldX = x;
        mOldY = y;

        refreshShadows();
    }

    public void drawBlock(final DrawContext context) {

        // Stencil state is ended before the body is drawn, so the body itself is not masked.
        context.endStencil();

        if ( hasSideShadow() ) {
            drawSideBody(context);
        }

        drawBody(context);
    }

    public void updateShadow(final DrawContext context) {
        // Side shadows are rebuilt only when the environment differs from the cached id.
        // setPlaying and buildTopShadow clear that id to force a rebuild.
        if ( (context.getEnvironment().isDifferentFrom(mShadowId)) ) {
            computeShadows(context.getEnvironment());
            buildSideShadows(context.getEnvironment().getScale());
            mShadowId = context.getEnvironment().getCount();
        }
    }

    protected void drawShadows(final DrawContext context, boolean hidden) {
        // Each shadow pass turns stencil on only when hidden is true, and sets it back to false
        // afterwards.
        if ( hasSideShadow() ) {
            context.setStencil(hidden);
            MeshDrawer.drawVerticesShifted(context.getBatch(),0 , 0, mVertsShadow1, getShadowRegion1());
            MeshDrawer.drawVerticesShifted(context.getBatch(),0 , 0, mVertsShadow2, getShadowRegion2());
            context.setStencil(false);
        }

        // The top shadow is drawn when there are no side shadows, or when it is forced.
        if ( hasSideShadow() == false || mForcedTopShadow ) {
            context.setStencil(hidden);
            final float shadowSize = getShadowHeight();
            // The top quad is shifted by scale times the shadow height on x and by the shadow
            // height on y.
            MeshDrawer.drawVerticesShifted(context.getBatch(),context.getEnvironment().getScale() * shadowSize, shadowSize, mVertsShadowTop, getShadowRegionTop());
            context.setStencil(false);
        }
    }

    public void drawShadowPass(DrawContext context, boolean hidden) {
        drawShadows(context, hidden);
    }

    /**
     * The box returned here is the one last rebuilt by buildTopShadow.
     */
    @Override public Bounds getBounds() {
        return this.mBoundingBox;
    }

}
