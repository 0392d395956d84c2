/*
 * Models a rectangular building centred on its position, with a footprint width and height, a
 * floor count and roof and side colours. Two inner editor handles sit on the right and top edge
 * midpoints. Dragging a handle rewrites the matching size and calls reset, which moves the handles
 * back onto the edges, picks small or large textures and recomputes the bounding box. onTouchDown
 * draws an offset shadow into a stencil when shadows are cast, and onTouchUp closes the stencil
 * and draws sides and roof; link and restore read and write every setting under short keys.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.assets.GameAssets;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;

public class Building2 extends TrafficElement {

    /**
     * Colours start at the first entry of the HouseExtra palettes and on load are matched by id
     * against those palettes and the preset styles.
     */
    private ColorEntry mRoofColor = HouseExtra.ROOF_COLORS[0];
    private ColorEntry mSideColor = HouseExtra.SIDE_COLORS[0];

    /**
     * Full footprint size, centred on the position; the handles sit at half of each.
     */
    private float mWidth = 50;
    private float mHeight = 50;
    private int mFloors = 1;
    /**
     * Detail mode lowers each floor from 7 to 3.4 units and makes defaultLayer pick layer 1.
     */
    private boolean mDetail = false;
    private boolean mCastShadows = true;
    private boolean mRenderSides = true;

    private TextureRegion mTexture = GameAssets.getInstance().buildingRegion;
    private TextureRegion mTextureH = GameAssets.getInstance().buildingCapRegion;

    private final CornerOwnedPoint mWidthVector = new CornerOwnedPoint() {
        @Override public TrafficElement getOwner() {
            return Building2.this;
        }

        @Override public void reset() {
            // Width is twice the handle's distance from the centre, floored at 8: a handle 30 to
            // the right gives 60, one 2 to the right gives 8.
            mWidth = Math.max(8, (this.x - Building2.this.x) * 2);

            Building2.this.reset();
        }
    };

    private final CornerOwnedPoint mHeightVector = new CornerOwnedPoint() {
        @Override public TrafficElement getOwner() {
            return Building2.this;
        }

        @Override public void reset() {
            // As with the width handle, a handle 25 units along y from the centre gives a height
            // of 50, with a minimum of 8.
            mHeight = Math.max(8, (this.y - Building2.this.y) * 2);

            Building2.this.reset();
        }
    };

    @Override
    public void onLinked(TrafficElement other) {
        super.onLinked(other);

        boolean house = other instanceof Building2;
        // Only another Building2 passes on its look and size; other element types leave this one
        // unchanged.
        if (house) {
            Building2 building = (Building2) other;
            setDetail(building.isDetail());
            setFloors(building.getFloors());
            setSideColor(building.getSideColor());
            setRoofColor(building.getRoofColor());
            setCastShadows(building.isCastShadows());
            mWidth = building.mWidth;
            mHeight = building.mHeight;
            mRenderSides = building.mRenderSides;
        }
    }

    @Override public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    protected int defaultLayer(TypedMap map) {
        // A missing key counts as not detailed, giving layer 0.
        boolean detail = map.getBoolean("d", false);

        return detail ? 1 : 0;
    }

    @Override
    public void onTouchDown(DrawContext c) {
        // Shadow only in the outer-shadow pass and only if this building casts shadows; it is
        // offset along x by the total height times the environment scale.
        if (c.isOuterShadow() && mCastShadows) {
            float height = getTotalHeight();

            c.applyOuterShadowColor();
            c.beginStencil();

            if (mRenderSides) {
                c.getBatch().draw(GameAssets.getInstance().sideStripRegion, getX() + height*c.getEnvironment().getScale(), getY()-mHeight/2, -height*c.getEnvironment().getScale(), mHeight);

                // The sign of the scale picks which side of the footprint the cap texture is
                // mirrored onto.
                if (c.getEnvironment().getScale() > 0) {
                    c.getBatch().draw(mTextureH, getX() + height*c.getEnvironment().getScale() + mWidth/2, getY()-mHeight/2, -mWidth/2, mHeight);
                } else {
                    c.getBatch().draw(mTextureH, getX() + height*c.getEnvironment().getScale() - mWidth/2, getY()-mHeight/2, mWidth/2, mHeight);
                }
            } else {
                // Without sides, the plain texture is drawn mirrored through its negative width.
                c.getBatch().draw(mTexture, getX() + height*c.getEnvironment().getScale() + mWidth/2, getY()-mHeight/2, -mWidth, mHeight);
            }
        }
    }

    @Override
    public void onTouchUp(DrawContext c) {
        float height = getTotalHeight();

        // Closes the stencil opened by the shadow pass before the building itself is drawn.
        c.endStencil();

        // Sides are the tinted footprint plus a strip as tall as the total height; the roof is
        // drawn last, shifted by the total height along y, so it lies over them.
        if (mRenderSides) {
            c.setTintedColor(mSideColor.getColor());
            c.getBatch().draw(mTexture, getX() - mWidth / 2, getY() - mHeight / 2, mWidth, mHeight);
            c.getBatch().draw(GameAssets.getInstance().sideStripRegion, getX() - mWidth / 2, getY() - height, mWidth, height);
        }

        c.setTintedColor(mRoofColor.getColor());
        c.getBatch().draw(mTexture, getX() - mWidth / 2, getY() - mHeight / 2 - height, mWidth, mHeight);
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override public void link(StrictMap cache, TypedMap data) {
        super.link(cache, data);
        // Each key falls back to the current value when absent, so partial data keeps the existing
        // settings.
        mWidth = data.getFloatOr("w", mWidth);
        mFloors = data.getIntOr("f", mFloors);
        mHeight = data.getFloatOr("h", mHeight);
        mDetail = data.getBoolean("d", mDetail);
        mRoofColor = ColorEntry.findById(HouseExtra.ROOF_COLORS, DrawContext.presetStyles, data.getIntOr("rc", mRoofColor.getId()));
        mSideColor = ColorEntry.findById(HouseExtra.SIDE_COLORS, DrawContext.presetStyles, data.getIntOr("wc", mSideColor.getId()));
        mCastShadows = data.getBoolean("s", mCastShadows);
        mRenderSides = data.getBoolean("rs", mRenderSides);

        // reset brings handles, textures and bounds in line with the loaded size.
        reset();
    }

    public int getFloors() {
        return mFloors;
    }

    @Override public void restore(TypedMap data) {
        super.restore(data);
        // Keys written here mirror the ones read in link.
        data.putLogged("w", mWidth);
        data.putLogged("f", mFloors);
        data.putLogged("h", mHeight);
        data.putLogged("d", mDetail);
        data.putLogged("rc", mRoofColor.getId());
        data.putLogged("wc", mSideColor.getId());
        data.putLogged("s", mCastShadows);
        data.putLogged("rs", mRenderSides);
    }

    public float getTotalHeight() {
        // Three floors give 21 units, or 10.2 in detail mode.
        return mFloors * (mDetail ? 3.4f : 7f);
    }

    public ColorEntry getRoofColor() {
        return mRoofColor;
    }

    public ColorEntry getSideColor() {
        return mSideColor;
    }

    public boolean isCastShadows() {
        return mCastShadows;
    }

    public boolean isDetail() {
        return mDetail;
    }

    public boolean isRenderSides() {
        return mRenderSides;
    }

    public void setCastShadows(boolean castShadows) {
        mCastShadows = castShadows;
    }

    public void setDetail(boolean detail) {
        mDetail = detail;
    }

    public void setFloors(int floors) {
        mFloors = floors;
        // The floor count changes the total height, so the bounds are rebuilt.
        reset();
    }

    @Override public void setDepth(float depth) {
    }

    @Override public void reset() {
        super.reset();
        // Handles return to the right and top edge midpoints.
        mWidthVector.set(this).add(mWidth / 2, 0);
        mHeightVector.set(this).add(0, mHeight / 2);

        // small buildings use the smaller textures
        if (Math.max(mWidth, mHeight) < 40) {
            // For example 30 by 35 picks the small textures; 30 by 50 keeps the large ones.
            mTexture = GameAssets.getInstance().smallBuildingRegion;
            mTextureH = GameAssets.getInstance().smallBuildingCapRegion;
        } else {
            mTexture = GameAssets.getInstance().buildingRegion;
            mTextureH = GameAssets.getInstance().buildingCapRegion;
        }

        // Width 50, height 50 and 2 floors (total height 14) give a box starting at x - 120 and y
        // - 64, 240 wide and 128 high.
        mBoundingBox.setBounds(x - mWidth - getTotalHeight()*5, y - mHeight - getTotalHeight(), (mWidth+getTotalHeight()*5) * 2, (mHeight+getTotalHeight()) * 2);
    }

    public void setRenderSides(boolean renderSides) {
        mRenderSides = renderSides;
    }

    public void setRoofColor(ColorEntry roofColor) {
        mRoofColor = roofColor;
    }

    public void setSideColor(ColorEntry sideColor) {
        mSideColor = sideColor;
    }

    public Building2(ExtraContext context) {
        super(context);
        // Registers both size handles and the building itself as editable points.
        setEditorPoints(mWidthVector, mHeightVector, this);
        setRenderMask(0x0008 | 0x0010);
    }
}
