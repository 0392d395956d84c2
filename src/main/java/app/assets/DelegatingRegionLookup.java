/*
 * Forwards region lookups to a replaceable inner lookup and returns null while none is set.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DelegatingRegionLookup implements RegionLookup {
   private RegionLookup lookup;

   @Override
   public TextureRegion lookup(boolean first, boolean second, boolean third) {
      return this.lookup != null ? this.lookup.lookup(first, second, third) : null;
   }

   /**
    * Accepts null, which makes later lookups return null.
    */
   public void setLookup(RegionLookup lookup) {
      this.lookup = lookup;
   }
}
