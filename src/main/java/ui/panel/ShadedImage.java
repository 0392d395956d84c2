/*
 * Image drawn with its own ShaderProgram; afterwards the batch shader is set back to null, so the
 * actors that follow use the batch's default shader.
 */
package ui.panel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ShadedImage extends Image {

    private ShaderProgram shader;

    public ShadedImage(TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setShader(this.shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }
}
