/*
 * Wraps a path element as a graph edge between two vertex indices, with a cost fixed at
 * construction.
 */
package app.graph;

import app.collect2.Edge;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * Edge Linking two points
 */
public class PathEdge extends Edge {

    private final PathElement element;
    private final int from;
    private final int to;
    private final int length;

    public PathEdge(PathElement element, int from, int to) {

        this.element = element;
        this.from = from;
        this.to = to;

        // Cost is the truncated length plus 400 if the element is selected at construction time:
        // length 123.7, selected, gives 523.
        length = ((int)element.getLength()) + (element.isSelected() ? 400 : 0);
    }

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    public int getTo() {
        return to;
    }

    @Override
    public int getCost() {
        return length;
    }

    public PathElement getSegment() {
        return element;
    }
}
