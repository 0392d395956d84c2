/*
 * Maps three boolean flags to one of seven texture regions held in a fixed array, reading the
 * flags as the bits of an array index.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ArrayRegionLookup implements RegionLookup {
   private final TextureRegion[] regions;

   public ArrayRegionLookup(
      TextureRegion region1,
      TextureRegion region2,
      TextureRegion region3,
      TextureRegion region4,
      TextureRegion region5,
      TextureRegion region6,
      TextureRegion region7
   ) {
      // region1 through region7 land at indices 1 through 7, which match the bit sums built in
      // lookup.
      this.regions = new TextureRegion[]{null, region1, region2, region3, region4, region5, region6, region7};
   }

   @Override
   public TextureRegion lookup(boolean first, boolean second, boolean third) {
      // The three flags form a 3-bit index; index 0 (all flags false) has no region.
      int high = (first ? 1 : 0) << 2;
      int middle = (second ? 1 : 0) << 1;
      int low = (third ? 1 : 0) << 0;
      // For example, first=true, second=false, third=true gives 4 + 0 + 1 = 5 and returns region5.
      return this.regions[high + middle + low];
   }
}
