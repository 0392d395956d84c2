/*
 * Lets the user pick an end node for a chain of path nodes, stored as the profile of the
 * RouteConfig chosen in the flow panel, and draws the link as overlay lines. Entry collects the
 * nodes on both sides of the payload node, highlights them and passes the chain's last point to
 * the flow panel. A tap on a node with no outgoing links and the same class as the start node
 * toggles that chain's end as the profile. Overlay and highlights are rebuilt after each flow
 * change, toggle, pan and zoom.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.roads.util.EndNodeWalker;
import app.roads.util.NodeWalker;
import app.roads.util.RoadUtils;
import app.roads.util.StartNodeWalker;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.traffic.TrafficModel;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.model.extra.PathOverlay;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RouteConfig;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.FlowEditorPanel;

public class PathDrawState extends IngameInputHandler {

    private FlowEditorPanel propertyView;
    private PathNode startNode;
    private PathNode endNode;
    /**
     * Set only by the flow panel's selection callback; canTap and redrawPath read its profile.
     */
    private RouteConfig pathEnd;
    private final NodeWalker forwardSearch = new EndNodeWalker();
    private final NodeWalker backwardSearch = new StartNodeWalker();
    /**
     * Nodes in walk order: first those of the first walk, then the start node, then those of the
     * second walk.
     */
    private final List pathNodes = new ArrayList();
    private final PathOverlay pathRenderer;

    private final FlowEditorPanel.FlowListener propertyListener = new FlowEditorPanel.FlowListener() {
        @Override
        public void onFlowSelected(RouteConfig pathEnd) {
            PathDrawState.this.pathEnd = pathEnd;
            PathDrawState.this.redrawPath();
        }

        @Override
        public void onCustomToggled() {
            PathDrawState.this.redrawPath();
        }
    };

    public PathDrawState(AbstractMapView view, TrafficModel owner) {
        super(view, owner);
        pathRenderer = new PathOverlay(view.getProjection());
    }

    @Override
    public void onEnter(Object payload) {
        if (propertyView == null) {
            propertyView = (FlowEditorPanel) view.panel().obtain(FlowEditorPanel.class);
        }
        owner.getOverlays().add(pathRenderer);
        propertyView.setListener(propertyListener);
        view.panel().show(propertyView);

        // The route drawn
        pathNodes.clear();
        // A payload that is not a PathNode leaves startNode null, and update then leaves the
        // state.
        if (payload instanceof PathNode) {
            startNode = (PathNode) payload;

            // Collect and highlight the nodes on both sides of the start node
            List points = pathNodes;
            // The walk runs once with direction flag true and once with false, so nodes on both
            // sides are collected; each walk ends when next returns null.
            forwardSearch.start(startNode, true, true);
            while (true) {
                PathNode node = forwardSearch.next();
                if (node != null) {
                    points.add(node);
                    owner.highlight(node);
                } else break;
            }
            pathNodes.add(startNode);
            forwardSearch.start(startNode, false, true);
            while (true) {
                PathNode node = forwardSearch.next();
                if (node != null) {
                    points.add(node);
                    owner.highlight(node);
                } else break;
            }

            // redrawPath later checks endNode for a custom list before drawing any lines.
            endNode = RoadUtils.findLastPoint(startNode);
            propertyView.setRoute(endNode);
        } else {
            startNode = null;
        }
    }

    @Override
    public void onLeave() {
        propertyView.setListener(null);
        view.panel().hide(propertyView);
        pathRenderer.clear();
        owner.getOverlays().remove(pathRenderer);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // The check runs every frame, so a bad entry payload exits on the first update.
        if (startNode == null) openFlag(null, null, false);
    }

    @Override
    public boolean canTap(float x, float y) {
        float tx = view.getProjection().toLocalXFlipped(x, y);
        float ty = view.getProjection().toLocalYFlipped(x, y);
        PathNode node = (PathNode) findNearestObject(tx, ty, owner.getNodes(), 50, view.getMap().getRenderState());

        // Only nodes with no outgoing links and of the same concrete class as the start node can
        // be chosen.
        if (node != null && node.countOutgoing() == 0 && node.getClass() == startNode.getClass()) {
            // Resolve the tapped node to the end of its chain
            backwardSearch.start(node, false, true);
            // Keeps the last non-null node of the walk; if the walk yields nothing, the tapped
            // node itself is kept.
            while (true) {
                PathNode n = backwardSearch.next();
                if (n != null) {
                    node = n;
                } else {
                    break;
                }
            }

            // Resolve the current profile node the same way
            PathNode prev = pathEnd.getProfile();
            // The current profile is resolved the same way, so two nodes whose walks end at the
            // same node count as one choice, and the second tap clears it.
            backwardSearch.start(pathEnd.getProfile(), false, true);
            while (true) {
                PathNode n = backwardSearch.next();
                if (n != null) {
                    prev = n;
                } else {
                    break;
                }
            }

            // If they are equal, deselect the node
            if (prev == node) {
                pathEnd.setProfile(null);
            } else {
                pathEnd.setProfile(node);
            }
            redrawPath();

            return true;
        } else if (!super.canTap(x, y)) {
            openFlag(null, null, false);
            return true;
        }
        return false;
    }

    /**
     * Starts from an empty overlay and no highlights, so each call redraws everything from
     * pathNodes and the current profile.
     */
    private void redrawPath() {
        pathRenderer.clear();
        owner.clearHighlights();

        // Add all added nodes
        for (int i = 0; i < pathNodes.size(); i++) {
            owner.highlight((MapEntity) pathNodes.get(i));
        }

        if (pathEnd.getProfile() != null && endNode.hasCustomList()) {
            // Add the lines from all nodes to the endpoint node via the common node
            List points = pathNodes;
            // Lines meet at the midpoint between the middle entry of pathNodes and the profile;
            // with two nodes walked on each side, size is 5 and index 2 is the start node.
            Vector2 midd = GeometryUtils.midpoint((Vector2) points.get(points.size() / 2), pathEnd.getProfile());
            for (int i = 0; i < pathNodes.size(); i++) {
                pathRenderer.addSegment((Vector2) pathNodes.get(i), midd);
            }

            owner.highlight(pathEnd.getProfile());
            pathRenderer.addSegment(pathEnd.getProfile(), midd);
            // Every node on both sides of the profile is highlighted and joined to the same
            // midpoint.
            backwardSearch.start(pathEnd.getProfile(), true, true);
            while (true) {
                PathNode node = backwardSearch.next();
                if (node != null) {
                    owner.highlight(node);

                    pathRenderer.addSegment(node, midd);
                } else break;
            }
            backwardSearch.start(pathEnd.getProfile(), false, true);
            while (true) {
                PathNode node = backwardSearch.next();
                if (node != null) {
                    owner.highlight(node);

                    pathRenderer.addSegment(node, midd);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected void panView(float screenX, float screenY, float dx, float dy) {
        // The overlay is rebuilt after each pan, as zoomByRatio does after each zoom.
        super.panView(screenX, screenY, dx, dy);
        redrawPath();
    }

    @Override
    public boolean zoomByRatio(float z, float fingers) {
        boolean out = super.zoomByRatio(z, fingers);
        redrawPath();
        return out;
    }

}
