package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label with adaptive font size, shrinking text to fit given width
 */
public class FittingLabel extends Label {

    private final float baseScaleX;
    private final float baseScaleY;
    private float targetWidth;

    public FittingLabel(Label.LabelStyle style) {
        this("NA", style);
    }


    /**
     * Shrinks only the X scale until the preferred width fits targetWidth.
     */
    private void fitFontScale() {
        // Reset to the base scale
        setFontScale(baseScaleX, baseScaleY);
        // The base scale is restored before measuring, so getPrefWidth reports unshrunk text and
        // repeated fits don't compound.
        invalidate();
        // Shrink only if needed
        float ratio = targetWidth/getPrefWidth();
        // Above 1 the text already fits. At 0 or below (no target set), or not a number (0/0 for
        // an empty text), the base scale is kept. Target 100 and preferred 200 halve the X scale.
        if(ratio>1f || ratio<=0 || Float.isNaN(ratio))
            setFontScale(baseScaleX * 1f, baseScaleY);
        else
            setFontScale(baseScaleX * ratio, baseScaleY);
    }

    public void setTargetWidth(float width) {
        this.targetWidth = width;
        fitFontScale();
    }

    @Override
    public void setText(CharSequence newText) {
        super.setText(newText);
        fitFontScale();
    }

    public FittingLabel(CharSequence text, Label.LabelStyle style) {
        super(text, style);
        // Base scale of the font to take as "maximal"
        this.baseScaleX = style.font.getData().scaleX;
        this.baseScaleY = style.font.getData().scaleY;
    }
}
