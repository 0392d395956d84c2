/*
 * Draws a round building from ellipse textures: a base ellipse, a wall band, and a roof ellipse
 * raised by the floor height. In 3D mode it also draws a shadow cast sideways. Two editor handles,
 * placed at half the width and half the height from the centre, set the footprint. Each handle
 * move runs updateBounds, which puts the handles back in place, switches to the small textures for
 * small footprints and rebuilds the bounding box. Floors and the detail flag give the floor height
 * used by both drawing and bounds, and loadState ends with updateBounds so loaded values take
 * effect.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.colors.BuildingColor;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * A round building that when switching to 2.5D will look 3D:ish
 */
public class Round3D extends EffectWorldObject {

    private BuildingColor mRoofColor = DecorativeBuilding.ROOF_COLORS[0];
    private BuildingColor mSideColor = DecorativeBuilding.WALL_COLORS[0];

    /**
     * Full footprint width and height in world units, not radii; the handles sit at half these
     * values from the centre.
     */
    float mWidth = 50;
    float mHeight = 50;

    private int mFloors = 1;

    private boolean mDetail = false;

    private TextureRegion mTexture = Assets.getInstance().roundTexture;
    private TextureRegion mTextureH = Assets.getInstance().roundHalfTexture;

    public Round3D(ExtraEffectType extraEffectType) {
        super(extraEffectType);

        setEditorPoints(mWidthVector, mHeightVector, this);

        setRenderMask(24);
    }

    /**
     * Doubles the handle's x distance from the centre to get the full width, with a minimum of 8,
     * so a handle 30 units right gives 60 and any handle left of the centre gives 8.
     */
    private final ExtraEffectPoint mWidthVector = new ExtraEffectPoint() {

        @Override
        public void updateBounds() {
            mWidth = Math.max(8, 2 * (x - Round3D.this.x));
            Round3D.this.updateBounds();
        }

        @Override
        public EffectWorldObject getParent() {
            return Round3D.this;
        }
    };

    /**
     * Same as the width handle but along y, so a handle 20 units off in y gives a height of 40.
     */
    private final ExtraEffectPoint mHeightVector = new ExtraEffectPoint() {

        @Override
        public void updateBounds() {
            mHeight = Math.max(8, 2 * (y - Round3D.this.y));
            Round3D.this.updateBounds();
        }

        @Override
        public EffectWorldObject getParent() {
            return Round3D.this;
        }
    };

    @Override
    public void updateBounds() {
        super.updateBounds();

        // Handles are reset to half the current size, so after the minimum of 8 applies the handle
        // snaps to 4 from the centre.
        mWidthVector.attachTo(this).setPosition(mWidth / 2, 0);
        mHeightVector.attachTo(this).setPosition(0, mHeight / 2);

        // The larger side decides: a 30 by 50 footprint keeps the regular textures, while 30 by 35
        // switches to the small ones.
        if (Math.max(mWidth, mHeight) < 40) {
            mTexture = Assets.getInstance().smallRoundTexture;
            mTextureH = Assets.getInstance().smallRoundHalfTexture;
        } else {
            mTexture = Assets.getInstance().roundTexture;
            mTextureH = Assets.getInstance().roundHalfTexture;
        }

        float floorHeight = getFloorHeight();
        // The box reaches out twice the size plus five floor heights sideways and one floor height
        // vertically; at 50 by 50 with one plain floor (7) it is 170 by 114, centred on the
        // position.
        mBoundingBox.set(x - mWidth - floorHeight * 5, y - mHeight - floorHeight, (mWidth + floorHeight * 5) * 2, (mHeight + floorHeight) * 2);
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void drawMain(RenderContext rc) {
        float floorHeight = getFloorHeight();

        rc.useSpriteBatch();
        // The base and wall band use the wall shade, and the roof goes last in the roof shade so
        // it covers the top of the band.
        rc.setColor(mSideColor.getWallShade());

        rc.getBatch().a(mTexture,
                getX() - mWidth / 2,
                getY() - mHeight / 2,
                mWidth,
                mHeight);

        // The band is a white rectangle the full width, running from the centre line one floor
        // height toward smaller y, where the roof sits.
        rc.getBatch().a(Assets.getInstance().whiteTexture, getX() - mWidth / 2, getY() - floorHeight, mWidth, floorHeight);

        rc.setColor(mRoofColor.getRoofShade());

        rc.getBatch().a(mTexture,
                getX() - mWidth / 2,
                getY() - mHeight / 2 - floorHeight,
                mWidth,
                mHeight);
    }

    @Override
    public void drawOverlay(RenderContext rc) {
        // The rectangle spans from the centre to the centre shifted by floorHeight times the
        // shadow direction; its negative width lays it back across that span.
        if (rc.is3DMode()) {
            float floorHeight = getFloorHeight();
            rc.useOverlayBatch();

            rc.setShadowColor();

            rc.getBatch().a(Assets.getInstance().whiteTexture, getX() + floorHeight * rc.getEnvironment().getShadowDirection(), getY() - mHeight / 2, -floorHeight * rc.getEnvironment().getShadowDirection(), mHeight);

            // A positive direction mirrors the half ellipse with a negative width, while zero or a
            // negative direction takes the unmirrored branch, placed left of the shifted centre.
            if (rc.getEnvironment().getShadowDirection() > 0) {
                rc.getBatch().a(mTextureH, getX() + floorHeight * rc.getEnvironment().getShadowDirection() + mWidth / 2, getY() - mHeight / 2, -mWidth/2, mHeight);
            } else {
                rc.getBatch().a(mTextureH, getX() + floorHeight * rc.getEnvironment().getShadowDirection() - mWidth / 2, getY() - mHeight / 2, mWidth/2, mHeight);
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // Do nothing
    }

    @Override
    public void loadState(DynamicMap<Integer> extras, DefaultMap extras2) {
        super.loadState(extras, extras2);

        // Each key falls back to the current value, so a missing key keeps the default.
        mWidth = extras2.getFloatOrDefault("w", mWidth);
        mFloors = extras2.getIntOrDefault("f", mFloors);
        mHeight = extras2.getFloatOrDefault("h", mHeight);
        mDetail = extras2.getBooleanOrDefault("d", mDetail);

        mRoofColor = BuildingColor.fromId(DecorativeBuilding.ROOF_COLORS,
                extras2.getIntOrDefault("rc", mRoofColor.getId()));
        mSideColor = BuildingColor.fromId(DecorativeBuilding.WALL_COLORS,
                extras2.getIntOrDefault("wc", mSideColor.getId()));

        updateBounds();
    }

    @Override
    protected int loadLayer(DefaultMap extras2) {
        // The layer comes from the saved detail flag: detailed buildings load on layer 1, others
        // on 0.
        return extras2.getBooleanOrDefault("d", false) ? 1 : 0;
    }

    @Override
    public void saveState(DefaultMap extras2) {
        super.saveState(extras2);

        extras2.putWarnOnOverwrite("w", mWidth);
        extras2.putWarnOnOverwrite("f", mFloors);
        extras2.putWarnOnOverwrite("h", mHeight);
        extras2.putWarnOnOverwrite("d", mDetail);

        extras2.putWarnOnOverwrite("rc", mRoofColor.getId());
        extras2.putWarnOnOverwrite("wc", mSideColor.getId());
    }

    public float getFloorHeight() {
        // Three floors give 10.2 in detail mode or 21 otherwise.
        return mFloors * (mDetail ? 3.4f : 7f);
    }

    public int getFloors() {
        return mFloors;
    }

    public void setFloors(int floors) {
        this.mFloors = floors;

        updateBounds();
    }

    public boolean isDetail() {
        return mDetail;
    }

    public void setDetail(boolean detail) {
        this.mDetail = detail;
    }

    public void setSideColor(BuildingColor sideColor) {
        this.mSideColor = sideColor;
    }

    public BuildingColor getSideColor() {
        return mSideColor;
    }

    public void setRoofColor(BuildingColor roofColor) {
        this.mRoofColor = roofColor;
    }

    public BuildingColor getRoofColor() {
        return mRoofColor;
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void copyPropertiesFrom(EffectWorldObject obj) {
        super.copyPropertiesFrom(obj);

        if (obj instanceof Round3D) {
            Round3D other = (Round3D) obj;

            // Detail is copied before floors so that the updateBounds call inside setFloors
            // already uses the copied detail flag.
            setDetail(other.isDetail());
            setFloors(other.getFloors());
            setSideColor(other.getSideColor());
            setRoofColor(other.getRoofColor());
        }
    }
}
