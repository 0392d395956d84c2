/*
 * Wraps another Junction and forwards every interface call to it. Callers keep one reference to
 * the wrapper while setDelegate changes the junction behind it. The wrapper holds no state besides
 * the current delegate. Because of that, each read and each state change goes to whichever
 * delegate is set at the moment of the call.
 */
package app.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.effects.Effect;

public class JunctionDelegate implements Junction {
   /**
    * Target of all forwarded calls. It is not final so that setDelegate can replace it, and each
    * call reads it afresh, so a swap takes effect on the very next call.
    */
   private Junction delegate;

   /**
    * Stores the initial target without checking it. A null delegate makes every forwarded call
    * throw NullPointerException until setDelegate supplies one.
    */
   public JunctionDelegate(Junction delegate) {
      this.delegate = delegate;
   }

   /**
    * Getters like this one cache nothing, so two calls separated by a setDelegate can return
    * values from different junctions.
    */
   @Override
   public TextureRegionDrawable getIdleDrawable() {
      return this.delegate.getIdleDrawable();
   }

   @Override
   public boolean isEnabled() {
      return this.delegate.isEnabled();
   }

   @Override
   public TextureRegionDrawable getUpDrawable() {
      return this.delegate.getUpDrawable();
   }

   @Override
   public int getMinWidth() {
      return this.delegate.getMinWidth();
   }

   @Override
   public Effect.EffectFactory getTextStyle() {
      return this.delegate.getTextStyle();
   }

   @Override
   public int getMaxWidth() {
      return this.delegate.getMaxWidth();
   }

   @Override
   public boolean isVisible() {
      return this.delegate.isVisible();
   }

   @Override
   public TextureRegion getRegion() {
      return this.delegate.getRegion();
   }

   @Override
   public TextureRegionDrawable getDownDrawable() {
      return this.delegate.getDownDrawable();
   }

   @Override
   public int getPadding() {
      return this.delegate.getPadding();
   }

   // Forwards to the delegate's fallback drawable.
   @Override
   public TextureRegionDrawable getFallbackDrawable() {
      return this.delegate.getFallbackDrawable();
   }

   @Override
   public boolean isChecked() {
      return this.delegate.isChecked();
   }

   @Override
   public int getCount() {
      return this.delegate.getCount();
   }

   @Override
   public TextureRegionDrawable getCheckedDrawable() {
      return this.delegate.getCheckedDrawable();
   }

   @Override
   public boolean isPressed() {
      return this.delegate.isPressed();
   }

   @Override
   public Color getColor() {
      return this.delegate.getColor();
   }

   @Override
   public TextureRegionDrawable getOverDrawable() {
      return this.delegate.getOverDrawable();
   }

   @Override
   public boolean isDisabled() {
      return this.delegate.isDisabled();
   }

   /**
    * State changes pass straight through and stay on the delegate that received them. They are not
    * carried over when setDelegate later installs another junction.
    */
   @Override
   public void setDisabled(boolean disabled) {
      this.delegate.setDisabled(disabled);
   }

   @Override
   public TextureRegionDrawable getDisabledDrawable() {
      return this.delegate.getDisabledDrawable();
   }

   @Override
   public int getIndex() {
      return this.delegate.getIndex();
   }

   @Override
   public boolean isHidden() {
      return this.delegate.isHidden();
   }

   @Override
   public TextureRegionDrawable getSelectedDrawable() {
      return this.delegate.getSelectedDrawable();
   }

   @Override
   public boolean isDirty() {
      return this.delegate.isDirty();
   }

   @Override
   public int getSpacing() {
      return this.delegate.getSpacing();
   }

   @Override
   public TextureRegionDrawable getHighlightDrawable() {
      return this.delegate.getHighlightDrawable();
   }

   @Override
   public int getSize() {
      return this.delegate.getSize();
   }

   @Override
   public void setBackColor(Color color) {
      this.delegate.setBackColor(color);
   }

   /**
    * The index is passed unchanged, so valid ranges and out-of-range behaviour are those of the
    * delegate.
    */
   @Override
   public Effect.EffectFactory getStyleAt(int index) {
      return this.delegate.getStyleAt(index);
   }

   @Override
   public void setForeColor(Color color) {
      this.delegate.setForeColor(color);
   }

   @Override
   public boolean isLocked() {
      return this.delegate.isLocked();
   }

   @Override
   public TextureRegionDrawable getPressedDrawable() {
      return this.delegate.getPressedDrawable();
   }

   @Override
   public TextureRegionDrawable getEdgeDrawable() {
      return this.delegate.getEdgeDrawable();
   }

   /**
    * Returns this wrapper, not the delegate's result, so a chained caller keeps going through the
    * wrapper and still sees later delegate swaps. The delegate's own return value is discarded.
    */
   @Override
   public JunctionDelegate setRegionLookups(SegmentStyle[] styles) {
      this.delegate.setRegionLookups(styles);
      return this;
   }

   /**
    * Same chaining rule as setRegionLookups: the flags reach the current delegate and the wrapper
    * itself is returned.
    */
   @Override
   public JunctionDelegate withFlags(boolean first, boolean second, boolean third) {
      this.delegate.withFlags(first, second, third);
      return this;
   }

   @Override
   public boolean isSelectable() {
      return this.delegate.isSelectable();
   }

   @Override
   public boolean isMovable() {
      return this.delegate.isMovable();
   }

   /**
    * Replaces the target for all later calls. Earlier setDisabled, colour, tint, style or flag
    * calls remain on the old delegate and are not replayed on the new one.
    */
   public void setDelegate(Junction delegate) {
      this.delegate = delegate;
   }

   @Override
   public boolean isRemovable() {
      return this.delegate.isRemovable();
   }

   @Override
   public void setStyles(Effect.EffectFactory[] styles) {
      this.delegate.setStyles(styles);
   }

   @Override
   public int getWidth() {
      return this.delegate.getWidth();
   }

   @Override
   public boolean isOpen() {
      return this.delegate.isOpen();
   }

   @Override
   public boolean isLinked() {
      return this.delegate.isLinked();
   }

   @Override
   public TextureRegionDrawable getBackgroundDrawable() {
      return this.delegate.getBackgroundDrawable();
   }

   @Override
   public boolean isReversed() {
      return this.delegate.isReversed();
   }

   @Override
   public int getHeight() {
      return this.delegate.getHeight();
   }

   @Override
   public float getScale() {
      return this.delegate.getScale();
   }

   @Override
   public SegmentStyle getRegionLookup() {
      return this.delegate.getRegionLookup();
   }

   @Override
   public SegmentStyle getAltRegionLookup() {
      return this.delegate.getAltRegionLookup();
   }

   @Override
   public float getAlpha() {
      return this.delegate.getAlpha();
   }

   @Override
   public int getRow() {
      return this.delegate.getRow();
   }

   @Override
   public int getColumn() {
      return this.delegate.getColumn();
   }

   @Override
   public int getLayer() {
      return this.delegate.getLayer();
   }

   /**
    * Returns whatever array the delegate returns; this method makes no copy of it.
    */
   @Override
   public SegmentStyle[] getRegionLookups() {
      return this.delegate.getRegionLookups();
   }

   @Override
   public void setTint(Color color) {
      this.delegate.setTint(color);
   }

   @Override
   public boolean isActive() {
      return this.delegate.isActive();
   }

   @Override
   public TextureRegionDrawable getFocusDrawable() {
      return this.delegate.getFocusDrawable();
   }
}
