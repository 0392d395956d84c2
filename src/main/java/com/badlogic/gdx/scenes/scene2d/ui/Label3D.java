package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

/**
 * A label that lies on the ground: it is drawn turned by its rotation about its origin. A standing
 * label stays upright and ignores the rotation.
 */
public class Label3D extends Label {

    private final Matrix4 oldTransform = new Matrix4();
    private final Matrix4 transform = new Matrix4();
    private boolean standing;

    public Label3D(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void setStanding(boolean standing) {
        this.standing = standing;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (standing || getRotation() == 0) {
            super.draw(batch, parentAlpha);
            return;
        }
        float ox = getX() + getOriginX();
        float oy = getY() + getOriginY();
        oldTransform.set(batch.getTransformMatrix());
        transform.set(oldTransform).translate(ox, oy, 0).rotate(0, 0, 1, getRotation()).translate(-ox, -oy, 0);
        batch.setTransformMatrix(transform);
        super.draw(batch, parentAlpha);
        batch.setTransformMatrix(oldTransform);
    }
}
