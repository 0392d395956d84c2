/*
 * Declares a linkable lane node with a lane index, a next node and a connection list, plus a
 * LaneLink joining two nodes with vertex buffers.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import java.util.List;

import app.ingame.MeshDrawer;
import app.trafficlight.Linkable;

public interface LaneNode extends Linkable {

    int getLaneIndex();

    void clearLinks();

    void setNext(LaneNode laneNode);

    List getConnections();

    public class LaneLink {
        public int index;
        public LaneNode prev;
        public LaneNode next;
        public float[] startPoint = MeshDrawer.newBatchBuffer();
        public float[] endPoint;

        /**
         * Returns next when given prev; any other node, next included, yields prev.
         */
        public LaneNode getOther(LaneNode laneNode) {
            return (laneNode == prev ? next : prev);
        }


        /**
         * endPoint stays null unless hasEndPoint is true; startPoint is always allocated.
         */
        public LaneLink(boolean hasEndPoint) {
            if (hasEndPoint) {
                endPoint = MeshDrawer.newBatchBuffer();
            }
        }
    }
}
