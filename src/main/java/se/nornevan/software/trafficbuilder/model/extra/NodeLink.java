/*
 * Links an element to one path node by id. write stores the id under "p", or -1 when there is no
 * node. Loading is two steps: readNodeId, then resolve against storage, which also installs the
 * renderer as the node's handler. clear removes that handler again. setNode only stores the node
 * and does not hook it up.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.math.Vector2;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class NodeLink {

    private PathElement node;
    private int nodeId;
    private final ElementLayerRenderer listener;

    public PathElement getNode() {
        return node;
    }

    public void write(TypedMap map){
        map.putLogged("p", node == null ? -1 : node.getId());
    }

    public boolean matchesLane(int lane) {

        boolean match = true;

        // With no node every lane matches; otherwise the priority must be 2×lane or one off, e.g.
        // lane 3 accepts 5, 6 and 7.
        if( node != null ){
            int step= node.getPriority();

            int a = lane * 2;
            if( step != a && step != a + 1 && step != a - 1 ){
                match = false;
            }
        }

        return match;
    }

    /**
     * Get canonical position in the middle of a node.
     */
    public void getAnchor(Vector2 anchor){
        if(node != null ) {
            // Picks the middle point by integer division, e.g. five points give index 2; with no
            // node the anchor is left unchanged.
            Vector2 point = node.getPoint((node.getPointCount() / 2));
            anchor.set(point.x, point.y);
        }
    }

    public void clear(){
        if(node != null ) {
            node.setHandler(null);                  // remove from the node
        }
    }
    public void readNodeId(TypedMap map){
        this.nodeId = map.getIntOr("p", -1);
    }

    public void resolve(StrictMap storage){
        this.node = (PathElement) storage.getIfInstance(nodeId, PathElement.class);
        if(this.node != null ){
            this.node.setHandler(listener);                       // hook up
        }
    }

    public void setNode(PathElement node) {
        this.node = node;
    }

    public NodeLink(ElementLayerRenderer listener) {
        this.listener = listener;
    }


}
