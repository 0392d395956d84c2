/*
 * Draws a decorative tree in two passes: onTouchDown draws a shadow specific to the tree type into
 * a stencil, but only in outer-shadow mode, and onTouchUp then draws the tinted texture rotated by
 * a random angle. setTreeType chooses a jittered tint and a random texture region for types 0 to
 * 3, then calls setSize. setSize derives the drawn width, height, origins and vertical offsets
 * from that texture, then calls reset, which rebuilds the bounding box. Size and type are saved
 * under "s" and "tt", read back in link and copied from a linked Tree owner.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.trafficlight.Palette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

/**
 * A tree decoration with a shadow, drawn in one of four variants (tree types 0 to 3).
 */
public class Tree extends TrafficElement {


    private static final long serialVersionUID = -1020007685564602488L;

    /**
     * Base tints for tree types 0, 1, 2 and 3 in that order; setTreeType jitters one of them into
     * mColor.
     */
    public static final Color olivyColor = new Color( 0.40784314f, 0.5568628f, 0.34509805f, 1.0f );
    public static final Color darkyColor = new Color( 0.1254902f, 0.25490198f, 0.19607843f, 1.0f );
    public static final Color oliveColor = new Color( 0.3019608f, 0.4627451f, 0.0f, 1.0f );
    public static final Color ochreColor = Palette.colorFromBytes( 172, 125, 10, 255 );

    /**
     * Reused for every tint: setTreeType writes the jittered colour into this instance rather than
     * replacing it.
     */
    private final Color mColor = new Color();
    private int mTreeType;

    private float mSize = 0.5f;
    private float mMainDir;
    private TextureRegion mTexture;
    /**
     * Chosen at random once per tree in the constructor and used as the rotation of the type 0, 2
     * and 3 shadows.
     */
    private final float mShadowDir;
    private float mHeightZ;
    private float mShadowHeightZ;
    private float mWidth;
    private float mOriginX;
    private float mOriginY;
    private float mHeight;

    @Override
    public void onLinked( final TrafficElement pOwner ) {
        super.onLinked( pOwner );
        // Copies size and then type, but setTreeType draws its own random texture and jitter, so a
        // linked tree matches its owner's type without necessarily matching its texture or tint.
        if ( pOwner instanceof Tree ) {
            Tree tree = (Tree)pOwner;
            setSize( tree.getSize() );
            setTreeType( tree.getTreeType() );
        }
    }


    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }


    @Override
    public void onTouchDown( DrawContext pDrawContext ) {
        // Just shadow
        if ( pDrawContext.isOuterShadow() ) {

            pDrawContext.beginStencil();
            pDrawContext.applyOuterShadowColor();

            // Types 0, 2 and 3 shift the shadow right by mShadowHeightZ times the environment
            // scale and rotate it by mShadowDir. Type 1 draws its shadow unrotated at getX(), with
            // width halved and multiplied by the environment scale. Any other type draws no
            // shadow.
            switch ( mTreeType ) {
                case 0:
                case 3:
                    pDrawContext.getBatch().draw(
                            GameAssets.getInstance().treeShadow,
                            getX() - mOriginX + mShadowHeightZ * pDrawContext.getEnvironment().getScale(),
                            getY() - mOriginY,
                            mOriginX,
                            mOriginY,
                            mWidth,
                            mHeight,
                            1.0f,
                            1.0f,
                            mShadowDir );
                    break;
                case 1:
                    pDrawContext.getBatch().draw(
                            GameAssets.getInstance().darkTreeShadow,
                            getX(),
                            getY() - mOriginY,
                            mOriginX,
                            mOriginY,
                            mWidth * 0.5f * pDrawContext.getEnvironment().getScale(),
                            mHeight,
                            1.0f,
                            1.0f,
                            0 );
                    break;
                case 2:
                    pDrawContext.getBatch().draw(
                            GameAssets.getInstance().oliveTreeShadow,
                            getX() - mOriginX + mShadowHeightZ * pDrawContext.getEnvironment().getScale(),
                            getY() - mOriginY,
                            mOriginX,
                            mOriginY,
                            mWidth,
                            mHeight,
                            1.0f,
                            1.0f,
                            mShadowDir );
                    break;
            }

        }
    }


    @Override
    public void onTouchUp( final DrawContext pDrawContext ) {
        pDrawContext.endStencil();
        pDrawContext.setTintedColor( mColor );
        // The tree is drawn mHeightZ above its shadow position on the y axis; for type 1 that
        // offset is 0.
        pDrawContext.getBatch().draw(
                mTexture,
                getX() - mOriginX,
                getY() - mOriginY - mHeightZ,
                mOriginX,
                mOriginY,
                mWidth,
                mHeight,
                1.0f,
                1.0f,
                mMainDir
        );
    }


    @Override
    public void setPlaying( final boolean pPlaying ) {

    }


    @Override
    public void link( StrictMap pStrictMap, TypedMap pProps ) {
        super.link( pStrictMap, pProps );
        // Size is applied first and the type second; setTreeType calls setSize again, so the
        // height offsets end up computed for the loaded type. A missing "s" keeps the current
        // size, and a missing "tt" gives type 0.
        setSize( pProps.getFloatOr( "s", mSize ) );
        setTreeType( pProps.getIntOr( "tt", 0 ) );
    }


    public float getSize() {
        return mSize;
    }


    public int getTreeType() {
        return mTreeType;
    }


    public void setSize( float size ) {
        mSize = size;
        // Each 0.1 of size multiplies the scale by 1.24. Size 0 gives 0.4, size 1 gives about
        // 3.44, and the default 0.5 gives 1.24^5 × 0.4 ≈ 1.17, so a 64-pixel region draws about 75
        // units wide.
        float scale = (float)Math.pow( 1.24f, size * 10 ) * 0.4f;

        // Needs mTexture to be set already, which is why the constructor calls setTreeType before
        // anything else reads the size.
        mWidth = mTexture.getRegionWidth() * scale;
        mHeight = mTexture.getRegionHeight() * scale;
        mOriginX = mWidth / 2;
        mOriginY = mHeight / 2;

        // The offsets are ten times the scale, about 11.7 at the default size. Type 1 keeps the
        // tree on its shadow position, and an unknown type leaves the previous offsets unchanged.
        switch ( mTreeType ) {
            case 0:
            case 3:
                mHeightZ = scale * 10;
                mShadowHeightZ = scale * 10;
                break;
            case 1:
                mHeightZ = 0;
                mShadowHeightZ = scale * 10;
                break;
            case 2:
                mHeightZ = scale * 10;
                mShadowHeightZ = scale * 10;
                break;
        }

        reset();
    }

    @Override
    public void restore( TypedMap p ) {
        super.restore( p );
        p.putLogged( "s", mSize );
        p.putLogged( "tt", mTreeType );
    }


    public void setTreeType( int treeType ) {
        mTreeType = treeType;

        // For a type outside 0 to 3, the tint and texture are left as they were, but setSize still
        // runs.
        switch ( treeType ) {
            case 0:
                Palette.jitterColorInto( olivyColor, 0.05f, mColor );
                mTexture = GameAssets.pickRandomRegionNative( GameAssets.getInstance().treeRegions );
                break;
            case 1:
                Palette.jitterColorInto( darkyColor, 0.02f, mColor );
                mTexture = GameAssets.pickRandomRegionNative( GameAssets.getInstance().darkTreeRegions );
                break;
            case 2:
                Palette.jitterColorInto( oliveColor, 0.02f, mColor );
                mTexture = GameAssets.pickRandomRegionNative( GameAssets.getInstance().oliveTreeRegions );
                break;
            case 3:
                Palette.jitterColorInto( ochreColor, 0.15f, mColor );
                mTexture = GameAssets.pickRandomRegionNative( GameAssets.getInstance().treeRegions );
                break;
        }

        setSize( getSize() );


    }


    @Override
    public void setDepth( final float pDepth ) {

    }


    @Override
    public void reset() {
        super.reset();
        // The box is centred on the tree and three times its drawn size: it spans getX() - 1.5 ×
        // mWidth to getX() + 1.5 × mWidth.
        mBoundingBox.setBounds(
                getX() - mOriginX - mWidth,
                getY() - mOriginY - mHeight,
                mWidth * 3, mHeight * 3 );
    }


    public Tree( ExtraContext pExtraContext ) {
        super( pExtraContext );

        setTreeType( 0 );

        // Gives each tree its own random rotation, from 0 up to 360.
        mMainDir = (float)Math.random() * 360;
        mShadowDir = (float)Math.random() * 360;


        setSize( mSize );

        setRenderMask( 24 );

    }

}
