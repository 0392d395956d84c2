/*
 * Contract for choosing a texture region from three boolean flags.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface RegionLookup {
   TextureRegion lookup(boolean first, boolean second, boolean third);
}
