/*
 * Models a placeable house block whose footprint is the four inherited corners, with walls and a
 * roof raised by a height taken from the floor count and a detail flag. Wall and roof behaviour
 * lives in the WallType and RoofType enum constants. Each constant allocates the per-house buffers
 * it needs (vertex arrays, tint colors, an Object[] of extra data) when it is applied, and later
 * fills and draws them. Geometry is rebuilt in refreshShadows, tints are recomputed in
 * computeShadows from the chosen palette entries and the shade values held on the house, and
 * drawSideBody and drawBody emit the prepared vertices. Settings round-trip through short TypedMap
 * keys in link and restore, and onLinked copies every setting from another house.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * Footprint corners, shadow buffers and shade values (mCorner1..4, mVertsShadow1/2, mSide1Shadow,
 * mVertShadows and so on) are inherited; the nested enums read them directly through the house
 * reference.
 */
public class HouseExtra extends CornerShadowBody {

    /**
     * Multiplies the height in getShadowHeight and is saved under "f".
     */
    private int mFloors = 1;
    /**
     * Selects 3.4 height units per floor instead of 7, and moves the default layer from 0 to 1.
     */
    private boolean mDetail = false;
    private boolean mShadows = true;
    /**
     * Stays null until the constructor applies a type; reset checks this field and mWallType
     * before running the inherited reset.
     */
    private RoofType mRoofType;
    private WallType mWallType;
    /**
     * The default is picked by array index, but the entry's id is what gets saved, so
     * ROOF_COLORS[6] saves as id 9 and SIDE_COLORS[9] saves as id 1.
     */
    private ColorEntry mRoofColor = ROOF_COLORS[6];
    private ColorEntry mSideColor = SIDE_COLORS[9];
    /**
     * Update ids cached at the last reset; updateShadow compares them with the entries' current
     * ids to notice palette edits.
     */
    private int mRoofColorUpdateId;
    /**
     * These three buffers are created by the current RoofType and are replaced together in
     * applyRoofType, so their sizes and slot layout always match mRoofType.
     */
    private Color[] mRoofColors;
    private Object[] mRoofData;
    private float[][] mRoofVerts;
    private int mSideColorUpdateId;
    /**
     * Extra data from WallType.createData. It is null for every wall type except OFFICE, which
     * keeps its own TextureRegion in slot 0.
     */
    private Object[] mSideData;
    /**
     * Tints for the two visible wall faces. drawWallShadow writes them, renderWalls reads them,
     * and hipped roofs also use them for disabled panels.
     */
    private Color mSide1Color = new Color(1f, 1f, 1f, 1f);
    private Color mSide2Color = new Color(1f, 1f, 1f, 1f);

    /**
     * Vertex buffers for the two wall faces, refilled by drawWallFaces whenever geometry is
     * rebuilt.
     */
    private final float[] mSide1Verts = MeshDrawer.newBatchBuffer();
    private final float[] mSide2Verts = MeshDrawer.newBatchBuffer();

    /**
     * The first ColorEntry argument is the id that is saved under "wc" and matched by findById in
     * link. Ids are not array positions, so reordering entries keeps saved houses intact, while
     * changing an id does not.
     */
    public static final ColorEntry[] SIDE_COLORS = new ColorEntry[]{
            new ColorEntry(9, Palette.colorFromBytes(0x70, 0x71, 0x54, 0xff)),
            new ColorEntry(10, Palette.colorFromBytes(0xC9, 0xC7, 0xA5, 0xFF)),
            new ColorEntry(11, Palette.colorFromBytes(0x61, 0x5D, 0x44, 0xFF)),
            new ColorEntry(2, Palette.colorFromBytes(0xBE, 0xAE, 0x9B, 0xFF)),
            new ColorEntry(13, Palette.colorFromBytes(0x79, 0x72, 0x7D, 0xFF)),
            new ColorEntry(14, Palette.colorFromBytes(0xDD, 0xC4, 0xC7, 0xFF)),
            new ColorEntry(8, Palette.colorFromBytes(0xAB, 0xA6, 0xAA, 0xFF)),
            new ColorEntry(16, Palette.colorFromBytes(0xE9, 0xBF, 0x8D, 0xFF)),
            new ColorEntry(17, Palette.colorFromBytes(0xB0, 0x8A, 0x6E, 0xFF)),
            new ColorEntry(1, Palette.colorFromBytes(0xD8, 0xC8, 0xB9, 0xFF)),
            new ColorEntry(19, Palette.colorFromBytes(0x3D, 0x3F, 0x42, 0xFF)),
            new ColorEntry(7, Palette.colorFromBytes(0xB2, 0xB8, 0xC4, 0xFF)),
            new ColorEntry(21, Palette.colorFromBytes(0xC9, 0xAC, 0x8F, 0xFF)),
            new ColorEntry(22, Palette.colorFromBytes(0x30, 0x5E, 0x53, 0xFF)),
            new ColorEntry(23, Palette.colorFromBytes(0xAF, 0x96, 0x93, 0xFF)),
            new ColorEntry(24, Palette.colorFromBytes(0xB0, 0x63, 0x6C, 0xFF)),
            new ColorEntry(25, Palette.colorFromBytes(0xCC, 0xCD, 0xC2, 0xFF)),
            new ColorEntry(26, Palette.colorFromBytes(0xDB, 0xD1, 0xB3, 0xFF)),
            new ColorEntry(6, Palette.colorFromBytes(0x9C, 0x65, 0x6A, 0xFF)),
            new ColorEntry(5, Palette.colorFromBytes(0x98, 0xA5, 0x9F, 0xFF)),
            new ColorEntry(29, Palette.colorFromBytes(0xE2, 0xB5, 0x84, 0xFF)),
            new ColorEntry(30, Palette.colorFromBytes(0xC5, 0xA2, 0xAB, 0xFF)),
            new ColorEntry(31, Palette.colorFromBytes(0xBE, 0xA4, 0x74, 0xFF)),
            new ColorEntry(4, Palette.colorFromBytes(0xFA, 0xFA, 0xFA, 0xFF)),
            new ColorEntry(32, Palette.colorFromBytes(0x5B, 0x4D, 0x3A, 0xFF)),
            new ColorEntry(33, Palette.colorFromBytes(0x6f, 0x77, 0x89, 0xFF)),
            new ColorEntry(34, Palette.colorFromBytes(0xC8, 0x85, 0x6A, 0xFF)),
            new ColorEntry(35, Palette.colorFromBytes(0x8B, 0xC1, 0xA8, 0xFF)),
            new ColorEntry(40, Palette.colorFromBytes(0x50, 0x50, 0x50, 0xFF)),
    };

    /**
     * Holds the same colors as SIDE_COLORS in the same order, but several ids differ. A saved "rc"
     * id is looked up only in this table.
     */
    public static final ColorEntry[] ROOF_COLORS = new ColorEntry[]{
            new ColorEntry(32, Palette.colorFromBytes(0x70, 0x71, 0x54, 0xff)),
            new ColorEntry(10, Palette.colorFromBytes(0xC9, 0xC7, 0xA5, 0xFF)),
            new ColorEntry(11, Palette.colorFromBytes(0x61, 0x5D, 0x44, 0xFF)),
            new ColorEntry(12, Palette.colorFromBytes(0xBE, 0xAE, 0x9B, 0xFF)),
            new ColorEntry(8, Palette.colorFromBytes(0x79, 0x72, 0x7D, 0xFF)),
            new ColorEntry(14, Palette.colorFromBytes(0xDD, 0xC4, 0xC7, 0xFF)),
            new ColorEntry(9, Palette.colorFromBytes(0xAB, 0xA6, 0xAA, 0xFF)),
            new ColorEntry(16, Palette.colorFromBytes(0xE9, 0xBF, 0x8D, 0xFF)),
            new ColorEntry(17, Palette.colorFromBytes(0xB0, 0x8A, 0x6E, 0xFF)),
            new ColorEntry(1, Palette.colorFromBytes(0xD8, 0xC8, 0xB9, 0xFF)),
            new ColorEntry(3, Palette.colorFromBytes(0x3D, 0x3F, 0x42, 0xFF)),
            new ColorEntry(20, Palette.colorFromBytes(0xB2, 0xB8, 0xC4, 0xFF)),
            new ColorEntry(21, Palette.colorFromBytes(0xC9, 0xAC, 0x8F, 0xFF)),
            new ColorEntry(22, Palette.colorFromBytes(0x30, 0x5E, 0x53, 0xFF)),
            new ColorEntry(23, Palette.colorFromBytes(0xAF, 0x96, 0x93, 0xFF)),
            new ColorEntry(24, Palette.colorFromBytes(0xB0, 0x63, 0x6C, 0xFF)),
            new ColorEntry(25, Palette.colorFromBytes(0xCC, 0xCD, 0xC2, 0xFF)),
            new ColorEntry(26, Palette.colorFromBytes(0xDB, 0xD1, 0xB3, 0xFF)),
            new ColorEntry(6, Palette.colorFromBytes(0x9C, 0x65, 0x6A, 0xFF)),
            new ColorEntry(28, Palette.colorFromBytes(0x98, 0xA5, 0x9F, 0xFF)),
            new ColorEntry(29, Palette.colorFromBytes(0xE2, 0xB5, 0x84, 0xFF)),
            new ColorEntry(30, Palette.colorFromBytes(0xC5, 0xA2, 0xAB, 0xFF)),
            new ColorEntry(31, Palette.colorFromBytes(0xBE, 0xA4, 0x74, 0xFF)),
            new ColorEntry(4, Palette.colorFromBytes(0xFA, 0xFA, 0xFA, 0xFF)),
            new ColorEntry(5, Palette.colorFromBytes(0x5B, 0x4D, 0x3A, 0xFF)),
            new ColorEntry(7, Palette.colorFromBytes(0x6f, 0x77, 0x89, 0xFF)),
            new ColorEntry(34, Palette.colorFromBytes(0xC8, 0x85, 0x6A, 0xFF)),
            new ColorEntry(35, Palette.colorFromBytes(0x8B, 0xC1, 0xA8, 0xFF)),
            new ColorEntry(40, Palette.colorFromBytes(0x50, 0x50, 0x50, 0xFF)),
    };

    /**
     * The roof type is applied before the wall type, so the first reset sees a null wall type and
     * only caches the update ids. The reset inside setWallType then runs the full inherited reset.
     */
    public HouseExtra(ExtraContext extraContext) {
        super(extraContext);
        setRoofType(RoofType.FLAT);
        setWallType(WallType.FLAT);
        setRenderMask(24);
    }

    /**
     * Detailed houses default to layer 1 and all others to layer 0; a missing "d" counts as false.
     */
    @Override
    protected int defaultLayer(TypedMap params) {
        return params.getBoolean("d", false) ? 1 : 0;
    }

    public int getFloors() {
        return mFloors;
    }

    public ColorEntry getRoofColor() {
        return mRoofColor;
    }

    public RoofType getRoofType() {
        return mRoofType;
    }

    /**
     * When a drag ends, the block is drawn through the inherited drawBlock.
     */
    @Override
    public void onDragEnd(DrawContext ctx) {
        drawBlock(ctx);
    }

    public ColorEntry getSideColor() {
        return mSideColor;
    }

    public WallType getWallType() {
        return mWallType;
    }

    /**
     * updateShadow runs first so that a pending palette edit is applied before the outer shadow
     * pass is drawn in the context's outer-shadow color.
     */
    @Override
    public void onDragStart(DrawContext ctx) {
        updateShadow(ctx);
        if (ctx.isOuterShadow()) {
            ctx.applyOuterShadowColor();
            drawShadowPass(ctx, true);
        }
    }

    /**
     * All four panel queries are answered by the roof type: FLAT uses the base versions that
     * return false, and the hipped types read the flags stored in mRoofData.
     */
    public boolean hasTopPanel1() {
        return mRoofType.isTop1(this);
    }

    public boolean hasTopPanel2() {
        return mRoofType.isTop2(this);
    }

    public boolean hasTopPanel3() {
        return mRoofType.isTop3(this);
    }

    public boolean hasTopPanel4() {
        return mRoofType.isTop4(this);
    }

    public boolean hasShadows() {
        return mShadows;
    }

    public boolean hasDetail() {
        return mDetail;
    }

    /**
     * Each plain key falls back to the current value, so an absent key leaves that setting
     * unchanged. The apply methods are used instead of the setters, so the geometry is reset only
     * once, at the end.
     */
    @Override
    public void link(StrictMap oldMap, TypedMap params) {
        super.link(oldMap, params);
        mDetail = params.getBoolean("d", mDetail);
        mFloors = params.getIntOr("f", mFloors);
        mRoofColor = (ColorEntry) ColorEntry.findById(ROOF_COLORS, DrawContext.presetStyles, params.getIntOr("rc", mRoofColor.getId()));
        // A missing "rt" becomes -1, which matches no id, so fromId falls back to FLAT. The same
        // happens to the wall type when "wt" is absent.
        applyRoofType(RoofType.fromId(params.getIntOr("rt", -1)));
        mSideColor = (ColorEntry) ColorEntry.findById(SIDE_COLORS, DrawContext.presetStyles, params.getIntOr("wc", mSideColor.getId()));
        applyWallType(WallType.fromId(params.getIntOr("wt", -1)));
        // The boolean key "w" is read only when "wt" is absent: true or missing gives FLAT walls,
        // and false gives NONE.
        if (!params.containsKey("wt")) {
            boolean hasWall = params.getBoolean("w", true);
            applyWallType(hasWall ? WallType.FLAT : WallType.NONE);
        }
        mShadows = params.getBoolean("s", mShadows);
        // This must run after applyRoofType so the panel flags land in the data array of the newly
        // chosen type. Hipped types read "rp0" to "rp3", each defaulting to true.
        mRoofType.loadRoof(this, params);
        reset();
    }

    /**
     * When the linked element is another house, every visual setting is copied and this house is
     * then aligned to it; each setter triggers its own reset.
     */
    @Override
    public void onLinked(TrafficElement linkedElement) {
        super.onLinked(linkedElement);
        if (linkedElement instanceof HouseExtra) {
            HouseExtra linkedHouse = (HouseExtra) linkedElement;
            // The roof type has to be set before setRoofTops. setTops writes into mRoofData, and
            // applyRoofType replaces that array when the type changes, so the reverse order would
            // drop the copied panel flags back to all true.
            setWallType(linkedHouse.getWallType());
            setRoofType(linkedHouse.getRoofType());
            setSideColor(linkedHouse.getSideColor());
            setRoofColor(linkedHouse.getRoofColor());
            setDetail(linkedHouse.hasDetail());
            setFloors(linkedHouse.getFloors());
            setRoofTops(linkedHouse.hasTopPanel1(), linkedHouse.hasTopPanel2(), linkedHouse.hasTopPanel3(), linkedHouse.hasTopPanel4());
            setShadows(linkedHouse.hasShadows());
            alignTo(linkedHouse);
        }
    }

    /**
     * The inherited computation runs first, then the wall and roof tints are derived from the
     * shade values held on the house.
     */
    @Override
    protected void computeShadows(WeatherEffect weatherEffect) {
        super.computeShadows(weatherEffect);
        mWallType.drawWallShadow(weatherEffect, this);
        mRoofType.drawRoofShadow(weatherEffect, this);
    }

    public void setShadows(boolean shadows) {
        mShadows = shadows;
    }

    public void setDetail(boolean detail) {
        mDetail = detail;
        reset();
    }

    /**
     * Height depends on the floor count, so the geometry and bounding box are rebuilt through
     * refreshShadows; unlike the other setters, this one does not call reset.
     */
    public void setFloors(int floors) {
        mFloors = floors;
        refreshShadows();
    }

    public void setRoofColor(ColorEntry roofColor) {
        mRoofColor = roofColor;
        mRoofColorUpdateId = mRoofColor.getUpdateId();
        reset();
    }

    /**
     * Does nothing for a FLAT roof apart from the reset; hipped types store the four flags in
     * mRoofData.
     */
    public void setRoofTops(boolean top1, boolean top2, boolean top3, boolean top4) {
        mRoofType.setTops(top1, top2, top3, top4, this);
        reset();
    }

    /**
     * Writes the current settings into params under the same keys link reads. "wt" is always
     * written, so data saved here never takes link's fallback through "w".
     */
    @Override
    public void restore(TypedMap params) {
        super.restore(params);
        params.putLogged("f", mFloors);
        params.putLogged("rc", mRoofColor.getId());
        params.putLogged("rt", mRoofType.getId());
        params.putLogged("wc", mSideColor.getId());
        params.putLogged("wt", mWallType.getId());
        params.putLogged("d", mDetail);
        params.putLogged("s", mShadows);
        mRoofType.save(this, params);
    }

    /**
     * Setters apply and then reset. The apply methods only swap the type, which lets link change
     * several settings before a single reset.
     */
    public void setRoofType(RoofType roofType) {
        applyRoofType(roofType);
        reset();
    }

    /**
     * Buffers are reallocated only when the type actually changes. Applying the same type again
     * keeps the existing buffers and the panel flags stored in them.
     */
    public void applyRoofType(RoofType roofType) {
        if (mRoofType != roofType) {
            mRoofType = roofType;
            mRoofColors = mRoofType.createColors();
            mRoofVerts = mRoofType.createVerts();
            mRoofData = mRoofType.createData();
        }
    }

    public void setSideColor(ColorEntry sideColor) {
        mSideColor = sideColor;
        mSideColorUpdateId = mSideColor.getUpdateId();
        reset();
    }

    public void setWallType(WallType wallType) {
        applyWallType(wallType);
        reset();
    }

    /**
     * Switching to OFFICE allocates a fresh TextureRegion copy for this house; the other types
     * store null.
     */
    public void applyWallType(WallType wallType) {
        if (mWallType != wallType) {
            mWallType = wallType;
            mSideData = mWallType.createData();
        }
    }

    /**
     * For example, 3 floors give 3 × 7 = 21, or 3 × 3.4 = 10.2 when detail is on; 0 floors give a
     * height of 0.
     */
    @Override
    public float getShadowHeight() {
        return mFloors * (mDetail ? 3.4f : 7f);
    }

    @Override
    public void reset() {
        // While the constructor is still applying types, one of the two types can be null; the
        // inherited reset is skipped until both are set.
        if (mRoofType != null && mWallType != null) {
            super.reset();
        }
        // Re-caching here means any reset, including one called by a setter, clears a pending
        // palette change.
        mSideColorUpdateId = mSideColor.getUpdateId();
        mRoofColorUpdateId = mRoofColor.getUpdateId();
    }

    /**
     * Only NONE walls cast no side shadow; every other wall type does.
     */
    @Override
    protected boolean hasSideShadow() {
        return mWallType != WallType.NONE;
    }

    @Override
    public void updateShadow(DrawContext drawContext) {
        // A changed update id on either palette entry forces a full reset before the inherited
        // shadow update runs.
        if (mSideColor.getUpdateId() != mSideColorUpdateId || (mRoofColor.getUpdateId() != mRoofColorUpdateId)) {
            reset();
        }
        super.updateShadow(drawContext);
    }

    /**
     * Sloped walls need shadows whose height matches the slope, so they are built here. Every
     * other wall type uses the inherited side shadows.
     */
    @Override
    protected void buildSideShadows(float amount) {
        if (mWallType == WallType.SLOPED) {
            float shadowHeight = getShadowHeight();
            // The horizontal shadow offset is height times amount, and its sign sets the
            // direction. For example, 2 floors (height 14) with amount 0.5 give an offset of 7;
            // with amount -0.5 the offset is -7.
            float shadowA = shadowHeight*amount;
            float shadowB = shadowA;
            float shadowStart = shadowA;
            Corner startCorner = mCorner1;
            // For a negative amount the start is the corner with the smallest x, otherwise the
            // corner with the largest x. The comparisons are strict, so on a tie the corner
            // checked first wins, starting with corner 1.
            if (amount<0) {
                if (mCorner2.x<startCorner.x) {
                    startCorner = mCorner2;
                }
                if (mCorner3.x<startCorner.x) {
                    startCorner = mCorner3;
                }
                if (mCorner4.x<startCorner.x) {
                    startCorner = mCorner4;
                }
            } else {
                if (mCorner2.x>startCorner.x) {
                    startCorner = mCorner2;
                }
                if (mCorner3.x>startCorner.x) {
                    startCorner = mCorner3;
                }
                if (mCorner4.x>startCorner.x) {
                    startCorner = mCorner4;
                }
            }

            // The two edges leaving the start corner are the ones that cast the two shadow quads.
            Vector2 top1 = getNeighbourCorner(startCorner, -1);
            Vector2 top2 = getNeighbourCorner(startCorner, +1);

            // This matches SLOPED.drawWallFaces, where the wall has zero height at corners 2 and
            // 3: shadows from those corners get no horizontal offset.
            if (top1 == mCorner3 || top1 == mCorner2) {
                shadowA = 0;
            }
            if (top2 == mCorner3 || top2 == mCorner2) {
                shadowB = 0;
            }
            if (startCorner == mCorner3 || startCorner == mCorner2) {
                shadowStart = 0;
            }

            // Corners 2 and 3 are raised by the full height, and corners 1 and 4 stay at ground
            // level. At corners 2 and 3 the base and the offset point therefore coincide.
            float mHeightA = shadowHeight;
            float mHeightB = shadowHeight;
            float mHeightTmp = 0;
            if (top1 != mCorner3 && top1 != mCorner2) {
                mHeightA = 0;
            }
            if (top2 != mCorner3 && top2 != mCorner2) {
                mHeightB = 0;
            }
            if (startCorner == mCorner3 || startCorner == mCorner2) {
                mHeightTmp = shadowHeight;
            }

            // The quads are filled in white into the inherited shadow buffers and are tinted when
            // they are drawn.
            Color tone = Color.WHITE;
            MeshDrawer.fillQuad(tone, getShadowRegion1(), mVertsShadow1,
                               startCorner.x, startCorner.y - mHeightTmp, top1.x, top1.y - mHeightA, top1.x + shadowA, top1.y - mHeightA, startCorner.x + shadowStart, startCorner.y - mHeightTmp);
            MeshDrawer.fillQuad(tone, getShadowRegion2(), mVertsShadow2,
                               top2.x, top2.y - mHeightB, startCorner.x, startCorner.y - mHeightTmp, startCorner.x + shadowStart, startCorner.y - mHeightTmp, top2.x + shadowB, top2.y - mHeightB);

        } else {
            super.buildSideShadows(amount);
        }
    }

    @Override
    protected void refreshShadows() {
        // Order matters: top shadow first, then wall faces, then roof geometry. All three read the
        // current corners and getShadowHeight.
        super.buildTopShadow(false);
        mWallType.drawWallFaces(this);
        mRoofType.drawRoof(this);

        final float overHangY;
        // HIPPED_2 ridges can extend past the footprint, so the box is padded by the longer of the
        // two sides that meet at corner 2.
        if (mRoofType == RoofType.HIPPED_2) {
            final float sideB = GeometryUtils.distance(mCorner1, mCorner2);
            final float sideC = GeometryUtils.distance(mCorner2, mCorner3);
            overHangY = Math.max(sideB, sideC);
        } else {
            overHangY = 0f;
        }
        // The corner extremes are padded by five shadow heights horizontally and one shadow height
        // vertically, plus the overhang. For example, height 14 with no overhang widens the box by
        // 70 on each x side, and the size term adds back the full 70 + 70.
        mBoundingBox.setPosition(Vector2Extremes.findExtremeX(mCorners, true).x - getShadowHeight() * 5f - overHangY / 2f,
                       Vector2Extremes.findExtremeY(mCorners, true).y - getShadowHeight() - overHangY);
        // The width is measured from the already shifted x, so in total it grows by 10 × height +
        // 1.5 × overhang over the corner span.
        mBoundingBox.setSize(Vector2Extremes.findExtremeX(mCorners, false).x - mBoundingBox.getX() + getShadowHeight() * 5f + overHangY,
                       Vector2Extremes.findExtremeY(mCorners, false).y - mBoundingBox.getY() + overHangY);
    }

    @Override
    protected void drawShadows(DrawContext ctx, boolean background) {
        // When shadows are turned off, both background and foreground shadow passes are skipped.
        if (mShadows) {
            super.drawShadows(ctx, background);
        }
    }

    @Override
    protected void drawSideBody(DrawContext ctx) {
        // The walls are the side body and the roof is the main body; each is drawn by its current
        // type.
        mWallType.renderWalls(ctx, this);
    }

    @Override
    protected void drawBody(DrawContext ctx) {
        mRoofType.renderRoof(ctx, this);
    }

    /**
     * Each constant's id is what gets saved under "wt". The ids are not the declaration order, so
     * reordering constants does not affect saved houses.
     */
    public enum WallType {
        /**
         * Plain walls: two textured quads rising from the footprint to roof level.
         */
        FLAT(0, "TODO") {
            @Override
            void drawWallFaces(HouseExtra house) {
                final float height = house.getShadowHeight();
                Corner startCorner = house.mCorner4;
                if (house.mCorner3.y > startCorner.y) {
                    startCorner = house.mCorner3;
                }
                if (house.mCorner2.y > startCorner.y) {
                    startCorner  = house.mCorner2;
                }
                if (house.mCorner1.y > startCorner.y) {
                    startCorner  = house.mCorner1;
                }

                // The two faces run from the start corner to each of its neighbours.
                Vector2 tstp = house.getNeighbourCorner(startCorner, -1);
                Vector2 tete = house.getNeighbourCorner(startCorner, +1);

                Color tone = Color.WHITE;
                // Each quad spans from a corner's own y up to y - height, so a height of 0
                // collapses both faces to lines.
                MeshDrawer.fillQuad(tone, GameAssets.getInstance().wallRegion, side1VertsOf(house),
                                   startCorner.x, startCorner.y, tstp.x, tstp.y, tstp.x, tstp.y - height, startCorner.x, startCorner.y - height);
                MeshDrawer.fillQuad(tone, GameAssets.getInstance().wallRegion, side2VertsOf(house),
                                   startCorner.x, startCorner.y, tete.x, tete.y, tete.x, tete.y - height, startCorner.x, startCorner.y - height);
            }

            @Override
            Object[] createData() {
                return null;
            }

            // Each face tint is the side color brightened by that face's shade minus 0.05. It is
            // written into the house's own Color objects, so the palette entry is left untouched.
            @Override
            void drawWallShadow(WeatherEffect weatherEffect, HouseExtra house) {
                Palette.brightenColorInto(sideColorOf(house).getColor(), house.mSide1Shadow-0.05f, side1ColorOf(house));
                Palette.brightenColorInto(sideColorOf(house).getColor(), house.mSide2Shadow-0.05f, side2ColorOf(house));
            }

            @Override
            void renderWalls(DrawContext ctx, HouseExtra house) {
                // The face tint must be set before each draw because both faces go through the
                // same batch.
                ctx.setTintedColor(side1ColorOf(house));
                MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, side1VertsOf(house), GameAssets.getInstance().wallRegion);
                ctx.setTintedColor(side2ColorOf(house));
                MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, side2VertsOf(house), GameAssets.getInstance().wallRegion);
            }
        },
        /**
         * Office walls are built like FLAT walls but use the office texture, repeated in V once
         * per floor.
         */
        OFFICE(1, "TODO") {

            // Slot in sideData that holds this house's TextureRegion copy.
            int TEXTURE = 0;
            @Override
            void drawWallFaces(HouseExtra house) {
                TextureRegion officeTexture = (TextureRegion) sideDataOf(house)[TEXTURE];
                // The V span is stretched by the floor count: V2 = V − (V − V2) × floors. For
                // example, V = 0.2 and V2 = 0.3 with 3 floors give V2 = 0.5.
                officeTexture.setV2(GameAssets.getInstance().officeRegion.getV() - ((GameAssets.getInstance().officeRegion.getV() - GameAssets.getInstance().officeRegion.getV2()) * floorsOf(house)));
                final float height = house.getShadowHeight();
                Corner startCorner = house.mCorner4;
                if (house.mCorner3.y > startCorner.y) {
                    startCorner = house.mCorner3;
                }
                if (house.mCorner2.y > startCorner.y) {
                    startCorner  = house.mCorner2;
                }
                if (house.mCorner1.y > startCorner.y) {
                    startCorner  = house.mCorner1;
                }

                Vector2 tstp = house.getNeighbourCorner(startCorner, -1);
                Vector2 tete = house.getNeighbourCorner(startCorner, +1);

                Color tone = Color.WHITE;
                MeshDrawer.fillQuad(tone, officeTexture, side1VertsOf(house),
                                   startCorner.x, startCorner.y, tstp.x, tstp.y, tstp.x, tstp.y - height, startCorner.x, startCorner.y - height);
                MeshDrawer.fillQuad(tone, officeTexture, side2VertsOf(house),
                                   startCorner.x, startCorner.y, tete.x, tete.y, tete.x, tete.y - height, startCorner.x, startCorner.y - height);
            }

            // The libGDX TextureRegion copy constructor copies the coordinates, so setV2 changes
            // only this house's region and leaves the shared asset region as it is.
            @Override
            Object[] createData() {
                return new Object[]{new TextureRegion(GameAssets.getInstance().officeRegion)};
            }

            // Tints and drawing reuse the FLAT logic, since both read the same side colors and
            // vertex buffers.
            @Override
            void drawWallShadow(WeatherEffect weatherEffect, HouseExtra house) {
                WallType.FLAT.drawWallShadow(weatherEffect, house);
            }

            @Override
            void renderWalls(DrawContext ctx, HouseExtra house) {
                WallType.FLAT.renderWalls(ctx, house);
            }
        },
        /**
         * Sloped walls use the same start corner and faces as FLAT, but their height falls to zero
         * at corners 2 and 3.
         */
        SLOPED(3, "TODO") {

            @Override
            void drawWallFaces(HouseExtra house) {
                final float height = house.getShadowHeight();
                Corner startCorner = house.mCorner4;

                if (house.mCorner3.y > startCorner.y) {
                    startCorner = house.mCorner3;
                }
                if (house.mCorner2.y > startCorner.y) {
                    startCorner  = house.mCorner2;
                }
                if (house.mCorner1.y > startCorner.y) {
                    startCorner  = house.mCorner1;
                }

                Vector2 tstp = house.getNeighbourCorner(startCorner, -1);
                Vector2 tete = house.getNeighbourCorner(startCorner, +1);

                // Only a neighbour that is corner 2 or 3 gets its near edge raised to roof level;
                // the far edge is always at y - height, so the face collapses at those corners.
                float mHeightA = height;
                float mHeightB = height;
                float mHeightTmp = 0;
                if (tstp != house.mCorner3 && tstp != house.mCorner2) {
                    mHeightA = 0;
                }
                if (tete != house.mCorner3 && tete != house.mCorner2) {
                    mHeightB = 0;
                }
                if (startCorner == house.mCorner3 || startCorner == house.mCorner2) {
                    mHeightTmp = height;
                }

                Color tone = Color.WHITE;
                MeshDrawer.fillQuad(tone, GameAssets.getInstance().wallRegion, side1VertsOf(house),
                                   startCorner.x, startCorner.y - mHeightTmp, tstp.x, tstp.y - mHeightA, tstp.x, tstp.y - height, startCorner.x, startCorner.y - height);
                MeshDrawer.fillQuad(tone, GameAssets.getInstance().wallRegion, side2VertsOf(house),
                                   startCorner.x, startCorner.y - mHeightTmp, tete.x, tete.y - mHeightB, tete.x, tete.y - height, startCorner.x, startCorner.y - height);
            }

            @Override
            Object[] createData() {
                return null;
            }

            @Override
            void drawWallShadow(WeatherEffect weatherEffect, HouseExtra house) {
                WallType.FLAT.drawWallShadow(weatherEffect, house);
            }

            @Override
            void renderWalls(DrawContext ctx, HouseExtra house) {
                ctx.setTintedColor(side1ColorOf(house));
                MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, side1VertsOf(house), GameAssets.getInstance().wallRegion);
                ctx.setTintedColor(side2ColorOf(house));
                MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, side2VertsOf(house), GameAssets.getInstance().wallRegion);
            }
        },
        /**
         * NONE builds, tints and draws nothing, and hasSideShadow reports false for it.
         */
        NONE(2, "TODO") {
            @Override
            void drawWallFaces(HouseExtra house) {
                // Do nothing!
            }

            @Override
            Object[] createData() {
                return null;
            }

            @Override
            void drawWallShadow(WeatherEffect weatherEffect, HouseExtra house) {
                // Do nothing!
            }

            @Override
            void renderWalls(DrawContext ctx, HouseExtra house) {
                // Do nothing!
            }
        },
        ;

        private final int mId;
        private final String mNameKey;

        WallType(int id, String nameKey) {
            mId = id;
            mNameKey = nameKey;
        }

        /**
         * Unknown ids, including the -1 that link passes for a missing key, map to FLAT.
         */
        public static WallType fromId(int id) {
            for (WallType wallType : values()) {
                if (id ==  wallType.getId()) {
                    return wallType;
                }
            }
            return FLAT;
        }

        public int getId() {
            return mId;
        }

        /**
         * Contract: drawWallFaces fills the side vertex buffers, createData supplies per-house
         * data, drawWallShadow fills the side tints, and renderWalls draws the result.
         */
        abstract void drawWallFaces(HouseExtra house);

        abstract Object[] createData();

        abstract void drawWallShadow(WeatherEffect weatherEffect, HouseExtra house);

        abstract void renderWalls(DrawContext ctx, HouseExtra house);
    }

    /**
     * Each constant's id is saved under "rt". Constants with panels keep per-house enabled flags
     * in roofData.
     */
    public enum RoofType {
        /**
         * A single quad covers the whole footprint at roof level.
         */
        FLAT(0, "TODO!") {
            int COLOR = 0;
            int VERT = 0;

            @Override
            float[][] createVerts() {
                return new float[][]{MeshDrawer.newBatchBuffer()};
            }

            @Override
            Color[] createColors() {
                return new Color[]{new Color()};
            }

            @Override
            void drawRoof(HouseExtra house) {
                final float height = house.getShadowHeight();

                // The tint is computed here rather than in drawRoofShadow and is brightened by
                // 0.006 per floor; for example, 5 floors brighten it by 0.03.
                Palette.brightenColorInto(roofColorOf(house).getColor(), floorsOf(house) * 0.006f, roofColorsOf(house)[COLOR]);

                MeshDrawer.fillQuad(roofColorsOf(house)[COLOR], GameAssets.getInstance().wallRegion, roofVertsOf(house)[VERT],
                                   house.mCorner1.x, house.mCorner1.y - height, house.mCorner2.x, house.mCorner2.y - height,
                                   house.mCorner3.x, house.mCorner3.y - height, house.mCorner4.x, house.mCorner4.y - height);
            }

            @Override
            Object[] createData() {
                return null;
            }

            @Override
            void renderRoof(DrawContext ctx, HouseExtra house) {
                ctx.setTintedColor(roofColorsOf(house)[COLOR]);
                MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[VERT], GameAssets.getInstance().wallRegion);
            }

            @Override
            void drawRoofShadow(WeatherEffect weatherEffect, HouseExtra house) {
                // Do nothing!
            }
        },
        /**
         * Four sloped panels, one per footprint edge, each of which can be switched off. The ridge
         * endpoints are computed from the corners.
         */
        HIPPED(1, "TODO!") {
            // Panel slots in the verts, colors and data arrays; the same numbers form the save
            // keys "rp0" to "rp3".
            int TOP_1 = 0;
            int TOP_2 = 1;
            int TOP_3 = 2;
            int TOP_4 = 3;

            // These scratch vectors belong to the enum constant, so every house with this roof
            // type shares them; they hold values only during one drawRoof call.
            Vector2 POS_A = new Vector2();
            Vector2 POS_B = new Vector2();
            Vector2 POS_TMP = new Vector2();

            @Override
            float[][] createVerts() {
                return new float[][]{MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer()};
            }

            @Override
            Color[] createColors() {
                return new Color[]{new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f)};
            }

            // A new roof starts with all four panels enabled.
            @Override
            Object[] createData() {
                return new Object[]{true, true, true, true};
            }

            @Override
            void save(HouseExtra house, TypedMap params) {
                params.putLogged("rp" + TOP_1, isTop1(house));
                params.putLogged("rp" + TOP_2, isTop2(house));
                params.putLogged("rp" + TOP_3, isTop3(house));
                params.putLogged("rp" + TOP_4, isTop4(house));
            }

            @Override
            void drawRoof(HouseExtra house) {
                final float height = house.getShadowHeight();
                final boolean top1 = isTop1(house);
                final boolean top2 = isTop2(house);
                final boolean top3 = isTop3(house);
                final boolean top4 = isTop4(house);
                // sideA is the edge from corner 4 to corner 3, along which panels 1 and 3 run;
                // sideB is the edge from corner 1 to corner 4, along which panels 2 and 4 run.
                final float sideA = GeometryUtils.distance(house.mCorner4, house.mCorner3);
                final float sideB = GeometryUtils.distance(house.mCorner1, house.mCorner4);
                // The ridge follows the longer side unless neither panel along it is enabled
                boolean sideHorizontal = sideA > sideB;
                if (sideHorizontal ? (!top1 && !top3) : (!top2 && !top4)) {
                    sideHorizontal = !sideHorizontal;
                }

                if (sideHorizontal) {
                    // POS_TMP points from corner 4 toward corner 3 with half the short side as its
                    // length, so each hipped end is inset by half the building depth.
                    POS_TMP.set(house.mCorner3).sub(house.mCorner4).setLength(sideB / 2f);
                    // With both long panels on, the ridge starts at the middle of the short end.
                    // With only one on, it runs along an edge, giving a single slope.
                    if (top1 && top3) {
                        POS_A.set(house.mCorner1).sub(house.mCorner4).scl(0.5f).add(house.mCorner4);
                    } else {
                        POS_A.set(top1 ? house.mCorner4 : house.mCorner1);
                    }
                    // Insetting this end means panel 4 forms a hip there. When panel 4 is off, the
                    // ridge reaches the corner edge and leaves a gable for renderRoof to fill.
                    POS_A.add(top4 ? POS_TMP : Vector2.Zero);
                    if (top1 && top3) {
                        POS_B.set(house.mCorner2).sub(house.mCorner3).scl(0.5f).add(house.mCorner3);
                    } else {
                        POS_B.set(top1 ? house.mCorner3 : house.mCorner2);
                    }
                    POS_B.sub(top2 ? POS_TMP : Vector2.Zero);
                    // Both ridge ends are raised on screen by 10% of the short side. For example,
                    // with sideA 40 and sideB 20 and all panels on, the ridge runs between the two
                    // short-side midpoints, each inset by 10 and raised by 2.
                    POS_A.add(0f, -sideB * 0.1f);
                    POS_B.add(0f, -sideB * 0.1f);
                } else {
                    POS_TMP.set(house.mCorner4).sub(house.mCorner1).setLength(sideA / 2f);
                    if (top2 && top4) {
                        POS_A.set(house.mCorner2).sub(house.mCorner1).scl(0.5f).add(house.mCorner1);
                    } else {
                        POS_A.set(top2 ? house.mCorner1 : house.mCorner2);
                    }
                    POS_A.add(top1 ? POS_TMP : Vector2.Zero);
                    if (top2 && top4) {
                        POS_B.set(house.mCorner3).sub(house.mCorner4).scl(0.5f).add(house.mCorner4);
                    } else {
                        POS_B.set(top2 ? house.mCorner4 : house.mCorner3);
                    }
                    POS_B.sub(top3 ? POS_TMP : Vector2.Zero);
                    POS_A.add(0f, -sideA * 0.1f);
                    POS_B.add(0f, -sideA * 0.1f);
                }

                // Panels are filled in white; their tint is applied at render time from
                // roofColors. The ternaries choose which ridge end borders each edge, depending on
                // the ridge direction.
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_1],
                                   house.mCorner1.x, house.mCorner1.y - height, house.mCorner2.x, house.mCorner2.y - height,
                                   (sideHorizontal ? POS_B.x : POS_A.x), (sideHorizontal ? POS_B.y : POS_A.y) - height, POS_A.x, POS_A.y - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_2],
                                   house.mCorner2.x, house.mCorner2.y - height,
                                   house.mCorner3.x, house.mCorner3.y - height, POS_B.x, POS_B.y - height, (sideHorizontal ? POS_B.x : POS_A.x), (sideHorizontal ? POS_B.y : POS_A.y) - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_3],
                                   house.mCorner4.x, house.mCorner4.y - height, (sideHorizontal ? POS_A.x : POS_B.x), (sideHorizontal ? POS_A.y : POS_B.y) - height, POS_B.x, POS_B.y - height,
                                   house.mCorner3.x, house.mCorner3.y - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_4],
                                   house.mCorner4.x, house.mCorner4.y - height, house.mCorner1.x, house.mCorner1.y - height, POS_A.x, POS_A.y - height,
                                   (sideHorizontal ? POS_A.x : POS_B.x), (sideHorizontal ? POS_A.y : POS_B.y) - height);
            }

            @Override
            boolean isTop1(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_1];
            }

            @Override
            boolean isTop2(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_2];
            }

            @Override
            boolean isTop3(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_3];
            }

            @Override
            boolean isTop4(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_4];
            }

            @Override
            void renderRoof(DrawContext ctx, HouseExtra house) {
                // A disabled panel whose index matches one of the inherited side-shadow indices is
                // drawn as a gable in that side's wall tint. Disabled panels at other indices are
                // not drawn.
                if (!(boolean) roofDataOf(house)[house.mSide1ShadowIndex]) {
                    ctx.setTintedColor(side1ColorOf(house));
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[house.mSide1ShadowIndex], GameAssets.getInstance().wallRegion);
                }
                if (!(boolean) roofDataOf(house)[house.mSide2ShadowIndex]) {
                    ctx.setTintedColor(side2ColorOf(house));
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[house.mSide2ShadowIndex], GameAssets.getInstance().wallRegion);
                }

                // Enabled panels are drawn after the gables, each in its own shaded roof tint.
                if (isTop1(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_1]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_1], GameAssets.getInstance().wallRegion);
                }
                if (isTop2(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_2]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_2], GameAssets.getInstance().wallRegion);
                }
                if (isTop3(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_3]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_3], GameAssets.getInstance().wallRegion);
                }
                if (isTop4(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_4]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_4], GameAssets.getInstance().wallRegion);
                }
            }

            @Override
            void loadRoof(HouseExtra house, TypedMap params) {
                // A missing "rp" key leaves that panel enabled.
                setTops(params.getBoolean("rp" + TOP_1, true), params.getBoolean("rp" + TOP_2, true), params.getBoolean("rp" + TOP_3, true), params.getBoolean("rp" + TOP_4, true), house);
            }

            @Override
            void setTops(boolean top1, boolean top2, boolean top3, boolean top4, HouseExtra house) {
                roofDataOf(house)[TOP_1] = top1;
                roofDataOf(house)[TOP_2] = top2;
                roofDataOf(house)[TOP_3] = top3;
                roofDataOf(house)[TOP_4] = top4;
            }

            @Override
            void drawRoofShadow(WeatherEffect weatherEffect, HouseExtra house) {
                // Each panel tint is the roof color brightened by the matching inherited vertex
                // shade, read at slots 0 to 3.
                Color roofColor = roofColorOf(house).getColor();
                Palette.brightenColorInto(roofColor, house.mVertShadows[0], roofColorsOf(house)[TOP_1]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[1], roofColorsOf(house)[TOP_2]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[2], roofColorsOf(house)[TOP_3]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[3], roofColorsOf(house)[TOP_4]);
            }
        },
        /**
         * Like HIPPED, except that a ridge end whose panel is off is pushed past the footprint
         * instead of stopping at it. That overhang is why refreshShadows enlarges the bounding box
         * for this type.
         */
        HIPPED_2(2, "TODO!") {
            int TOP_1 = 0;
            int TOP_2 = 1;
            int TOP_3 = 2;
            int TOP_4 = 3;

            Vector2 POS_A = new Vector2();
            Vector2 POS_B = new Vector2();
            Vector2 POS_TMP = new Vector2();

            @Override
            float[][] createVerts() {
                return new float[][]{MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer(), MeshDrawer.newBatchBuffer()};
            }

            @Override
            Color[] createColors() {
                return new Color[]{new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f), new Color(1f, 1f, 1f, 1f)};
            }

            @Override
            Object[] createData() {
                return new Object[]{true, true, true, true};
            }

            @Override
            void save(HouseExtra house, TypedMap params) {
                params.putLogged("rp" + TOP_1, isTop1(house));
                params.putLogged("rp" + TOP_2, isTop2(house));
                params.putLogged("rp" + TOP_3, isTop3(house));
                params.putLogged("rp" + TOP_4, isTop4(house));
            }

            @Override
            void drawRoof(HouseExtra house) {
                final float height = house.getShadowHeight();
                final boolean top1 = isTop1(house);
                final boolean top2 = isTop2(house);
                final boolean top3 = isTop3(house);
                final boolean top4 = isTop4(house);
                final float sideA = GeometryUtils.distance(house.mCorner4, house.mCorner3);
                final float sideB = GeometryUtils.distance(house.mCorner1, house.mCorner4);
                // The ridge follows the longer side unless a panel along it is disabled, then the enabled panels decide
                boolean sideHorizontal = sideA > sideB;
                // First flip: the long side keeps the ridge only if both of its panels are on.
                // Second flip: flip back if both panels on the new side are off. For example, with
                // sideA > sideB and panel 3 off, the first check switches to vertical; if panels 2
                // and 4 are also both off, the ridge returns to horizontal.
                if (sideHorizontal ? (!top1 || !top3) : (!top4 || !top2)) {
                    sideHorizontal = !sideHorizontal;
                }
                if (sideHorizontal ? (!top1 && !top3) : (!top2 && !top4)) {
                    sideHorizontal = !sideHorizontal;
                }

                if (sideHorizontal) {
                    POS_TMP.set(house.mCorner3).sub(house.mCorner4).setLength(sideB / 2f);
                    if (top1 && top3) {
                        POS_A.set(house.mCorner1).sub(house.mCorner4).scl(0.5f).add(house.mCorner4);
                    } else {
                        POS_A.set(top1 ? house.mCorner4 : house.mCorner1);
                    }
                    // With panel 4 on, this end moves inward by POS_TMP to form a hip. With it
                    // off, the end moves outward by the same length, beyond the footprint edge.
                    if (top4) {
                        POS_A.add(POS_TMP);
                    } else {
                        POS_A.sub(POS_TMP);
                    }
                    if (top1 && top3) {
                        POS_B.set(house.mCorner2).sub(house.mCorner3).scl(0.5f).add(house.mCorner3);
                    } else {
                        POS_B.set(top1 ? house.mCorner3 : house.mCorner2);
                    }
                    // Mirrors the other end: panel 2 on pulls this end inward, and panel 2 off
                    // pushes it past the edge.
                    if (top2) {
                        POS_B.sub(POS_TMP);
                    } else {
                        POS_B.add(POS_TMP);
                    }
                    POS_A.add(0f, -sideB * 0.1f);
                    POS_B.add(0f, -sideB * 0.1f);
                } else {
                    POS_TMP.set(house.mCorner4).sub(house.mCorner1).setLength(sideA / 2f);
                    if (top2 && top4) {
                        POS_A.set(house.mCorner2).sub(house.mCorner1).scl(0.5f).add(house.mCorner1);
                    } else {
                        POS_A.set(top2 ? house.mCorner1 : house.mCorner2);
                    }
                    // Same rule for a vertical ridge: panels 1 and 3 decide whether each end is
                    // inset or extended.
                    if (top1) {
                        POS_A.add(POS_TMP);
                    } else {
                        POS_A.sub(POS_TMP);
                    }
                    if (top2 && top4) {
                        POS_B.set(house.mCorner3).sub(house.mCorner4).scl(0.5f).add(house.mCorner4);
                    } else {
                        POS_B.set(top2 ? house.mCorner4 : house.mCorner3);
                    }
                    if (top3) {
                        POS_B.sub(POS_TMP);
                    } else {
                        POS_B.add(POS_TMP);
                    }
                    POS_A.add(0f, -sideA * 0.1f);
                    POS_B.add(0f, -sideA * 0.1f);
                }

                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_1],
                                   house.mCorner1.x, house.mCorner1.y - height, house.mCorner2.x, house.mCorner2.y - height,
                                   (sideHorizontal ? POS_B.x : POS_A.x), (sideHorizontal ? POS_B.y : POS_A.y) - height, POS_A.x, POS_A.y - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_2],
                                   house.mCorner2.x, house.mCorner2.y - height,
                                   house.mCorner3.x, house.mCorner3.y - height, POS_B.x, POS_B.y - height, (sideHorizontal ? POS_B.x : POS_A.x), (sideHorizontal ? POS_B.y : POS_A.y) - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_3],
                                   house.mCorner4.x, house.mCorner4.y - height, (sideHorizontal ? POS_A.x : POS_B.x), (sideHorizontal ? POS_A.y : POS_B.y) - height, POS_B.x, POS_B.y - height,
                                   house.mCorner3.x, house.mCorner3.y - height);
                MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().wallRegion, roofVertsOf(house)[TOP_4],
                                   house.mCorner4.x, house.mCorner4.y - height, house.mCorner1.x, house.mCorner1.y - height, POS_A.x, POS_A.y - height,
                                   (sideHorizontal ? POS_A.x : POS_B.x), (sideHorizontal ? POS_A.y : POS_B.y) - height);
            }

            @Override
            boolean isTop1(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_1];
            }

            @Override
            boolean isTop2(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_2];
            }

            @Override
            boolean isTop3(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_3];
            }

            @Override
            boolean isTop4(HouseExtra house) {
                return (boolean) roofDataOf(house)[TOP_4];
            }

            @Override
            void renderRoof(DrawContext ctx, HouseExtra house) {
                if (!(boolean) roofDataOf(house)[house.mSide1ShadowIndex]) {
                    ctx.setTintedColor(side1ColorOf(house));
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[house.mSide1ShadowIndex], GameAssets.getInstance().wallRegion);
                }
                if (!(boolean) roofDataOf(house)[house.mSide2ShadowIndex]) {
                    ctx.setTintedColor(side2ColorOf(house));
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[house.mSide2ShadowIndex], GameAssets.getInstance().wallRegion);
                }

                if (isTop1(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_1]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_1], GameAssets.getInstance().wallRegion);
                }
                if (isTop2(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_2]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_2], GameAssets.getInstance().wallRegion);
                }
                if (isTop3(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_3]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_3], GameAssets.getInstance().wallRegion);
                }
                if (isTop4(house)) {
                    ctx.setTintedColor(roofColorsOf(house)[TOP_4]);
                    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0f, 0f, roofVertsOf(house)[TOP_4], GameAssets.getInstance().wallRegion);
                }
            }

            @Override
            void loadRoof(HouseExtra house, TypedMap params) {
                setTops(params.getBoolean("rp" + TOP_1, true), params.getBoolean("rp" + TOP_2, true), params.getBoolean("rp" + TOP_3, true), params.getBoolean("rp" + TOP_4, true), house);
            }

            @Override
            void setTops(boolean top1, boolean top2, boolean top3, boolean top4, HouseExtra house) {
                roofDataOf(house)[TOP_1] = top1;
                roofDataOf(house)[TOP_2] = top2;
                roofDataOf(house)[TOP_3] = top3;
                roofDataOf(house)[TOP_4] = top4;
            }

            @Override
            void drawRoofShadow(WeatherEffect weatherEffect, HouseExtra house) {
                Color roofColor = roofColorOf(house).getColor();
                Palette.brightenColorInto(roofColor, house.mVertShadows[0], roofColorsOf(house)[TOP_1]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[1], roofColorsOf(house)[TOP_2]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[2], roofColorsOf(house)[TOP_3]);
                Palette.brightenColorInto(roofColor, house.mVertShadows[3], roofColorsOf(house)[TOP_4]);
            }
        },
        ;

        private final int mId;
        private final String mNameKey;

        RoofType(int id, String nameKey) {
            mId = id;
            mNameKey = nameKey;
        }

        /**
         * Unknown ids, including -1 for a missing "rt", map to FLAT.
         */
        public static RoofType fromId(int id) {
            for (RoofType roofType : values()) {
                if (id ==  roofType.getId()) {
                    return roofType;
                }
            }
            return FLAT;
        }

        public int getId() {
            return mId;
        }

        /**
         * Default behaviour for roof types without panels: nothing is saved, every panel reports
         * false, and loading or setting flags does nothing.
         */
        void save(HouseExtra house, TypedMap params) {}

        boolean isTop1(HouseExtra house) {
            return false;
        }

        boolean isTop2(HouseExtra house) {
            return false;
        }

        boolean isTop3(HouseExtra house) {
            return false;
        }

        boolean isTop4(HouseExtra house) {
            return false;
        }

        void loadRoof(HouseExtra house, TypedMap params) {
            // Do nothing!
        }

        void setTops(boolean top1, boolean top2, boolean top3, boolean top4, HouseExtra house) {
            // Do nothing!
        }

        /**
         * Contract: the three create methods allocate per-house buffers once per type change,
         * drawRoof fills the vertices, drawRoofShadow fills the tints, and renderRoof draws them.
         */
        abstract float[][] createVerts();

        abstract Color[] createColors();

        abstract Object[] createData();

        abstract void drawRoof(HouseExtra house);

        abstract void renderRoof(DrawContext ctx, HouseExtra house);

        abstract void drawRoofShadow(WeatherEffect weatherEffect, HouseExtra house);
    }

    /**
     * Static accessors used by the enum bodies to reach one house's state; each returns the live
     * field, not a copy.
     */
    private static int floorsOf(HouseExtra house) {
        return house.mFloors;
    }

    private static ColorEntry roofColorOf(HouseExtra house) {
        return house.mRoofColor;
    }

    private static Color[] roofColorsOf(HouseExtra house) {
        return house.mRoofColors;
    }

    private static Object[] roofDataOf(HouseExtra house) {
        return house.mRoofData;
    }

    private static float[][] roofVertsOf(HouseExtra house) {
        return house.mRoofVerts;
    }

    private static Object[] sideDataOf(HouseExtra house) {
        return house.mSideData;
    }

    private static ColorEntry sideColorOf(HouseExtra house) {
        return house.mSideColor;
    }

    private static Color side1ColorOf(HouseExtra house) {
        return house.mSide1Color;
    }

    private static Color side2ColorOf(HouseExtra house) {
        return house.mSide2Color;
    }

    private static float[] side1VertsOf(HouseExtra house) {
        return house.mSide1Verts;
    }

    private static float[] side2VertsOf(HouseExtra house) {
        return house.mSide2Verts;
    }
}
