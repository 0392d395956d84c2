/*
 * Drawing callbacks that a path node delegates to, split into underlay, overlay, selection and
 * label passes. Each pass gets the batch, a scale and the shared draw context. NodeLink installs
 * an implementation as its node's handler.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.Batch;
import app.traffic.DrawContext;
import app.trafficlight.MapEntity;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * Renderer hooked up to a path node.
 */
public interface ElementLayerRenderer {


    public void reset2();

    public void drawUnderlay(Batch batch, float scale, DrawContext context);


    public void drawOverlay(Batch batch, float scale, DrawContext context);

    public void drawSelection(Batch batch, float scale, DrawContext context);

    public void drawLabel(Batch batch, float scale, DrawContext context);

    public void highlightNode(PathElement node);

    /**
     * Implemented by the TrafficElement that renders the layer.
     */
    public MapEntity[] getEditorPoints();
}
