/*
 * Path node that may carry a traffic-light prop. updateTrafficLight runs at the start of every
 * drawSide: it creates the prop when isLightControlled is true and drops it when false. The stored
 * variant and angle are applied to a new prop, and setSignalPlan and setLightAngle push them to an
 * existing one. drawBottom draws the light only while a prop exists, so it relies on an earlier
 * drawSide.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;

public class TrafficLightNode extends AbstractPathNode {

    private static final long serialVersionUID = -3125808498420975353L;
    private float lightAngle;
    private CurbRenderer.RoadStyle mTrafficLightVariant;
    private CurbRenderer mTrafficLightProp;

    /**
     * A new prop gets its style, queue preparation and geometry through setSignalPlan with the
     * stored variant.
     */
    private void updateTrafficLight() {
        if (!isLightControlled() && mTrafficLightProp != null) {
            mTrafficLightProp = null;
        } else if (isLightControlled() && mTrafficLightProp == null) {
            mTrafficLightProp = new CurbRenderer(this.mTrafficLightVariant);
            setSignalPlan(this.mTrafficLightVariant);
        }
    }

    public void setLightAngle(float angle) {
        lightAngle = angle;
        CurbRenderer curbRenderer = this.mTrafficLightProp;
        if (curbRenderer != null) {
            curbRenderer.updateGeometry(lightAngle, 10.0f);
        }
    }

    @Override
    public void setSignalPlan(CurbRenderer.RoadStyle lightVariant) {
        this.mTrafficLightVariant = lightVariant;
        CurbRenderer curbRenderer = this.mTrafficLightProp;
        if (curbRenderer != null) {
            curbRenderer.setStyle(lightVariant);
            // Order is style first, then prepare with the node queue, then geometry from the
            // stored angle.
            this.mTrafficLightProp.prepare(getNodeQueue());
            this.mTrafficLightProp.updateGeometry(lightAngle, 10.0f);
        }
    }

    @Override
    public void drawTop(DrawContext drawContext, PathElement element) {
        // The touch zone is drawn only in outlined mode with the setting switched on.
        if (drawContext.isOutlined() && GameSettings.getInstance().getShowLightTouchZone()) {
            getNodeQueue().drawTouchZone(x, y, drawContext);
        }
    }

    @Override
    public void drawBottom(DrawContext drawContext, PathElement element) {
        // Shadow tint from the draw context.
        drawContext.applyShadowColor();
        TextureRegion textureRegion = GameAssets.getInstance().shadowRegion;
        drawContext.getBatch().draw(textureRegion, this.x, this.y - 1.5f, 8.0f * drawContext.getEnvironment().getScale(), textureRegion.getRegionWidth());
        if (this.mTrafficLightProp != null) {
            getNodeQueue().drawLight(getX() + this.mTrafficLightProp.getExtentX(), getY() + this.mTrafficLightProp.getExtentY(), drawContext);
        }
    }

    @Override
    public void drawFront(DrawContext drawContext, PathElement element) {
        drawContext.resetBaseColor();
        // The prop is drawn on the pass matching its facing: behind the shadow strip when it does
        // not face forward, in front of it when it does.
        drawSide(drawContext, false);
        TextureRegion textureRegion = GameAssets.getInstance().shadowRegion;
        drawContext.getBatch().draw(textureRegion, this.x - (textureRegion.getRegionWidth() / 2.0f), this.y - 8.0f, textureRegion.getRegionWidth(), 8.5f);
        drawSide(drawContext, true);
    }

    @Override
    public CurbRenderer.RoadStyle getSignalPlan() {
        return this.mTrafficLightVariant;
    }

    @Override
    public void drawSide(DrawContext drawContext, boolean front) {
        updateTrafficLight();
        if (isLightControlled()) {
            // updateTrafficLight has just run, so the prop is non-null whenever isLightControlled
            // is true here.
            if (front == this.mTrafficLightProp.isFacingForward()) {
                this.mTrafficLightProp.draw(drawContext, this.x, this.y - 8.0f);
                drawContext.resetBaseColor();
            }
        }
    }

    public TrafficLightNode() {
        super(PathType.DUMMY_LIGHT_NODE);
    }
}
