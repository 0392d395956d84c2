package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.ui.hud.ProgressIndicator;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContract;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import app.ui.selection.Identifiable;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.game.Catalog;
import app.game.GameMath;

/**
 * Marker that shows a blinking floating icon while any of its linked segments is occupied
 */
public class TrainIndicator extends TexturedElement implements ExtraContract
{

  private static final long serialVersionUID = 163882388601280558L;

  /**
   * An icon region paired with the id that "i" stores and setIconType looks up.
   */
  public static class IconType implements Identifiable
  {
    private final int iconId;
    private final TextureRegion region;

    public TextureRegion getRegion()
    {
      return region;
    }

    public IconType( int id, TextureRegion texture )
    {
      iconId = id;
      region = texture;
    }

    @Override public int getId()
    {
      return iconId;
    }

  }

  /**
   * A single instance that setDepth adds to and removes from the model's timed events.
   */
  private final ProgressIndicator mFloatingIcon = new ProgressIndicator();
  private IconType mIconType;
  /**
   * The traffic model, picked up in collectEntities
   */
  private TrafficModel mModel;
  /**
   * ID's of segments that this indicator points to
   */
  private int[] mTrainId;
  private float mTick = 0.0f;
  private boolean mFull = true;
  /**
   * Linked track segments
   */
  private final List<PathElement> mTrainSegments = new ArrayList<>();
  /**
   * Last visibility
   */
  private boolean mVisible = false;
  private boolean mRenderConnections = false;

  /**
   * @param other The element from which to make a copy
   */
  @Override public void onLinked( TrafficElement other )
  {
    super.onLinked( other );
  }

  /**
   * Tells where this should be present in the stack
   *
   * @param props Properties
   * @return Layer
   */
  @Override protected int defaultLayer( TypedMap props )
  {
    return 1;
  }

  /**
   * Consider all layers
   *
   * @param layer The layer to check
   */
  @Override public boolean acceptsLayer( int layer ) {return true;}

  /**
   * @param context Property context
   * @param properties Map to read from
   */
  @Override public void link( StrictMap context, TypedMap properties )
  {
    super.link( context, properties );
    // This uses the same "tc"/"tp<i>" id layout as TrainSignal; the ids are resolved in unlink.
    int count = properties.getIntOr( "tc", 0 );
    if ( count > 0 )
    {
      mTrainId = new int[ count ];
      for ( int i = 0; i < count; ++i )
      {
        mTrainId[ i ] = properties.getIntOr( "tp" + i, -1 );
      }
    }
    else
    {
      mTrainId = null;
    }
    setIconType( properties.getIntOr( "i", 0 ) );
  }

  @Override public void restore( TypedMap properties )
  {
    super.restore( properties );
    Integer count = mTrainSegments.size();
    properties.putIfChanged( "tc", count, 0 );
    for ( int i = 0; i < mTrainSegments.size(); ++i )
    {
      properties.putLogged( "tp" + i, mTrainSegments.get( i ).getId() );
    }
    properties.putLogged( "i", mIconType.getId() );
  }

  @Override public void unlink( StrictMap context )
  {
    super.unlink( context );
    mTrainSegments.clear();
    if ( mTrainId != null && mTrainId.length > 0 )
    {
      for ( int i = 0; i < mTrainId.length; ++i )
      {
        PathElement segment = (PathElement) context.getIfInstance( mTrainId[ i ], PathElement.class );
        if ( segment != null )
        {
          mTrainSegments.add( segment );
        }
      }
    }
  }

  @Override public TextureRegion getTexture()
  {
    return GameAssets.getInstance().trainIndicatorIcon;
  }

  /**
   * Render any connections
   *
   * @param applet Canvas
   */
  @Override public void onTouchUp( DrawContext applet )
  {
    if ( mRenderConnections )
    {
      for ( int i = 0; i < mTrainSegments.size(); ++i )
      {
        PathElement segment = mTrainSegments.get( i );
        MeshDrawer.drawArrowLine( applet, this, segment.getPoint( segment.getPointCount() / 2 ) );
      }
    }
    // The texture is drawn here only when the inner shadow is off.
    if ( !applet.isInnerShadowEnabled() )
    {
      drawTexture( applet );
    }
  }

  /**
   * @param model The traffic model
   */
  public void removeStaleSegments( TrafficModel model )
  {
    // The index advances only when the segment is kept, because remove(i) shifts the next element
    // into slot i.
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

  public List getTrainSegments()
  {
    return mTrainSegments;
  }

  public int getIconId()
  {
    return mIconType.getId();
  }

  /**
   * During model update
   * @param model The traffic model
   * @param l List
   * @param l2 List
   */
  @Override public void collectEntities( TrafficModel model, List l, List l2 )
  {
    super.collectEntities( model, l, l2 );
    // Pick up ref to traffic model
    mModel = model;
    // Each model update resets the icon to progress 0 and clears mVisible, so the next setDepth
    // re-evaluates and re-inserts the icon if a segment is occupied.
    mFloatingIcon.setAnchorAndTarget( getX(), getY(), 0.0f, 0.0f );
    mFloatingIcon.setRegionWithOverlay( mIconType.getRegion(), new Color( 1.0f, 0.5f, 0.0f, 0.4f ), true );
    mFloatingIcon.setProgress( 0.0f );
    mVisible = false;
  }

  public void setRenderConnections( boolean render )
  {
    mRenderConnections = render;
  }

  public void setIconType( int id )
  {
    // An id that is not found falls back to the first catalog entry.
    mIconType = (IconType) GameMath.findById( Catalog.getInstance().surfaces, id );
    if ( mIconType == null )
    {
      mIconType = Catalog.getInstance().surfaces[ 0 ];
    }
  }

  @Override public void setDepth( float times )
  {
    // Nothing happens until collectEntities has provided the model.
    if ( mModel == null )
    {
      return;
    }
    if ( mVisible )
    {
      final float blinkRate = 0.25f;
      // Tick away
      mTick += times;
      if ( mTick >= blinkRate )
      {
        // Subtracting the rate instead of zeroing keeps the leftover time, e.g. 0.2 + 0.1 gives
        // 0.3, which toggles and leaves 0.05. There is at most one toggle per call.
        mTick -= blinkRate;
        mFull = !mFull;
        // Flip it
        mFloatingIcon.setProgress( mFull ? 1.0f : 0.0f );
      }
    }
    // Check if there are any segments to monitor
    boolean visible = false;
    for ( int i = 0; i < mTrainSegments.size(); ++i )
    {
      PathElement segment = mTrainSegments.get( i ).getBaseSegment();
      // A segment whose base is null is skipped; any positive total count makes the icon visible.
      if ( segment != null && segment.getTotalCount() > 0 )
      {
        visible = true;
        break;
      }
    }
    // The icon is inserted or removed only when visibility changes, never on every step.
    if ( visible != mVisible )
    {
      mVisible = visible;
      if ( mVisible )
      {
        mModel.insertTimedEvent( mFloatingIcon );
      }
      else
      {
        mModel.getTimedEvents().remove( mFloatingIcon );
      }
    }
  }

  public TrainIndicator( ExtraContext context )
  {
    super( context );
    setRenderMask( 16 );
    setIconType( 0 );
  }
}
