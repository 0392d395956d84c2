/*
 * Extends TileDef with a Junction. The six state drawables (up, down, checked, over, selected,
 * pressed) and the removable flag come from that junction. All other tile data comes from the
 * arguments passed to the TileDef constructor.
 */
package app.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.trafficlight.Palette;

public class JunctionOverlay extends TileDef {
   /**
    * Source of the overridden drawables and the removable flag. It is stored without a check, so a
    * null junction makes those overrides throw.
    */
   private final Junction junction;

   public JunctionOverlay(
      Junction junction,
      Texture texture,
      int value1,
      int value2,
      int value3,
      int value4,
      int value5,
      int value6,
      int value7,
      int value8,
      int value9,
      int value10,
      Palette palette,
      boolean flag1,
      boolean flag2,
      boolean flag3,
      boolean flag4,
      boolean flag5,
      boolean flag6,
      boolean flag7,
      int value11,
      boolean flag8,
      int value12,
      boolean flag9,
      boolean flag10
   ) {
      // Every argument except the junction passes to TileDef in the same order, so its meaning is
      // set by that constructor.
      super(texture, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, palette, flag1, flag2, flag3, flag4, flag5, flag6, flag7, value11, flag8, value12, flag9, flag10);
      this.junction = junction;
   }

   @Override
   public TextureRegionDrawable getUpDrawable() {
      return this.junction.getUpDrawable();
   }

   @Override
   public TextureRegionDrawable getDownDrawable() {
      return this.junction.getDownDrawable();
   }

   @Override
   public TextureRegionDrawable getCheckedDrawable() {
      return this.junction.getCheckedDrawable();
   }

   @Override
   public TextureRegionDrawable getOverDrawable() {
      return this.junction.getOverDrawable();
   }

   @Override
   public TextureRegionDrawable getSelectedDrawable() {
      return this.junction.getSelectedDrawable();
   }

   @Override
   public TextureRegionDrawable getPressedDrawable() {
      return this.junction.getPressedDrawable();
   }

   /**
    * Removability follows the junction rather than TileDef's own answer.
    */
   @Override
   public boolean isRemovable() {
      return this.junction.isRemovable();
   }
}
