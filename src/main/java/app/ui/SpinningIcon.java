/*
 * An actor that draws the spinner region and turns it continuously. Each act call adds elapsed
 * time times speed to the angle, starting from 45, and draw uses that angle.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SpinningIcon extends Actor {

    private final int speed;
    private float rotation;

    public SpinningIcon(float size, int speed) {
        this.setSize(size, size);
        this.speed = speed;
        this.rotation = 45.f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The angle is in degrees and is never wrapped. A speed of 180 with a delta of 0.5 adds 90
        // degrees.
        this.rotation += delta * this.speed;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {


        // The region is drawn at half the actor's width on each side.
        float size = this.getWidth() / 2.f;

        batch.setColor(Color.WHITE);
        batch.draw(GameAssets.getInstance().spinnerRegion,
                   this.getX(), this.getY(), size, size,
                   size, size, 1.f, 1.f,
                this.rotation);
    }
}
