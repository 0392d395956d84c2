/*
 * Contract for a raw list of screen regions; the layouts in this package fill it with Rectangles.
 */
package app.ingame.layout;

import java.util.List;

public interface BoundsProvider {

    List getBounds();
}
