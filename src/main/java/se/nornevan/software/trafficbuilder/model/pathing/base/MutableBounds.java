/*
 * Concrete Bounds whose position and size can be set directly, from two corner points, or grown
 * point by point. includePoint and includeBounds only ever widen the box. Starting from the
 * default 10 by 10 box at the origin, that area therefore stays covered.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.math.Vector2;

public class MutableBounds extends Bounds {

    private float height;
    private float width;
    private float x;
    private float y;

    public MutableBounds() {
        this(0.0f, 0.0f, 10.0f, 10.0f);
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    /**
     * Grows the box to hold the square of half-size margin around the point, treating each axis
     * separately. On each axis only one side moves: the low side if the padded point falls below
     * it, otherwise the high side. For example, x 0 width 10 with point 15 and margin 2 gives maxX
     * 17, so the width becomes 17.
     */
    public void includePoint(float pointX, float pointY, float margin) {
        float minX = pointX - margin;
        float currentX = this.x;
        if (minX < currentX) {
            // Adding x minus minX keeps the right edge fixed: x 5 width 10 with minX 0 gives width
            // 15, and the right edge is still 15.
            this.width += currentX - pointX + margin;
            this.x = minX;
        } else {
            float maxX = pointX + margin;
            float currentWidth = this.width;
            if (maxX > currentX + currentWidth) {
                this.width = currentWidth + (maxX - (currentX + currentWidth));
            }
        }
        float minY = pointY - margin;
        float currentY = this.y;
        if (minY < currentY) {
            this.height += currentY - pointY + margin;
            this.y = minY;
            // Returns only to skip the high-side check, mirroring the else used for x.
            return;
        }
        float maxY = pointY + margin;
        float currentHeight = this.height;
        if (maxY > currentY + currentHeight) {
            this.height = currentHeight + (maxY - (currentY + currentHeight));
        }
    }

    public void includeBounds(Bounds bounds) {
        // Zero margin, so exactly the low corner and then the high corner are taken in.
        includePoint(bounds.getX(), bounds.getY(), 0.0f);
        includePoint(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight(), 0.0f);
    }

    public void setBounds(float x, float y, float width, float height) {
        setPosition(x, y);
        setSize(width, height);
    }

    /**
     * Orders each axis so the width and height come out non-negative whichever point is given
     * first.
     */
    public void setFromPoints(Vector2 first, Vector2 second) {
        float firstX = first.x;
        float secondX = second.x;
        if (firstX < secondX) {
            this.x = firstX;
            this.width = secondX - firstX;
        } else {
            this.x = secondX;
            this.width = firstX - secondX;
        }
        float firstY = first.y;
        float secondY = second.y;
        if (firstY < secondY) {
            this.y = firstY;
            this.height = secondY - firstY;
        } else {
            this.y = secondY;
            this.height = firstY - secondY;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setCorners(float startX, float startY, float endX, float endY) {
        float minX = Math.min(startX, endX);
        float minY = Math.min(startY, endY);
        setBounds(minX, minY, Math.max(startX, endX) - minX, Math.max(startY, endY) - minY);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public MutableBounds(float x, float y, float width, float height) {
        setBounds(x, y, width, height);
    }
}
