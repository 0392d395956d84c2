/*
 * Signal that watches linked track segments and cross-fades two sets of coloured lights while one
 * of them is occupied. Segment IDs are read in link, resolved into PathElements in unlink, pruned
 * and paired with each base segment's first intersection in collectEntities, then polled by
 * setDepth, which sets mOn and advances the fade. onDrag draws the pole, the block and, when on,
 * the glows; onDragEnd adds edges and the pole shadow. setSize picks textures, width and how many
 * lights exist, and updateLightPositions must rerun whenever size, flip, position or angle
 * changes.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.audio.NoiseMeter;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.game.GameMath;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * Train signal whose lights flash alternately while a train is at one of its linked segments
 */
public class TrainSignal extends AbstractWallBlock
{
  /**
   * Entries carry ids 1 to 3; link looks up the stored "c" id here and falls back to the first
   * entry's id.
   */
  public static final ColorEntry[] PALETTE = new ColorEntry[] {
      new ColorEntry( Color.RED    , 1 ),
      new ColorEntry( Color.ORANGE , 2 ),
      new ColorEntry( Color.YELLOW , 3 ) };

  /**
   * IDs of the linked segments, read in link and resolved in unlink
   */
  private int[] mTrainId;
  /**
   * Half the pole cap width, subtracted from the pole x so the pole texture is centred on
   * mPolePos.
   */
  private final float mOriginX = GameAssets.getInstance().signalPoleCap.getRegionWidth() / 2.0f;
  /**
   * Signal color
   */
  private ColorEntry mColor = PALETTE[ 0 ];
  /**
   * Whether the lights are flashing
   */
  private boolean mOn = false;
  /**
   * Animation tick
   */
  private float mTick = 0.0f;
  /**
   * Opacity of one light set; the opposite set is drawn with 1 - mAlpha, so as one brightens the
   * other dims.
   */
  private float mAlpha = 0.0f;
  /**
   * Linked track segments
   */
  private final List<PathElement> mTrainSegments = new ArrayList<>();
  /**
   * First intersection point of each linked segment, cached in collectEntities
   */
  private final List<RoadSegment> mIntersectionPoints = new ArrayList<>();
  /**
   * A 1.5 unit offset rotated with the signal; added for one light of each pair and subtracted for
   * the other.
   */
  private final Vector2 mLightOffset = new Vector2();
  private final Vector2 mPolePos = new Vector2();
  private final Vector2 mPoleLightPos = new Vector2();
  private final Vector2 mCantileverLightPos1 = new Vector2();
  private final Vector2 mCantileverLightPos2 = new Vector2();
  /**
   * Accepted values are 1, 2 and 3; any other value leaves the side textures with null regions.
   */
  private int mSize = 1;
  /**
   * Swaps the side textures, mirrors the others and negates the x offsets of pole and lights.
   */
  private boolean mFlip = false;
  private boolean mRenderConnections = false;

  @Override public void onLinked( TrafficElement other )
  {
    super.onLinked( other );
    if ( other instanceof TrainSignal s )
    {
      // Flip is copied before size because setSize reads mFlip when it assigns and mirrors the
      // textures.
      setColor( s.getColor() );
      setFlip( s.getFlip() );
      setSize( s.getSize() );
    }
  }

  @Override public Bounds getBounds()
  {
    return mBoundingBox;
  }

  /**
   * Upon reset we have to recalculate light positions, etc.
   */
  @Override public void reset()
  {
    super.reset();
    // Light positions depend on position and angle, so they are rebuilt after the base reset.
    updateLightPositions();
    // Fixed 160 by 50 box centred on the position, the same for every size.
    mBoundingBox.setBounds( getX() - 80.0f, getY() - 25.0f, 160.0f, 50.0f );
  }

  /**
   * @param model The traffic model
   */
  public void removeStaleSegments( TrafficModel model )
  {
    // The index advances only when a segment is kept, because remove(i) shifts the next one into
    // slot i; for [A, B, C] with B stale, C is checked at index 1.
    for ( int i = 0; i < mTrainSegments.size(); )
    {
      PathElement segment = mTrainSegments.get( i );
      // Check segment is set and knows about the traffic model
      if ( segment != null && model.getSegments().contains( segment ) )
      {
        i++;
      }
      else
      {
        mTrainSegments.remove( i );
      }
    }
  }

  public ColorEntry getColor()
  {
    return mColor;
  }

  public int getSize()
  {
    return mSize;
  }

  public List getTrainSegments()
  {
    return mTrainSegments;
  }

  public boolean getFlip()
  {
    return mFlip;
  }

  public void setColor( ColorEntry color )
  {
    mColor = color;
  }

  /**
   * During model update
   *
   * @param model    The model
   * @param links    List
   * @param segments List
   */
  @Override public void collectEntities( TrafficModel model, List links, List segments )
  {
    super.collectEntities( model, links, segments );
    // Pruning first drops null and unknown segments before the loop below dereferences them.
    removeStaleSegments( model );
    // Clear current intersection list
    mIntersectionPoints.clear();
    for ( int i = 0; i < mTrainSegments.size(); ++i )
    {
      PathElement segment = mTrainSegments.get( i );
      PathElement baseSegment = segment.getBaseSegment();
      // Null is stored when there is no intersection so that index i still matches mTrainSegments;
      // setDepth relies on that pairing and skips null entries.
      RoadSegment intersectionPoint = baseSegment.getIntersections().isEmpty() ? null : (RoadSegment) baseSegment.getIntersections().get( 0 );
      mIntersectionPoints.add( intersectionPoint );
    }
  }

  public void setFlip( boolean flip )
  {
    mFlip = flip;
  }

  public void setRenderConnections( boolean render )
  {
    mRenderConnections = render;
  }

  public void setSize( int size )
  {
    mSize = size;

    final TextureRegion region1;
    final TextureRegion region2;
    final GameAssets res = GameAssets.getInstance();
    // Each size sets top, front and back textures, the two side regions and a block width of 6, 35
    // or 70 with depth 3.
    switch ( size )
    {
      case 1:
        mTextureTop.setRegion( res.signalSmallTop );
        mTextureFront.setRegion( res.signalSmallFront );
        mTextureBack.setRegion( res.signalSmallBack );
        region1 = res.signalSmallSideA;
        region2 = res.signalSmallSideB;
        setBounds( getX(), getY(), 6.0f, 3.0f );
        break;
      case 2:
        mTextureTop.setRegion( res.signalMediumTop );
        mTextureFront.setRegion( res.signalMediumFront );
        mTextureBack.setRegion( res.signalMediumBack );
        region1 = res.signalMediumSideA;
        region2 = res.signalMediumSideB;
        setBounds( getX(), getY(), 35.0f, 3.0f );
        break;
      case 3:
        mTextureTop.setRegion( res.signalLargeTop );
        mTextureFront.setRegion( res.signalLargeFront );
        mTextureBack.setRegion( res.signalLargeBack );
        region1 = res.signalLargeSideA;
        region2 = res.signalLargeSideB;
        setBounds( getX(), getY(), 70.0f, 3.0f );
        break;
      default:
        region1 = null;
        region2 = null;
        break;
    }

    // When flipped, the A and B side regions trade places between left and right.
    mTextureLeft.setRegion( mFlip ? region2 : region1 );
    mTextureRight.setRegion( mFlip ? region1 : region2 );

    mTextureTop.flip( mFlip, false );
    mTextureFront.flip( mFlip, false );
    mTextureBack.flip( mFlip, false );

    // Reapplies the current rotation to the new bounds; the override also recomputes the light
    // positions.
    rotateCorners( (float)Math.toRadians( mAngleRotationVector.getAngle() + 90.0f ) );
  }

  /**
   * Renders the connections to the linked segments when enabled
   *
   * @param applet The app
   */
  @Override public void onTouchUp( DrawContext applet )
  {
    if ( mRenderConnections )
    {
      for ( int i = 0; i < mTrainSegments.size(); ++i )
      {
        PathElement segment = mTrainSegments.get( i );
        // The arrow ends at the middle point of the segment, e.g. index 2 of 5 points.
        MeshDrawer.drawArrowLine( applet, this, segment.getPoint( segment.getPointCount() / 2 ) );
      }
    }
  }

  /**
   * Update light positions
   */
  private void updateLightPositions()
  {
    // Calc light positions
    if ( mPolePos == null )
    {
      return;
    }
    float angle = mAngleRotationVector.getAngle();
    mLightOffset.set( 1.5f, 0.0f );
    mLightOffset.rotate( 90.0f + angle );
    // dx moves the pole along the block: -3 for size 1, -17.5 for size 2 and -35 for size 3. For
    // size 3 the pole sits at local x -32 and the cantilever lights at -5 and 30.
    float dx;
    if ( mSize > 1 )
    {
      dx = -17.5f;
    }
    else
    {
      dx = -3.0f;
    }
    if ( mSize > 2 )
    {
      dx += -17.5f;
    }
    float xMul = mFlip ? -1 : 1;
    // Local offsets are rotated by angle + 90 and then translated; the vertical lifts of 6.5 and
    // 13.5 are added after rotation, so they stay screen-vertical at any angle.
    mPolePos.set( ( 3f + dx ) * xMul, 0 ).rotate( 90.0f + angle ).add( getX(), getY() );
    mPoleLightPos.set( ( 3f + dx ) * xMul, -1.5f ).rotate( 90.0f + angle ).add( 0.0f, -6.5f ).add( getX(), getY() );
    mCantileverLightPos1.set( ( 30f + dx ) * xMul, -1.5f ).rotate( 90.0f + angle ).add( 0.0f, -13.5f ).add( getX(), getY() );
    mCantileverLightPos2.set( ( 65f + dx ) * xMul, -1.5f ).rotate( 90.0f + angle ).add( 0.0f, -13.5f ).add( getX(), getY() );
  }

  /**
   * Render the signal
   *
   * @param applet Applet
   */
  @Override public void onDrag( DrawContext applet )
  {
    applet.endStencil();
    // Small signals get a 12 unit pole, larger ones 16; it is drawn downward from the pole
    // position.
    int poleSize = mSize == 1 ? 12 : 16;
    TextureRegion tr = GameAssets.getInstance().signalPole;
    applet.getBatch().draw( tr, mPolePos.x - mOriginX, mPolePos.y - poleSize, tr.getRegionWidth(), poleSize + 1 );
    drawBlock( applet );
    // Only the pole light exists for size 1; the first cantilever light is added from size 2 and
    // the second from size 3.
    if ( mOn )
    {
      Color c = mColor.getColor();
      final TextureRegion lightRegion = GameAssets.getInstance().signalLightGlow;
      applet.getBatch().setColor( c.r, c.g, c.b, mAlpha );
      applet.getBatch().draw( lightRegion, mPoleLightPos.x + mLightOffset.x - 13, mPoleLightPos.y + mLightOffset.y - 13, 26, 26 );
      if ( mSize > 1 )
      {
        applet.getBatch().draw( lightRegion, mCantileverLightPos1.x + mLightOffset.x - 13, mCantileverLightPos1.y + mLightOffset.y - 13, 26, 26 );
      }
      if ( mSize > 2 )
      {
        applet.getBatch().draw( lightRegion, mCantileverLightPos2.x + mLightOffset.x - 13, mCantileverLightPos2.y + mLightOffset.y - 13, 26, 26 );
      }
      applet.getBatch().setColor( c.r, c.g, c.b, 1.0f - mAlpha );
      applet.getBatch().draw( lightRegion, mPoleLightPos.x - mLightOffset.x - 13, mPoleLightPos.y - mLightOffset.y - 13, 26, 26 );
      if ( mSize > 1 )
      {
        applet.getBatch().draw( lightRegion, mCantileverLightPos1.x - mLightOffset.x - 13, mCantileverLightPos1.y - mLightOffset.y - 13, 26, 26 );
      }
      if ( mSize > 2 )
      {
        applet.getBatch().draw( lightRegion, mCantileverLightPos2.x - mLightOffset.x - 13, mCantileverLightPos2.y - mLightOffset.y - 13, 26, 26 );
      }
    }
  }

  /**
   * Draws the edges and, when shadows are on, the pole's shadow
   *
   * @param applet The canvas
   */
  @Override public void onDragEnd( DrawContext applet )
  {
    drawShadowPass( applet, false );
    if ( applet.isOuterShadow() )
    {
      // Same pole height rule as onDrag.
      int poleSize = mSize == 1 ? 12 : 16;
      // Flush first so the shadow colour applies only to the shadow.
      applet.getBatch().flush();
      applet.endStencil();
      applet.applyOuterShadowColor();
      TextureRegion tr = GameAssets.getInstance().signalPole;
      // Width and height are swapped compared with onDrag, so the shadow lies flat and its length
      // scales with the environment.
      applet.getBatch().draw( tr, mPolePos.x - mOriginX, mPolePos.y - 1.0f, poleSize * applet.getEnvironment().getScale(), tr.getRegionWidth() );
    }
  }

  @Override public void setPlaying( boolean playing )
  {
    // Any play-state change switches the lights off; setDepth switches them back on at its next
    // call if a segment is still occupied.
    mOn = false;
  }

  /**
   * Upon linking
   *
   * @param context   Property context
   * @param defaultProperties Properties to read
   */
  @Override public void link( StrictMap context, TypedMap defaultProperties )
  {
    super.link( context, defaultProperties );
    mColor = ColorEntry.findById( PALETTE, defaultProperties.getIntOr( "c", PALETTE[ 0 ].getId() ) );
    int count = defaultProperties.getIntOr( "tc", 0 );
    if ( count > 0 )
    {
      mTrainId = new int[ count ];
      for ( int i = 0; i < count; ++i )
      {
        mTrainId[ i ] = defaultProperties.getIntOr( "tp" + i, -1 );
      }
    }
    else
    {
      mTrainId = null;
    }
    // Flip is read before setSize so the new textures are mirrored, and light positions are
    // rebuilt last because their offsets depend on mSize and mFlip.
    mFlip = defaultProperties.getBoolean( "m", mFlip );
    updateShadowTextures( -1.0f );
    setSize( defaultProperties.getIntOr( "s", mSize ) );
    updateLightPositions();
  }

  @Override public void restore( TypedMap properties )
  {
    super.restore( properties );
    // Writes the same keys that link reads; the count comes from resolved segments, so IDs that
    // did not resolve are not written again.
    properties.putLogged( "c", mColor.getId() );
    Integer count = mTrainSegments.size();
    properties.putIfChanged( "tc", count, 0 );
    for ( int i = 0; i < mTrainSegments.size(); ++i )
    {
      properties.putLogged( "tp" + i, mTrainSegments.get( i ).getId() );
    }
    properties.putLogged( "s", mSize );
    properties.putLogged( "m", mFlip );
  }

  @Override public void unlink( StrictMap context )
  {
    super.unlink( context );
    mTrainSegments.clear();
    if ( mTrainId != null && mTrainId.length > 0 )
    {
      for ( int i = 0; i < mTrainId.length; ++i )
      {
        // IDs that are missing or not PathElements are skipped, so this list can be shorter than
        // mTrainId.
        PathElement segment = (PathElement) context.getIfInstance( mTrainId[ i ], PathElement.class );
        if ( segment != null )
        {
          mTrainSegments.add( segment );
        }
      }
    }
  }

  @Override
  public void rotateCorners( float angle )
  {
    super.rotateCorners( angle );
    // Keeps the lights attached to the block whenever it turns.
    updateLightPositions();
  }

  /**
   * Advance the flashing and see if we have a train at the signal
   *
   * @param times Delta time
   */
  @Override public void setDepth( float times )
  {
    // Fading and noise use the state found by the previous call; the search below decides whether
    // the next call fades.
    if ( mOn )
    {
      // 2.5 * PI per time unit
      mTick += times * 7.853982f;
      mAlpha = GameMath.halfSinLookup( mTick );
      // Each update spent flashing adds noise at the signal's position.
      NoiseMeter.getInstance().accumulate( getX(), getY() );
    }
    // Cleared before the search; a single occupied segment is enough to switch the lights on.
    mOn = false;
    for ( int i = 0; i < mIntersectionPoints.size(); ++i )
    {
      RoadSegment intersectionPoint = mIntersectionPoints.get( i );
      PathElement trainSegment = mTrainSegments.get( i );
      PathElement segment = trainSegment.getBaseSegment();
      if ( intersectionPoint != null )
      {
        // The intersection has an E and an F end; the end whose node is this base segment is
        // checked, and it counts as occupied when its side reference is set or its count is above
        // zero.
        if ( intersectionPoint.getNodeE() == segment ?
            ( intersectionPoint.getSideE() != null || intersectionPoint.getCountE() > 0 ) :
            ( intersectionPoint.getSideF() != null || intersectionPoint.getCountF() > 0 ) )
        {
          mOn = true;
          break;
        }
      }
    }
  }

  public TrainSignal( ExtraContext context )
  {
    super( context,
        new TextureRegion(),
        new TextureRegion(),
        new TextureRegion(),
        new TextureRegion(),
        new TextureRegion(),
        16.0f, 70.0f, 3.0f, Color.WHITE );
    setUseCustomShadowTextures( true );
    mForcedTopShadow = true;
    // Fills the empty regions passed to the super constructor with the small textures and width.
    setSize( 1 );
    setRenderMask( 8 + 4 );
  }
}
