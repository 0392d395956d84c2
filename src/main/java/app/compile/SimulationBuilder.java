/*
 * Turns the edited road network into a runnable traffic simulation, and can take it back down to
 * editing state. startCompile, startRecompile and startPreview each clear the cancelled flag and
 * stop the simulation, then run compile, recompile or prepare. compile runs a fixed chain of
 * stages: colours and emergency skins, intersections and light groups, simulated copies of
 * segments, textures, chunk counts shared by side-by-side lanes, dividing, lane changes, pairwise
 * intersections, speed limits, reachability, path finding and activation. The list fields carry
 * results from one stage to the next, and laneNodes stays filled after compile so recompile can
 * detach it. The cancelled flag is polled throughout; a cancelled run just returns and leaves the
 * model partly built.
 */
package app.compile;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.traffic.spawn.Cancelable;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;
import app.trafficlight.TrafficLightPoint;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import norverix.ProgressTracker;

import java.util.ArrayList;
import java.util.List;

public class SimulationBuilder {
   protected final TrafficModel model;

   protected final AbstractMapView view;
   /**
    * Holds nodes whose resolveSegment is the lane element that owns them; compile fills it in its
    * last lane pass, then hands it to extras and both path finders.
    */
   private final List<PathNode> endNodes = new ArrayList();
   /**
    * Holds one entry per editor segment, plus an opposite copy in front of it for two-way segments
    * that need simulated copies.
    */
   private final List<PathElement> simNodes = new ArrayList();
   /**
    * Holds simNodes in order, plus whatever RoadUtils.divide appends for each element it splits.
    */
   private final List<PathElement> dividedNodes = new ArrayList();
   /**
    * Holds dividedNodes followed by all lane changes; it is kept after compile so recompile can
    * unlink these elements from the editor nodes.
    */
   private final List<PathElement> laneNodes = new ArrayList();
   /**
    * Holds signalized nodes from model.getVehicles(); rebuildIntersections turns each one into a
    * TrafficLightPoint.
    */
   private final List<PathNode> signalLanes = new ArrayList();
   /**
    * Holds every TrafficLightExtra among the extras, gathered for group-id propagation and for
    * building light controllers.
    */
   private final List<TrafficLightExtra> signalExtras = new ArrayList();
   private final ProgressTracker progress = new ProgressTracker();
   /**
    * Set by cancel() and cleared by each start method; every long loop checks it and returns
    * early.
    */
   private boolean cancelled;
   /**
    * Exposes the flag to the path finders, so they can stop as well.
    */
   public Cancelable cancellation = new Cancelable() {
      @Override
      public boolean isCancelled() {
         return SimulationBuilder.this.cancelled;
      }
   };

   public SimulationBuilder(AbstractMapView view, TrafficModel model) {
      this.model = model;
      this.view = view;
   }

   /**
    * Starts markReachable from every element whose start node is signalized or a start point;
    * marking only sets flags, so callers clear them first. It returns true in every case, which
    * lets compile place it last in an || condition.
    */
   private static boolean flagNodes(List<PathElement> paths) {
      for (int i = 0; i < paths.size(); i++) {
         PathElement start = (PathElement) paths.get(i);
         if (start.getStartNode().isSignalized() || start.getStartNode().isStartPoint()) {
            markReachable(start);
         }
      }

      return true;
   }

   /**
    * Runs the whole build. Each stage reads the lists that the one before it filled, so the order
    * matters: chunk counts need simNodes, dividing needs chunk counts, and intersections need the
    * divided and lane-change elements. Stage timings go to standard output.
    */
   private void compile() {
      // 16 equals the nextStage calls along a full run: one in rebuildIntersections and fifteen in
      // this method.
      this.progress.begin(16);
      if (this.cancelled) {
         return;
      }

      long start = System.currentTimeMillis();
      GameAssets.get().setTheme(this.model.getViewport().getTheme());
      // Each viewport id list is resolved against the default palette and written into its
      // palette's colour list, replacing what was there.
      ColorEntry[] options = TrafficSettings.DEFAULT_PALETTE;
      this.collectColors(this.model.getViewport().getBusCounts(), options, Palette.PRIMARY.getColors());
      this.collectColors(this.model.getViewport().getTramCounts(), options, Palette.SECONDARY.getColors());
      this.collectColors(this.model.getViewport().getTrainCounts(), options, Palette.TERTIARY.getColors());
      this.collectColors(this.model.getViewport().getTruckCounts(), options, Palette.QUATERNARY.getColors());
      System.out.println("Colors: " + (System.currentTimeMillis() - start));
      VehicleSpawner.VehicleType.AMBULANCE.clearPool();
      switch (this.model.getViewport().getAmbulanceStyle()) {
         case 1:
            GameAssets.get().ambulance.setSkin(GameAssets.get().ambulanceSkin1);
            break;
         case 2:
            GameAssets.get().ambulance.setSkin(GameAssets.get().ambulanceSkin2);
            break;
         case 3:
            GameAssets.get().ambulance.setSkin(GameAssets.get().ambulanceSkin3);
            break;
         default:
            // Style values 1 to 3 choose their own ambulance skin; any other value takes the
            // default.
            GameAssets.get().ambulance.setSkin(GameAssets.get().ambulanceSkinDefault);
      }

      VehicleSpawner.VehicleType.POLICE.clearPool();
      switch (this.model.getViewport().getPoliceStyle()) {
         case 1:
            GameAssets.get().police.setSkin(GameAssets.get().policeSkin1);
            break;
         case 2:
            GameAssets.get().police.setSkin(GameAssets.get().policeSkin2);
            break;
         case 3:
            GameAssets.get().police.setSkin(GameAssets.get().policeSkin3);
            break;
         case 4:
            GameAssets.get().police.setSkin(GameAssets.get().policeSkin4);
            break;
         default:
            GameAssets.get().police.setSkin(GameAssets.get().policeSkinDefault);
      }

      VehicleSpawner.VehicleType.FIRE_ENGINE.clearPool();
      // Styles 0, 2 and 3 choose their own skins; any other value takes the default skin.
      switch (this.model.getViewport().getFireEngineStyle()) {
         case 0:
            GameAssets.get().fireEngine.setSkin(GameAssets.get().fireEngineSkin0);
            break;
         case 2:
            GameAssets.get().fireEngine.setSkin(GameAssets.get().fireEngineSkin2);
            break;
         case 3:
            GameAssets.get().fireEngine.setSkin(GameAssets.get().fireEngineSkin3);
            break;
         default:
            GameAssets.get().fireEngine.setSkin(GameAssets.get().fireEngineSkinDefault);
      }

      start = System.currentTimeMillis();
      this.rebuildIntersections();
      System.out.println("Soft decompile: " + (System.currentTimeMillis() - start));
      // Roads and junctions are refilled from the simulation nodes below. Idle items are read back
      // later as crossings (pathing.RoadSegment).
      this.model.getRoads().clear();
      this.model.getJunctions().clear();
      this.model.getIdleItems().clear();
      // This static flag is set true here and in prepare, and false in recompile.
      TrafficModel.debug = true;
      start = System.currentTimeMillis();

      // Extras stop playing during the build; recompile sets them playing again.
      for (int i = 0; i < this.model.getExtras().size(); i++) {
         if (this.cancelled) {
            return;
         }

         ((TrafficElement) this.model.getExtras().get(i)).setPlaying(false);
      }

      System.out.println("Reset effects: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();
      this.simNodes.clear();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         if (this.cancelled) {
            return;
         }

         // Reports position i of size within the current stage.
         this.progress.update(i, this.model.getSegments().size());
         PathElement segment = (PathElement) this.model.getSegments().get(i);
         // A segment needs simulated copies when its model's actual type is not the model itself.
         // If it is two-way, an opposite copy goes in first, and the segment is then replaced by a
         // simulated copy. So a two-way segment gives two entries and a one-way segment gives one;
         // other segments are used as they are.
         if (segment.getModel().getActualType() != segment.getModel()) {
            if (!segment.getModel().isOneWay()) {
               PathElement opposite = RoadUtils.createOpposite(segment);
               this.simNodes.add(opposite);
            }

            segment = RoadUtils.createSimulated(segment);
         }

         this.simNodes.add(segment);
      }

      this.progress.nextStage();
      System.out.println("Build simulation segments: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      for (int i = 0; i < this.simNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathElement element = (PathElement) this.simNodes.get(i);
         // Start and end flags are read on the original node, because simulated copies point back
         // to the editor node that carries them.
         if (element.getStartNode().getOriginalOrSelf().isStartPoint()) {
            this.model.getRoads().add(element.getStartNode());
         }

         if (element.getStartNode().getOriginalOrSelf().isEndPoint()) {
            this.model.getJunctions().add(element.getStartNode());
         }

         if (element.getEndNode().getOriginalOrSelf().isStartPoint()) {
            this.model.getRoads().add(element.getEndNode());
         }

         if (element.getEndNode().getOriginalOrSelf().isEndPoint()) {
            this.model.getJunctions().add(element.getEndNode());
         }
      }

      System.out.println("End nodes: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         PathElement segment = (PathElement) this.model.getSegments().get(i);
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.model.getSegments().size());
         // Only base RoadSegments carry a texture to validate; other element types are skipped.
         if (segment instanceof RoadSegment) {
            ((RoadSegment) segment).validateTexture();
         }
      }

      this.progress.nextStage();

      for (int i = 0; i < this.model.getRoads().size(); i++) {
         // Each road node is resolved to its original. Every connection target is then walked by
         // validateNode, which returns false only on cancellation.
         PathNode node = ((PathNode) this.model.getRoads().get(i)).getOriginalOrSelf();
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.model.getRoads().size());
         for (int j = 0; j < node.getConnectionCount(); j++) {
            if (!this.validateNode(node.getConnection(j).getTarget().resolveSegment())) {
               return;
            }
         }
      }

      this.progress.nextStage();
      int minLayer = 0;
      int maxLayer = 0;

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         PathElement segment = (PathElement) this.model.getSegments().get(i);
         if (this.cancelled) {
            return;
         }

         // Any RoadSegment that the walk above did not reach is marked invalid here.
         if (segment instanceof RoadSegment && !((RoadSegment) segment).isTextureValid()) {
            segment.setTextureValid(false);
         }

         // A layer is priority / 2 in integer division, and both bounds start at 0, so the range
         // always holds 0. Priorities 5 and -3 give layers 2 and -1, so the range is -1 to 2.
         minLayer = Math.min(minLayer, segment.getPriority() / 2);
         maxLayer = Math.max(maxLayer, segment.getPriority() / 2);
      }

      System.out.println("Validate texture: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      for (int i = 0; i < this.simNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathElement seg = ((PathElement) this.simNodes.get(i)).getSource();
         int nLanes = ((PathElement) this.simNodes.get(i)).getLaneCount();
         // The cast applies to the length before dividing, so this is integer division. Length
         // 25.0 with 3 lanes is over 6.0, giving 25 / 3 = 8 chunks. Length 5.0 with 3 lanes is at
         // most 6.0, giving 1 chunk. So does a lane count of 0.
         seg.setChunkCount(nLanes > 0 && !(seg.getLength() <= nLanes * 2.0F) ? (int) seg.getLength() / nLanes : 1);
      }

      System.out.println("Calc chunks: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      for (int i = 0; i < this.simNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathElement simNode = (PathElement) this.simNodes.get(i);
         PathElement source = simNode.getSource();
         int chunks = source.getChunkCount();

         // Walk the mutually linked neighbours on both sides and take the smallest chunk count
         PathElement current = source;
         // A step is taken only when the neighbour has the same model and links back to this
         // element. The check against source stops the walk if the neighbours loop round in a
         // ring.
         do {
            chunks = Math.min(current.getChunkCount(), chunks);
            PathElement next = RoadUtils.getLeftNeighbour(current);
            if (next != null && next.getModel() == source.getModel() && RoadUtils.getRightNeighbour(next) == current) {
               current = next;
            } else {
               current = null;
            }
         } while (current != null && current != source);

         current = source;
         do {
            chunks = Math.min(current.getChunkCount(), chunks);
            PathElement next = RoadUtils.getRightNeighbour(current);
            if (next != null && next.getModel() == source.getModel() && RoadUtils.getLeftNeighbour(next) == current) {
               current = next;
            } else {
               current = null;
            }
         } while (current != null && current != source);

         // Neighbour ids are stored on the simulated node only where the left and right links
         // point at each other.
         PathElement left = RoadUtils.getLeftNeighbour(source);
         PathElement right = RoadUtils.getRightNeighbour(source);
         if (left != null && RoadUtils.getRightNeighbour(left) == source) {
            simNode.setLeftNeighbour(left.getId());
         }

         if (right != null && RoadUtils.getLeftNeighbour(right) == source) {
            simNode.setRightNeighbour(right.getId());
         }

         // The source and its simulated node both take the smallest count found, so lanes side by
         // side split into the same number of chunks.
         source.setOffset(0);
         simNode.setOffset(0);
         simNode.setChunkCount(chunks);
         source.setChunkCount(chunks);
      }

      System.out.println("Set next to: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();
      this.dividedNodes.clear();

      for (int i = 0; i < this.simNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.simNodes.size());
         PathElement element = (PathElement) this.simNodes.get(i);
         PathElement source = element.getSource();
         // Flags are copied from the source first, because the divide and lane-change tests below
         // read them from the element.
         element.setConnector(source.isConnector());
         element.setBridge(source.isBridge());
         element.setTunnel(source.isTunnel());
         element.setParking(source.isParking());
         this.dividedNodes.add(element);
         // Connectors, parking and tunnels stay whole; every other element is passed to
         // RoadUtils.divide along with the list it can append to.
         if (!element.isConnector() && !element.isParking() && !element.isTunnel()) {
            RoadUtils.divide(element, this.dividedNodes);
         }
      }

      this.progress.nextStage();
      System.out.println("Divide: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();
      List<PathElement> laneChanges = new ArrayList();
      this.laneNodes.clear();

      for (int i = 0; i < this.dividedNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.dividedNodes.size());
         PathElement element = (PathElement) this.dividedNodes.get(i);
         this.laneNodes.add(element);
         // Lane changes need collision enabled and a plain road with at least one lane. They are
         // gathered apart and appended after the loop, so in laneNodes they follow every divided
         // element.
         if (GameSettings.isCollisionEnabled && !element.isConnector() && !element.isParking() && !element.isTunnel() && element.getLaneCount() > 0) {
            RoadUtils.addLaneChanges(element, laneChanges);
         }
      }

      this.progress.nextStage();
      this.laneNodes.addAll(laneChanges);
      System.out.println("Add lane changes: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      // Every unordered pair is visited once, as j starts after i: n elements take n(n-1)/2 calls,
      // so 100 elements take 4950.
      for (int i = 0; i < this.laneNodes.size(); i++) {
         this.progress.update(i, this.laneNodes.size());
         PathElement first = (PathElement) this.laneNodes.get(i);

         for (int j = i + 1; j < this.laneNodes.size(); j++) {
            if (this.cancelled) {
               return;
            }

            PathElement second = (PathElement) this.laneNodes.get(j);
            RoadUtils.createIntersection(this.model, first, second);
         }
      }

      this.progress.nextStage();

      // Connections are sorted only after all pairs are done, so each element is sorted once with
      // its full connection set.
      for (int i = 0; i < this.laneNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.laneNodes.size());
         ((PathElement) this.laneNodes.get(i)).sortConnections();
      }

      this.progress.nextStage();
      System.out.println("Create intersections: " + (System.currentTimeMillis() - start));
      if (this.cancelled) {
         return;
      }

      start = System.currentTimeMillis();
      this.endNodes.clear();

      for (int i = 0; i < this.laneNodes.size(); i++) {
         if (this.cancelled) {
            return;
         }

         this.progress.update(i, this.laneNodes.size());
         PathElement element = (PathElement) this.laneNodes.get(i);
         // Each lane element is reset, marked invalid and marked unreachable. flagNodes below then
         // starts from a cleared state.
         element.reset();
         element.setTextureValid(false);
         if (element.getStartNode().resolveSegment() == element) {
            this.endNodes.add(element.getStartNode());
         }

         if (element.getEndNode().resolveSegment() == element) {
            this.endNodes.add(element.getEndNode());
         }

         element.setReachable(false);
         // Lower the speed limit by how much the element bends
         float middleAngle = RoadUtils.getNodeAngle(element.getNode(element.getNodeCount() / 2));
         // 6.2831855 is 2π. A straight element gives factor 1, so the cap is 370. A total bend of
         // π/2 gives 1 - 0.25 × 2.1 = 0.475, so the cap is 175. The floor of 0.2, a cap of 74, is
         // reached at about 2.39 radians of bend. The result only ever lowers the existing max
         // speed.
         float factor = Math.max(0.2F,
               1.0F - (Math.abs(GeometryUtils.shortestAngleRad(element.getStartAngle(), middleAngle)) + Math.abs(GeometryUtils.shortestAngleRad(middleAngle, element.getEndAngle()))) / 6.2831855F * 2.1F);
         element.setMaxSpeed(Math.min(element.getMaxSpeed(), (int) (factor * 370.0F)));
      }

      this.progress.nextStage();
      System.out.println("Add sim nodes: " + (System.currentTimeMillis() - start));
      // && binds tighter than ||. When the AI package is inactive and the mode is not
      // SCORE_COUNTER, flagNodes is skipped. Otherwise flagNodes marks reachability first, and
      // since it returns true the block runs in both cases.
      if (!this.model.getGameMode().getAiPackage().isActive() && this.model.getGameMode() != GameMode.SCORE_COUNTER || flagNodes(this.laneNodes)) {
         start = System.currentTimeMillis();
         this.model.getBuildQueue().clear();

         for (int i = 0; i < this.model.getIdleItems().size(); i++) {
            if (this.cancelled) {
               return;
            }

            this.progress.update(i, this.model.getIdleItems().size());
            // The idle items are read as the pathing RoadSegment, a different class from the base
            // RoadSegment used elsewhere in this file.
            se.nornevan.software.trafficbuilder.model.pathing.RoadSegment crossing = (se.nornevan.software.trafficbuilder.model.pathing.RoadSegment) this.model.getIdleItems().get(i);
            // A crossing is queued only if at least one side was marked reachable and it is paired
            // through its first element.
            if ((crossing.getNodeE().isReachable() || crossing.getNodeF().isReachable()) && crossing.isPairedThrough(crossing.getNodeE())) {
               this.model.getBuildQueue().add(crossing);
            }
         }

         this.progress.nextStage();
         System.out.println("Cache collision: " + (System.currentTimeMillis() - start));
         start = System.currentTimeMillis();

         for (int i = 0; i < this.model.getExtras().size(); i++) {
            if (this.cancelled) {
               return;
            }

            this.progress.update(i, this.model.getExtras().size());
            TrafficElement extra = (TrafficElement) this.model.getExtras().get(i);
            // Extras collect their entities from the finished lane elements, and their layers
            // widen the range passed to the map at the end.
            extra.collectEntities(this.model, this.endNodes, this.laneNodes);
            minLayer = Math.min(minLayer, extra.getLayer());
            maxLayer = Math.max(maxLayer, extra.getLayer());
         }

         this.progress.nextStage();
         System.out.println("Post compile: " + (System.currentTimeMillis() - start));
         if (this.cancelled) {
            return;
         }

         start = System.currentTimeMillis();
         System.out.println("Before normal path finder");
         // The general path finder and then the service finder both get the cancellation view and
         // the shared tracker. The three nextStage calls after the first finder keep the count at
         // 16.
         this.model.getWeatherModel().findPaths(this.endNodes, this.laneNodes, this.model.getRoads(), this.model.getJunctions(), this.cancellation, this.progress);
         this.progress.nextStage();
         this.progress.nextStage();
         this.progress.nextStage();
         System.out.println("After normal path finder");
         if (this.cancelled) {
            return;
         }

         System.out.println("Before service path finder");
         this.model.getServiceVehicles().findPaths(this.endNodes, this.laneNodes, this.model.getRoads(), this.model.getJunctions(), this.cancellation, this.progress);
         this.progress.nextStage();
         System.out.println("After service path finder");
         if (this.cancelled) {
            return;
         }

         System.out.println("Path finding: " + (System.currentTimeMillis() - start));
         // The simulation loop is built only after both finders have run. Road nodes are switched
         // active after that.
         this.model.getSimulationLoop().build();
         if (this.cancelled) {
            return;
         }

         for (int i = 0; i < this.model.getRoads().size(); i++) {
            if (this.cancelled) {
               return;
            }

            this.progress.update(i, this.model.getRoads().size());
            ((PathNode) this.model.getRoads().get(i)).setActive(true);
         }

         this.progress.nextStage();
         if (this.cancelled) {
            return;
         }

         System.out.println(">>> Compile done, needed " + this.progress.getStageCount() + " stages");
         // Clock and sound are reset the same way prepare does it. The view then gets the layer
         // range and refreshes.
         this.model.getClock().reset(this.model.getViewport().getStartTime(), false, this.model.getViewport().getLightMode(), this.model.getViewport().getSeason());
         this.model.getSoundEngine().reset();
         this.view.getMap().setLayerRange(minLayer, maxLayer);
         this.view.refresh();
      }
   }

   /**
    * Rebuilds intersections and traffic-light groups on the editor segments; compile and recompile
    * both call it. Every segment is cast to the base RoadSegment here, so the segment list must
    * hold only that type. Connections and state are cleared first, then every pair of segments is
    * intersected once.
    */
   private void rebuildIntersections() {
      long start = System.currentTimeMillis();
      this.model.getIdleItems().clear();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         ((RoadSegment) this.model.getSegments().get(i)).getConnections().clear();
         ((RoadSegment) this.model.getSegments().get(i)).reset();
      }

      System.out.println("Reset effects: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         PathElement first = (PathElement) this.model.getSegments().get(i);

         for (int j = i + 1; j < this.model.getSegments().size(); j++) {
            if (this.cancelled) {
               return;
            }

            PathElement second = (PathElement) this.model.getSegments().get(j);
            RoadUtils.createIntersection(this.model, first, second);
         }

         this.progress.update(i, this.model.getSegments().size());
      }

      this.progress.nextStage();
      System.out.println("Build intersections: " + (System.currentTimeMillis() - start));
      start = System.currentTimeMillis();

      // Groups of the current controllers are reset before the controller list is cleared and
      // rebuilt below.
      for (int i = 0; i < this.model.getLightControllers().size(); i++) {
         ((TrafficLightPoint) this.model.getLightControllers().get(i)).getLightGroup().resetGroup();
      }

      this.signalLanes.clear();

      for (int i = 0; i < this.model.getVehicles().size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathNode node = (PathNode) this.model.getVehicles().get(i);
         if (node.isSignalized()) {
            node.getLightGroup().resetGroup();
            this.signalLanes.add(node);
         }
      }

      this.signalExtras.clear();

      for (int i = 0; i < this.model.getExtras().size(); i++) {
         if (this.cancelled) {
            return;
         }

         TrafficElement extra = (TrafficElement) this.model.getExtras().get(i);
         if (extra instanceof TrafficLightExtra) {
            TrafficLightExtra light = (TrafficLightExtra) extra;
            light.getTrafficLight().resetGroup();
            this.signalExtras.add(light);
         }
      }

      // Only extras still unassigned start a propagation. Extras that an earlier propagation
      // reached are skipped.
      for (int i = 0; i < this.signalExtras.size(); i++) {
         if (this.cancelled) {
            return;
         }

         TrafficLightExtra light = (TrafficLightExtra) this.signalExtras.get(i);
         if (!light.getTrafficLight().isAssigned()) {
            this.propagateGroup(this.signalExtras, light);
         }
      }

      this.model.getLightControllers().clear();

      for (int i = 0; i < this.signalLanes.size(); i++) {
         // The node is passed both as the position and as the node, which the cast requires to be
         // a Vector2.
         this.model
            .getLightControllers()
            .add(new TrafficLightPoint(((PathNode) this.signalLanes.get(i)).getLightGroup(), (Vector2) this.signalLanes.get(i), (PathNode) this.signalLanes.get(i)));
      }

      for (int i = 0; i < this.signalExtras.size(); i++) {
         this.model.getLightControllers().add(new TrafficLightPoint(((TrafficLightExtra) this.signalExtras.get(i)).getTrafficLight(), (TrafficLightExtra) this.signalExtras.get(i)));
      }

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathElement segment = (PathElement) this.model.getSegments().get(i);
         // Lights are cached only after the controller list is rebuilt, since cacheTrafficLights
         // reads the model.
         if (segment.hasTrafficLights()) {
            segment.cacheTrafficLights(this.model);
         }
      }

      System.out.println("Cache traffic lights: " + (System.currentTimeMillis() - start));
   }

   /**
    * Clears out, then adds one colour per id in order. Ids [3, 1] give two colours in that order,
    * and an empty id list leaves out empty.
    */
   private void collectColors(List<Integer> named, ColorEntry[] options, List out) {
      out.clear();

      for (int i = 0; i < named.size(); i++) {
         out.add(ColorEntry.findById(options, ((Integer) named.get(i)).intValue()).getColor());
      }
   }

   /**
    * Returns the model from compiled state to editing. It uses the laneNodes left by the last
    * compile; if none ran, the list is empty and the unlinking loop does nothing. The unlinking
    * must come before the list is cleared, and before rebuildIntersections recreates connections
    * on the editor segments.
    */
   private void recompile() {
      this.prepare();
      GameAssets.get().setTheme(this.model.getViewport().getTheme());
      TrafficModel.debug = false;
      this.model.clearTraffic();

      for (int i = 0; i < this.model.getExtras().size(); i++) {
         ((TrafficElement) this.model.getExtras().get(i)).setPlaying(true);
      }

      for (int i = 0; i < this.laneNodes.size(); i++) {
         PathElement element = (PathElement) this.laneNodes.get(i);

         for (int j = 0; j < element.getNodeCount(); j++) {
            PathNode node = element.getNode(j);
            // The link is cleared on both sides: the original forgets its simulation node and the
            // node forgets its original.
            if (node.getOriginalOrSelf() != null) {
               node.getOriginalOrSelf().setSimulationNode(null);
               node.setOriginalNode(null);
            }
         }

         element.setOwner(null);
      }

      this.laneNodes.clear();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         ((PathElement) this.model.getSegments().get(i)).setSibling(null);
      }

      this.rebuildIntersections();

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         if (this.cancelled) {
            return;
         }

         PathElement segment = (PathElement) this.model.getSegments().get(i);
         segment.reset();
         segment.setTextureValid(false);
      }

      this.model.getSimulationLoop().clear();
      this.model.restoreTraffic();
      this.view.refresh();
   }

   /**
    * Gives the extra's group id to each node light group not yet assigned. It then calls
    * propagateLink, so other extras that share that group object take the same id. If extras A and
    * B both hold a node with group G, A's id reaches G and then B, and all three share one id.
    */
   private void propagateGroup(List<TrafficLightExtra> signalLights, TrafficLightExtra source) {
      for (int i = 0; i < source.getNodes().size(); i++) {
         PathNode node = (PathNode) source.getNodes().get(i);
         if (!node.getLightGroup().isAssigned()) {
            node.getLightGroup().setGroupId(source.getTrafficLight().getGroupId());
            this.propagateLink(signalLights, node);
         }
      }
   }

   /**
    * Groups are compared by identity. Each unassigned light that holds a node with start's group
    * takes start's id and propagates further. The break stops checking that light's other nodes
    * once it matches.
    */
   private void propagateLink(List<TrafficLightExtra> lights, PathNode start) {
      for (int i = 0; i < lights.size(); i++) {
         TrafficLightExtra light = (TrafficLightExtra) lights.get(i);
         if (!light.getTrafficLight().isAssigned()) {
            for (int j = 0; j < light.getNodes().size(); j++) {
               if (start.getLightGroup() == ((PathNode) light.getNodes().get(j)).getLightGroup()) {
                  light.getTrafficLight().setGroupId(start.getLightGroup().getGroupId());
                  this.propagateGroup(lights, light);
                  break;
               }
            }
         }
      }
   }

   /**
    * Stops traffic and puts every element into its idle state: extras off, controller groups
    * released, segments and weather-model elements reset, clock and sound reset. startPreview runs
    * only this; recompile runs it first.
    */
   private void prepare() {
      this.model.clearTraffic();
      TrafficModel.debug = true;

      for (int i = 0; i < this.model.getExtras().size(); i++) {
         ((TrafficElement) this.model.getExtras().get(i)).setPlaying(false);
      }

      for (int i = 0; i < this.model.getLightControllers().size(); i++) {
         ((TrafficLightPoint) this.model.getLightControllers().get(i)).getLightGroup().releaseGroup();
      }

      for (int i = 0; i < this.model.getSegments().size(); i++) {
         ((RoadSegment) this.model.getSegments().get(i)).reset();
      }

      // Both the weather model and its element list are checked for null, so this also works
      // before any path finding has set them up.
      if (this.model.getWeatherModel() != null && this.model.getWeatherModel().getElements() != null) {
         for (int i = 0; i < this.model.getWeatherModel().getElements().size(); i++) {
            ((PathElement) this.model.getWeatherModel().getElements().get(i)).reset();
         }
      }

      this.model.getClock().reset(this.model.getViewport().getStartTime(), false, this.model.getViewport().getLightMode(), this.model.getViewport().getSeason());
      this.model.getSoundEngine().reset();
   }

   /**
    * Depth-first marking: an element already reachable ends the call, so cycles end. From an
    * element's end node, only connector targets are followed. For start → connector → connector →
    * road, the start and both connectors are marked, but the road is not unless it is a start
    * itself.
    */
   private static void markReachable(PathElement element) {
      if (!element.isReachable()) {
         element.setReachable(true);

         for (int i = 0; i < element.getEndNode().getConnectionCount(); i++) {
            PathElement next = element.getEndNode().getConnection(i).getTarget().resolveSegment();
            if (next.isConnector()) {
               markReachable(next);
            }
         }
      }
   }

   /**
    * Recomputes reachability on the weather model's elements when the AI package is active,
    * clearing every flag before marking; otherwise it does nothing.
    */
   public static void rebuild(TrafficModel model) {
      if (model.getGameMode().getAiPackage().isActive()) {
         List nodes = model.getWeatherModel().getElements();
         for (int i = 0; i < nodes.size(); i++) {
            ((PathElement) nodes.get(i)).setReachable(false);
         }
         flagNodes(nodes);
      }
   }

   /**
    * Marks a RoadSegment valid before recursing, so revisits stop. It follows the start node's
    * connections, returns false only when cancelled, and returns true for any other element type
    * without following it.
    */
   private boolean validateNode(PathElement node) {
      if (node instanceof RoadSegment && !((RoadSegment) node).isTextureValid()) {
         node.setTextureValid(true);

         for (int i = 0; i < node.getStartNode().getConnectionCount(); i++) {
            if (this.cancelled) return false;
            PathElement next = node.getStartNode().getConnection(i).getTarget().resolveSegment();
            if (!this.validateNode(next)) return false;
         }
      }
      return true;
   }

   public ProgressTracker getProgress() {
      return this.progress;
   }

   /**
    * Only stops the simulation and runs prepare; no simulation structures are built.
    */
   public void startPreview() {
      this.cancelled = false;
      this.model.stopSimulation();
      this.prepare();
   }

   public void startCompile() {
      this.cancelled = false;
      this.model.stopSimulation();
      this.compile();
   }

   public void startRecompile() {
      this.cancelled = false;
      this.model.stopSimulation();
      this.recompile();
   }

   /**
    * Loops return at their next check, leaving the build partly done; the next start method clears
    * the flag.
    */
   public void cancel() {
      this.cancelled = true;
   }
}
