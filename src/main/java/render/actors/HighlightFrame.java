/*
 * Draws a rotated highlight frame in four layers: back panel, two edge strips, then front panel,
 * so the strips sit between the panels. setup supplies position, size and an optional tint, and
 * setEdgeAngle gives the strips their own rotation. draw then renders everything in one call.
 */
package render.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.traffic.DrawContext;

public class HighlightFrame {

    /**
     * Scratch vectors shared by every instance, so their values only hold within a single draw
     * call.
     */
    private static final Vector2 scratchOffset = new Vector2();
    private static final Vector2 scratchHalf = new Vector2();

    /**
     * Stored by reference in setup, so moving the caller's vector moves the frame.
     */
    private Vector2 position;
    private float offset;
    private float width;
    private float height;
    private Color color;
    private float edgeAngle;

    public void draw(DrawContext ctx, float angle) {
        TextureRegion back;
        TextureRegion front;

        // A null colour selects the untinted regions. Otherwise the tint is applied before the
        // tinted regions are drawn.
        if (this.color != null) {
            ctx.setTintedColor(this.color);
            back = GameAssets.getInstance().tintedFrameBackRegion;
            front = GameAssets.getInstance().tintedFrameFrontRegion;
        } else {
            back = GameAssets.getInstance().frameBackRegion;
            front = GameAssets.getInstance().frameFrontRegion;
        }

        // The frame center is position plus offset along the rotated x axis; offset 5 at angle 90
        // shifts the center by (0, 5).
        Vector2 off = scratchOffset.set(offset, 0).rotate(angle);

        float halfW = (width + 4) / 2;
        float halfH = (height + 2) / 2;

        // The panels are 4 wider and 2 taller than the content. The origin at their half size
        // makes them rotate about the frame center, so width 20, height 10 at center (105, 50)
        // draws 24 by 12 from (93, 44).
        ctx.getBatch().draw(back,
                position.x + off.x - halfW,
                position.y + off.y - halfH,
                halfW, halfH,
                width + 4, height + 2,
                1, 1, angle);

        // Points from the center to 1 unit inside the top edge. The two strips sit at plus and
        // minus this vector, each 4 high and centered on it. They rotate by edgeAngle about their
        // own center, not by the frame angle.
        Vector2 half = scratchHalf.set(0, height / 2f - 1).rotate(angle);

        float crossHalfW = (width + 2) / 2;

        ctx.getBatch().draw(GameAssets.getInstance().frameEdgeRegion,
                position.x + off.x + half.x - crossHalfW,
                position.y + off.y + half.y - 2,
                crossHalfW, 2,
                width + 2, 4,
                1, 1, edgeAngle);

        ctx.getBatch().draw(GameAssets.getInstance().frameEdgeRegion,
                position.x + off.x - half.x - crossHalfW,
                position.y + off.y - half.y - 2,
                crossHalfW, 2,
                width + 2, 4,
                1, 1, edgeAngle);

        ctx.getBatch().draw(front,
                position.x + off.x - halfW,
                position.y + off.y - halfH,
                halfW, halfH,
                width + 4, height + 2,
                1, 1, angle);
    }

    public void setup(Vector2 position, float offset, int width, int height, Color c) {
        this.position = position;
        this.offset = offset;
        this.width = width;
        this.height = height;
        this.color = c;
    }

    public void setEdgeAngle(float value) {
        this.edgeAngle = value;
    }
}
