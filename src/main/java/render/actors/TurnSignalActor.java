/*
 * Draws a turn indicator made of segments, each a track strip plus a head. The segments extend
 * over 0.4 seconds after start and retract over the same time after stop. start picks the front or
 * back side and the sign of every size, update turns elapsed time into progress, and drawFront and
 * drawBack scale each segment by progress in two layers. Each draw call rotates about the actor's
 * position, or 3 units below it for the back layer.
 */
package render.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.traffic.DrawContext;

public class TurnSignalActor extends Actor {

    // Duration of the extend/retract animation in seconds
    private static final float animationTime = 0.4f;

    /**
     * Integer half of the block width plus 0.1; blockWidth 25 gives 12.1, and start then places
     * the strips at plus or minus 9.1.
     */
    private final float halfSize;

    /**
     * Segments are only ever appended; reset leaves them in place.
     */
    private final List segments = new ArrayList(); //of Segment.

    private float progress = 0;
    private final TextureRegion arrowRegion;
    private final TextureRegion bodyRegion;
    private boolean active;
    private float elapsed;
    private float baseY;
    private int direction;
    private int arrowHeight;
    private int arrowWidth;
    private boolean animating;

    public TurnSignalActor(int blockWidth) {
        this(blockWidth,
                GameAssets.getInstance().turnArrowRegion,
                GameAssets.getInstance().turnBarRegion);
    }

    public TurnSignalActor(int blockWidth, TextureRegion arrowType, TextureRegion bar) {

        this.halfSize = blockWidth / 2 + 0.1f;

        this.arrowRegion = arrowType;
        this.bodyRegion = bar;
    }

    public void addSegment(int start, int distance, boolean forward) {
        segments.add(new Segment(start, distance, forward));
    }

    public void drawFront(DrawContext ctx) {

        // Drawing continues while retracting after stop, until update clears animating.
        if(active || animating) {

            ctx.setTintedColor(this.getColor());

            for(int i = 0; i < segments.size(); i++) {

                final Segment sg = (Segment) segments.get(i);

                // Signed, progress-scaled length that is negative for forward segments. Progress
                // 0.5 on a forward segment of length 20 gives -10, which becomes the strip width
                // and shifts the head.
                final float start = (Segment.isForward(sg) ? -progress : progress) * Segment.getLength(sg);
                final int end = -Segment.getEnd(sg);

                // Draw x plus origin x is getX() plus the start field minus the start field, so
                // the pivot lands exactly on getX(), getY(); the head call cancels its offsets the
                // same way.
                ctx.getBatch().draw(GameAssets.getInstance().trackRegion,
                        getX() + Segment.getEnd(sg), getY() + baseY, end, -baseY,
                        start, this.arrowHeight,
                        1, 1, getRotation());

                ctx.getBatch().draw(this.bodyRegion,
                        getX() + Segment.getStart(sg) + start, getY() + baseY - direction,
                        -Segment.getStart(sg) - start, -baseY + direction,
                        Segment.getTip(sg), this.arrowWidth,
                        1, 1, getRotation());
            }
        }
    }

    public void drawBack(DrawContext ctx) {

        if(active || animating) {

            ctx.setTintedColor(this.getColor());

            for(int i = 0; i < segments.size(); i++) {

                final Segment sg = (Segment) segments.get(i);

                final float offset = (Segment.isForward(sg) ? -progress : progress) * Segment.getLength(sg);
                final int end = -Segment.getEnd(sg);


                // The back layer is drawn 3 units lower and its origin only cancels baseY, so it
                // pivots 3 units below the actor's position.
                ctx.getBatch().draw(GameAssets.getInstance().trackRegion,
                        getX() +  Segment.getEnd(sg), getY() + baseY - 3,
                        end, -baseY,
                        offset, this.arrowHeight,
                        1, 1, getRotation());

                ctx.getBatch().draw(this.arrowRegion,
                        getX() + Segment.getStart(sg) + offset, getY() + baseY - 3,
                        -Segment.getStart(sg) - offset, -baseY,
                        Segment.getTip(sg), this.arrowHeight,
                        1, 1, getRotation());
            }
        }
    }

    public void start(boolean front) {
        active = true;
        elapsed = 0;
        animating = true;
        // Front draws on the positive side of the block and back on the negative side; every
        // height and the head shift take the matching sign.
        baseY = front ? halfSize - 3 : -halfSize + 3;
        direction = front ? 1 : -1;
        arrowHeight = front ? 3 : -3;
        arrowWidth = front ? 5 : -5;
    }

    public void stop() {
        active = false;
        elapsed = 0;
        // elapsed restarts at 0, so after stop update sets progress to 1 minus elapsed over 0.4.
        // After 0.1 seconds that is 0.75, whatever the extension had reached.
        animating = true;
    }

    public void update(float delta) {
        if (animating) {
            elapsed += delta;
            // Clamping to animationTime makes the last step land on exactly 1 or 0 before
            // animating ends.
            if (elapsed >= animationTime) {
                elapsed = animationTime;
                animating = false;
            }
            if(active) {
                progress = elapsed / animationTime;
            } else {
                progress = 1.0f - elapsed / animationTime;
            }
        }
    }

    public void reset() {
        active = false;
        animating = false;
        elapsed = 0;
        progress = 0;
    }

    /**
     * Precomputes, for each segment, the neighbouring cell (start plus or minus 1) and the head
     * width, which points against the direction and is 2 more than the lane distance. Start 10,
     * distance 20 and forward give end 11 and tip -22.
     */
    private class Segment {

        private final int start;
        private final int length;
        private final boolean forward;
        private final int end;
        private final int tip;

        Segment(int start, int laneDistance, boolean turnRight) {
            this.start = start;
            this.length = laneDistance;
            this.forward = turnRight;
            this.end = start + (turnRight ? 1 : -1);
            this.tip = turnRight ? -laneDistance - 2 : laneDistance + 2;
        }

        /**
         * The names are crossed with the fields: getStart returns end and getEnd returns start,
         * and the draw methods use them that way.
         */
        static int getStart(Segment value) {
            return value.end;
        }

        static int getTip(Segment value) {
            return value.tip;
        }

        static boolean isForward(Segment value) {
            return value.forward;
        }

        static int getEnd(Segment value) {
            return value.start;
        }

        static int getLength(Segment value) {
            return value.length;
        }
    }
}
