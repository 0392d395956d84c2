/*
 * Builds a graph of path elements for one vehicle type and answers route queries on it. build
 * stores the stops and segments, creates a graph with one vertex per stop plus vertex 0, and adds
 * an edge for each segment enabled for the type. rangeOf and its alias methods then walk the graph
 * from vertex 0 to a node's vertex and collect the traversed elements. build must run before any
 * query, since the queries read the graph and lists it sets.
 */
package app.graph;

import java.util.Iterator;
import java.util.List;

import app.collect2.Graph;
import app.traffic.spawn.Cancelable;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathSequence;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import norverix.ProgressTracker;

public class PathGraphBuilder {

    private List stops;
    private Graph index;

    private List routeStops;
    private List segments;
    private IndexedPairTable pairCache = new IndexedPairTable();
    private final VehicleSpawner.VehicleType config;

    public PathGraphBuilder(VehicleSpawner.VehicleType vtype) {
        this.config = vtype;
    }

    /**
     * Finish nodes map to vertex 0 and other stops to their list position plus one; a node not in
     * stops also lands on 0 because indexOf returns −1.
     */
    private int indexOfStop(PathNode node) {

        if(node.isFinishNode()) {
            return 0;
        }

        return stops.indexOf(node) + 1;
    }

    private PathSequence collectRange(final int startIndex, final int endIndex, int routeStop) {
        final Iterator it = index.pathIterator(startIndex, endIndex);

        // No iterator from the graph means no sequence, and callers get null.
        if(it == null) {
            return null;
        }

        final PathList list = new PathList(routeStop);

        while (it.hasNext()) {
            PathEdge next = (PathEdge) it.next();
            list.addNode(next.getSegment());
        }

        return list;
    }

    public PathEdge addSegment(PathElement segment) {

        int from = indexOfStop(segment.getFirstPoint());
        int to = indexOfStop(segment.getLastPoint());

        PathEdge edge = new PathEdge(segment, from, to);

        index.addEdge(edge);

        return edge;
    }

    public void build(List stops, List segments, List starts, List routeStops, Cancelable cancelable, ProgressTracker progressTracker) {

        // The pair table is refilled on each build, with every start and route-stop pairing
        // flagged true.
        pairCache.fillPairs(starts, routeStops, true); // Populate pairCache
        this.routeStops = routeStops;

        this.segments = segments;
        this.stops = stops;

        index = new Graph(stops.size() + 1);

        for(int i = 0; i < segments.size(); i++) {
            PathElement p = (PathElement) segments.get(i);

             if(p.isEnabledFor(config)) { // only add segments enabled for this vehicle type
                 addSegment((PathElement) segments.get(i));
             }

             // Cancellation is checked after every segment and leaves the graph holding only the
             // edges added so far.
             if(cancelable.isCancelled()) {
                 return;
             }

            progressTracker.advanceByRatio(i, segments.size());
        }
    }

    public List getStops() {
        return stops;
    }

    public PathSequence rangeOf(PathNode end) {
        // The route stop passed on is the node's position in routeStops, or −1 when it is absent.
        return collectRange(0, indexOfStop(end), routeStops.indexOf(end));
    }

    public List getSegments() {
        return segments;
    }

    /*
     * The names the simulation builder and the events use for the above.
     */
    public void findPaths(List stops, List segments, List starts, List routeStops, Cancelable cancelable, ProgressTracker progressTracker) {
        build(stops, segments, starts, routeStops, cancelable, progressTracker);
    }

    public List getNodes() {
        return stops;
    }

    public List getItems() {
        return segments;
    }

    public PathSequence get(PathNode end) {
        return rangeOf(end);
    }

    public PathSequence findPath(PathNode end) {
        return rangeOf(end);
    }

    public PathSequence findPathList(PathNode end) {
        return rangeOf(end);
    }
}
