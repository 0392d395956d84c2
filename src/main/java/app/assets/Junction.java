/*
 * Declares the view of a junction that rendering and layout code reads. It covers a drawable for
 * each button-like state, sizes and spacing, grid position, scale and alpha, state flags, colour
 * and tint setters, and effect styles. The nested SegmentStyle groups the padding, size limits,
 * gap, colour, label factory and background for one segment. Implementations can be wrapped;
 * JunctionDelegate forwards each call to another Junction that can be swapped at runtime.
 */
package app.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import render.actors.ToggleActor;
import app.effects.Effect;

public interface Junction {
   TextureRegionDrawable getIdleDrawable();

   boolean isEnabled();

   TextureRegionDrawable getUpDrawable();

   int getMinWidth();

   Effect.EffectFactory getTextStyle();

   int getMaxWidth();

   boolean isVisible();

   TextureRegion getRegion();

   TextureRegionDrawable getDownDrawable();

   int getPadding();

   TextureRegionDrawable getFallbackDrawable();

   boolean isChecked();

   int getCount();

   TextureRegionDrawable getCheckedDrawable();

   boolean isPressed();

   Color getColor();

   TextureRegionDrawable getOverDrawable();

   boolean isDisabled();

   void setDisabled(boolean disabled);

   TextureRegionDrawable getDisabledDrawable();

   int getIndex();

   boolean isHidden();

   TextureRegionDrawable getSelectedDrawable();

   boolean isDirty();

   int getSpacing();

   TextureRegionDrawable getHighlightDrawable();

   int getSize();

   void setBackColor(Color color);

   Effect.EffectFactory getStyleAt(int index);

   void setForeColor(Color color);

   boolean isLocked();

   TextureRegionDrawable getPressedDrawable();

   TextureRegionDrawable getEdgeDrawable();

   /**
    * Returns a Junction so calls can be chained; JunctionDelegate narrows the return type to
    * itself.
    */
   Junction setRegionLookups(SegmentStyle[] styles);

   /**
    * Also returns a Junction for chaining, so the three flags can be set in the same expression
    * that uses the result.
    */
   Junction withFlags(boolean first, boolean second, boolean third);

   boolean isSelectable();

   boolean isMovable();

   boolean isRemovable();

   void setStyles(Effect.EffectFactory[] styles);

   int getWidth();

   boolean isOpen();

   boolean isLinked();

   TextureRegionDrawable getBackgroundDrawable();

   boolean isReversed();

   int getHeight();

   float getScale();

   SegmentStyle getRegionLookup();

   SegmentStyle getAltRegionLookup();

   float getAlpha();

   int getRow();

   int getColumn();

   int getLayer();

   SegmentStyle[] getRegionLookups();

   void setTint(Color color);

   boolean isActive();

   TextureRegionDrawable getFocusDrawable();

   /**
    * Per-segment style values, reachable through getRegionLookup, getAltRegionLookup and the
    * getRegionLookups array.
    */
   public interface SegmentStyle {
      Color getColor();

      ToggleActor.ActorFactory getLabelStyle();

      int getPadTop();

      int getPadBottom();

      int getPadLeft();

      int getPadRight();

      int getMinSize();

      int getMaxSize();

      int getGap();

      TextureRegionDrawable getBackground();
   }
}
