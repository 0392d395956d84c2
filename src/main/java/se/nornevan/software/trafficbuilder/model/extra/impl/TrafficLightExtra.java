/*
 * Places an editable traffic light that controls a set of path nodes; a rotation handle sets its
 * facing and a curb prop draws it. restore writes the angle, style id, node ids and light state,
 * and link reads them back, keeping the nodes as pending ids. unlink then resolves those ids to
 * nodes from the shared map. onEvent must supply the model before onStop registers a
 * TrafficLightPoint controller or onStart removes it; removeUnlinkedNodes returns early until a
 * model is set. Changing the angle or the style ends in reset, which recomputes the prop geometry.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.game.Catalog;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ElementListener;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;

public class TrafficLightExtra extends TrafficElement implements ElementListener {

    /**
     * List of nodes that should be signaled with the same traffic light
     */
    private final List<PathNode> mNodes = new ArrayList<>();
    /**
     * Holds the node ids read by link until unlink turns them back into PathNode references; an
     * entry is -1 when its key was missing.
     */
    private final List<Integer> mNodeIds = new ArrayList<>();

    /**
     * Handle that sets the angle of the traffic light
     */
    private final DirectionIndicator mAngleRotationVector = new DirectionIndicator(true, this) {
        @Override
        protected void onAngleChanged(float newAngle) {
            // Any angle change on the handle calls the outer reset, so the prop geometry follows
            // the new angle.
            TrafficLightExtra.this.reset();
        }
    };

    private final CurbRenderer mTrafficLightProp;
    private final TrafficLight mTrafficLight;

    /**
     * Set only through onEvent and null until then.
     */
    private TrafficModel mModel;

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);

        // Another traffic light passes on its style and facing; calling reset after aimAt
        // refreshes the handle position.
        if (element instanceof TrafficLightExtra) {
            TrafficLightExtra tl = (TrafficLightExtra) element;
            setTrafficLightType(tl.getTrafficLightType());
            mAngleRotationVector.aimAt(tl.mAngleRotationVector.getAngle());
            mAngleRotationVector.reset();
        }

        // The green and red durations are copied from the linked element's light.
        mTrafficLight.setGreenTime(((TrafficLightExtra) element).getTrafficLight().getGreenTime());
        mTrafficLight.setRedTime(((TrafficLightExtra) element).getTrafficLight().getRedTime());
    }

    @Override
    public void onEvent(TrafficModel model) {
        mModel = model;
    }

    /**
     * Construct a new instance of this class.
     */
    public TrafficLightExtra(ExtraContext context) {
        super(context);
        super.setEditorPoints(this);
        super.setExtraPoints(mAngleRotationVector);

        mTrafficLight = new TrafficLight();
        mTrafficLight.setStopPoint(this);

        // Starts with the first catalog lane style; link can replace it with the style saved under
        // "tlv".
        mTrafficLightProp = new CurbRenderer((CurbRenderer.RoadStyle) Catalog.getInstance().allLanes[0]);
        mTrafficLightProp.prepare(mTrafficLight);

        // This calls the reset method on this class so the model changes angle
        this.reset();
    }


    public TrafficLight getTrafficLight() {
        return mTrafficLight;
    }

    @Override
    public void onStop() {

        super.onStop();

        // Runs when the light is added to the model; each addition registers a new controller.
        mModel.getLightControllers().add(new TrafficLightPoint(mTrafficLight, this) );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes the model's controller for this light, undoing the registration done in onStop.
        mModel.removeLightByNode(mTrafficLight);
    }

    @Override
    public void onTouchUp(DrawContext drawContext) {

        // Draw what this ties to
        if (GameSettings.getInstance().isLightConnectionsShown()) {

            // Connects to other things
            for (int i = 0; i < mNodes.size(); i++) {

                // Each tied node has its own light; an arrow goes from this element to that
                // light's stop point and to its exit point when each is present.
                TrafficLight trafficLight = mNodes.get(i).getNodeQueue();

                if (trafficLight.getStopPoint() != null) {
                    MeshDrawer.drawArrowLine(drawContext, this, trafficLight.getStopPoint());
                }

                if (trafficLight.getExitPoint() != null) {
                    MeshDrawer.drawArrowLine(drawContext, this, trafficLight.getExitPoint());
                }
            }

        }

        // The touch glow is shown only while editing and when the setting is on.
        if (drawContext.isEditing() && GameSettings.getInstance().getShowLightTouchZone() ) {
            getTrafficLight().drawGlow(x, y, drawContext);
        }
    }

    @Override
    public void onDragStart(DrawContext drawContext) {
        // onDragStart draws the prop when it faces away and onDrag draws it when it faces forward,
        // so facing decides which pass draws it; y - 2 shifts it two units.
        if (!mTrafficLightProp.isFacingForward()) {
            drawContext.resetBaseColor();
            mTrafficLightProp.draw(drawContext, x, y - 2);
        }
    }

    @Override
    public void onDrag(DrawContext drawContext) {
        if (mTrafficLightProp.isFacingForward()) {
            drawContext.resetBaseColor();
            mTrafficLightProp.draw(drawContext, x, y - 2);
        }
    }

    @Override
    public void onDragEnd(DrawContext drawContext) {
        // Pedestrian and bike styles get an unrotated icon, while other styles draw the light
        // sized and rotated to the prop angle; both are offset from the position by the prop's
        // extent.
        if (mTrafficLightProp.getStyle().isEnabled()) {
            if (mTrafficLightProp.getStyle().isPedestrianOrBike()) {
                mTrafficLight.drawIcon(getX() + mTrafficLightProp.getExtentX(), getY() + mTrafficLightProp.getExtentY(), drawContext);
            } else {
                mTrafficLight.drawSized(getX() + mTrafficLightProp.getExtentX(), getY() + mTrafficLightProp.getExtentY(), mTrafficLightProp.getAngle(), drawContext);
            }
        }
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // Any play-state change drops the nodes whose controllers are gone.
        removeUnlinkedNodes();
    }

    @Override
    public void link(StrictMap map, TypedMap in) {
        super.link(map, in);

        // A value of -1 means no style was stored, so the current style stays.
        int trafficLightType = in.getIntOr("tlv", -1);
        if (trafficLightType != -1) {
            setTrafficLightType((CurbRenderer.RoadStyle) GameMath.findByIdArray(Catalog.getInstance().allLanes, trafficLightType));
        }

        // Setup arrow angles
        float angle = (float) Math.toRadians(in.getFloatOr("an", 0f));
        mAngleRotationVector.rotateRad(angle);
        mAngleRotationVector.reset();

        // Clearing first keeps ids from an earlier load out of the list; an "nc" of 0 leaves it
        // empty.
        mNodeIds.clear();

        int numNodes = in.getIntOr("nc", 0);
        for (int i = 0; i < numNodes; i++) {
            mNodeIds.add(in.getIntOr("n" + i, -1));
        }

        // The light state is read under the "tr" prefix, the same prefix restore saves it under.
        mTrafficLight.load(in, "tr");
    }


    /**
     * Adds the node, or removes it if it is already added.
     */
    public boolean toggleNode(PathNode pathNode) {

        // Nodes match by id rather than by identity, so another object with the same id counts as
        // present; the method returns true when it adds the node and false when it removes it.
        for (int j = 0; j < mNodes.size(); j++) {

            // If already added, remove. Not the other way round
            if (mNodes.get(j).getId() == pathNode.getId() ) {
                mNodes.remove(j);
                return false;
            }
        }

        mNodes.add(pathNode);
        return true;
    }

    /**
     * Returns the live list itself, so callers see later changes.
     */
    public List getNodes() {
        return mNodes;
    }

    /**
     * Gets type of traffic light.
     */
    public CurbRenderer.RoadStyle getTrafficLightType() {
        return mTrafficLightProp.getStyle();
    }

    @Override
    public void restore(TypedMap map) {
        super.restore(map);

        // Writes the keys link reads: an, tlv, nc and n0 to n(nc-1). Two nodes with ids 7 and 9
        // give nc=2, n0=7 and n1=9.
        map.putLogged("an", mAngleRotationVector.getAngle());
        map.putLogged("tlv", mTrafficLightProp.getStyle().getId());
        map.putLogged("nc", mNodes.size());
        for (int i = 0; i < mNodes.size(); i++) {
            map.putLogged("n" + i, mNodes.get(i).getId() );
        }

        mTrafficLight.save(map, "tr");
    }

    /**
     * Sets what angle this traffic light will have
     */
    public Vector2 setAngle(float angle) {
        mAngleRotationVector.setAngle(angle);
        mAngleRotationVector.reset();
        // Returning this compiles because the element is itself a Vector2, which also supplies the
        // x and y used for drawing.
        return this;
    }

    public void setTrafficLightType(CurbRenderer.RoadStyle lane) {
        mTrafficLightProp.setStyle(lane);
        // The light is prepared again for the new style before reset rebuilds the geometry at that
        // style's size.
        mTrafficLightProp.prepare(mTrafficLight);
        reset();
    }

    /**
     * Removes the nodes that no longer have a light controller in the model.
     */
    public void removeUnlinkedNodes() {

        if (mModel == null) {
           return;
        }

        // i advances only when a node is kept, since a removal shifts the next node into slot i.
        // With A, B, C where only B has a controller, A is removed at i=0, B is kept, then C is
        // removed at i=1.
        int i = 0;

        while (i < mNodes.size()) {

            boolean exists = false;
            PathNode pathNode = mNodes.get(i);

            for (int j = 0; j < mModel.getLightControllers().size(); j++ ) {

                // Compares by identity, unlike toggleNode, which compares ids.
                if (((TrafficLightPoint) mModel.getLightControllers().get(j)).getPathNode() == pathNode ) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                mNodes.remove(i);
            } else {
                i++;
            }

        }
    }

    @Override
    public void unlink(StrictMap map) {
        super.unlink(map);

        // Ids that don't resolve to a PathNode are dropped, so the rebuilt list can be shorter
        // than mNodeIds.
        mNodes.clear();
        // Resolve the stored node ids
        for (int i = 0; i < mNodeIds.size(); i++ ) {
            PathNode pathNode = (PathNode) map.getIfInstance(mNodeIds.get(i), PathNode.class);
            if (pathNode != null) {
                mNodes.add(pathNode);
            }
        }
    }

    @Override
    public void setDepth(float delta) {
        // Passes the delta on to the light's update.
        mTrafficLight.update(delta);
    }

    @Override
    public void reset() {
        super.reset();

        // The handle position is refreshed before its angle is read below.
        mAngleRotationVector.updatePosition();
        // The prop size is 10 for pedestrian or bike styles and 20 for the rest, set at the
        // handle's angle.
        mTrafficLightProp.updateGeometry(mAngleRotationVector.getAngle(), mTrafficLightProp.getStyle().isPedestrianOrBike() ? 10 : 20);
    }
}
