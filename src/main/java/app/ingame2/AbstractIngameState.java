/*
 * Runs each in-game frame of the traffic simulation on top of the input handler. update first does
 * physics: road segment resets and look-ahead scans, traffic-light updates, and steering of every
 * live agent while it sums train, siren and engine sound levels. It then ages decorations,
 * refreshes warning indicators every 0.25 s, re-sorts the view, and ends by rebuilding the
 * on-screen agent list and maybe honking one stopped vehicle. updateChild moves agents and drops
 * those whose route ended. Collisions go through handleCollision and registerVehicle, which queue
 * crash actuators that updateCars later completes. Each progress indicator is linked to its source
 * object in both the owner's lookup table and its timed events.
 */
package app.ingame2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.audio.CooldownSound;
import app.audio.NoiseMeter;
import app.audio.SoundManager;
import app.crossing.TrainActor;
import app.effects2.Effect;
import app.game.GameMath;
import ingame.input.IngameInputHandler;
import app.pool.PoolManager;
import app.score.ScoreCalculator;
import app.simulation.SimulationHolder;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;
import app.ui.hud.ProgressIndicator;
import app.ui.hud.SimulationController;
import app.vehicle.ActivatableElement;
import app.vehicle.ExhaustVehicle;
import app.vehicle.TruckActor;
import app.vehicle.VehicleActor;
import agents.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.overlay.FadingLabel;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchActuator;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Base for in-game states; subclasses fill in the empty hooks and may set renderer so indicators
 * get placed on screen.
 */
public abstract class AbstractIngameState extends IngameInputHandler
{
    protected SimulationController renderer;
    /**
     * Time accumulators for throttled steps in update: effectTimer gates updateEffects every 0.25
     * s, and updateTimer forces sortAndRefresh at least once per second.
     */
    private float pulseTimer = 0f, effectTimer = 0f, updateTimer = 0f;
    /**
     * Reused for every agent in refreshVisibleVehicles, so no bounds object is allocated per agent
     * per frame.
     */
    private final MutableBounds visibleBounds = new MutableBounds();
    protected boolean effectsEnabled = true;
    /**
     * One shared translucent red tint applied to every warning indicator.
     */
    private static final Color damageTint = new Color(1f, 0f, 0f, 0.2f);

    public AbstractIngameState (AbstractMapView view, TrafficModel model)
    {
        super(view, model);
    }


    /**
     * Returns a volume factor from 0 to 1 for a world point. The point is shifted by the 80-unit
     * margin and projected to flipped stage coordinates, and the factor multiplies linear falloffs
     * in x and y from the center of a view enlarged by the margin on every side. For an 800x480
     * view, w=960 and h=640; a projected (480,320) gives 1, (240,320) gives 0.5, and anything
     * outside 0..960 or 0..640 gives 0.
     */
    private float edgeFade(float x, float y)
    {
        float marginW = 80f;
        float marginH = 80f;
        float l = x + marginW;
        float b = y + marginH;
        float w = view.getWidth() + (2f * marginW);
        float h = view.getHeight() + (2f * marginH);
        float cx = w / 2f;
        float cy = h / 2f;

        float projX = view.getProjection().toStageXFlipped(l, b);
        float projY = view.getProjection().toStageYFlipped(l, b);

        if (projX < 0f || projX > w || projY < 0f || projY > h)
        {
            return(0f);         // Outside view
        }
        else
        {
            return(
                    (1f - (Math.abs(projX - cx) / cx)) *
                            (1f - (Math.abs(projY - cy) / cy))
            );   // Inside view
        }
    }

    /**
     * Starts at a random index in the on-screen list built by refreshVisibleVehicles and scans to
     * its end for the first stopped VehicleActor whose odometer exceeds a random 30–240 threshold.
     * The break means at most one vehicle honks per call.
     */
    private void pulseRandomVehicle()
    {
        final float animationInterval = GameMath.randomInt(30, 240);
        for (int i = GameMath.randomInt(0, owner.getRetiredSignals().size() - 1); i < owner.getRetiredSignals().size(); i++)
        {
            RoadAgent roadElement = (RoadAgent) owner.getRetiredSignals().get(i);
            if (roadElement instanceof VehicleActor)
            {
                if (roadElement.getSpeed() == 0f && roadElement.getOdometer() > animationInterval)
                {
                    // Taking the threshold off the odometer means this vehicle can honk again only
                    // once its odometer passes a fresh threshold.
                    roadElement.decayOdometer(animationInterval);
                    // Volume is the edge fade times map zoom, capped at 1. getEffectFor may return
                    // null, and playEffectAt then plays nothing.
                    if (SoundManager.getInstance().isSfxEnabled()) playEffectAt(roadElement.getX(), roadElement.getY(), getEffectFor(roadElement), Math.min(1f, view.getMap().getScaleX()));
                    break;
                }
            }
        }
    }

    /**
     * Anchors the label at the agent's position2, not at getX/getY.
     */
    protected void showLabel (RoadAgent coordinate, String text, Color color, boolean quite)
    {
        addOverlayText(coordinate.getPosition2().x, coordinate.getPosition2().y, text, color, quite);
    }

    /**
     * The first matching type wins, so a TrainActor is checked before the vehicle types, and a
     * type that is both a TruckActor and an ExhaustVehicle gets the truck honk. Any other agent
     * gets null.
     */
    protected CooldownSound getEffectFor (RoadAgent roadElement)
    {
        CooldownSound effect = null;
        if (roadElement instanceof TrainActor) effect = SoundManager.trainHorn; else
        if (roadElement instanceof TruckActor) effect = SoundManager.truckHonk; else
        if (roadElement instanceof ExhaustVehicle) effect = SoundManager.carHonk;

        return(effect);
    }

    /**
     * Empty hooks. updateChild calls onVehicleRemoved just before dropping an agent whose route
     * ended, and updateEffects calls onVehicleExpired and onRouteExpired on every pass while a
     * wait stays past the expiry period.
     */
    protected void onVehicleRemoved (RoadAgent roadElement)
    {

    }

    protected void onVehicleExpired (RoadAgent roadElement)
    {

    }

    protected void onRouteExpired (PathNode node, TrafficLight trafficLight)
    {

    }

    public void onPostUpdate ()
    {

    }


    /**
     * Scales the requested power by the edge fade, so effects outside the padded view play at zero
     * volume.
     */
    protected void playEffectAt (float x, float y, CooldownSound effect, float power)
    {
        if (effect != null)
        {
            SoundManager.getInstance().playEffectAt(effect, power * edgeFade(x, y));
        }
    }

    /**
     * Runs only when the game rules enable collisions; deltaTime is not read. First, for each
     * queued road segment, every outgoing agent of the link beyond node F is tested against every
     * agent of the link beyond node E. Then every active agent in the signals list is paired with
     * each later one, so each pair is compared once.
     */
    protected void checkCollisions (float deltaTime)
    {
        RoadAgent roadItem1, roadItem2;
        if (owner.getGameMode().getRules().collisionsEnabled())
        {
            for (int i = 0; i < owner.getBuildQueue().size(); i++)
            {
                RoadSegment link = (RoadSegment) owner.getBuildQueue().get(i);
                RoadAgent[] foroutChain = link.getLinkBeyond(link.getNodeF()).getOutgoingAgents();
                RoadAgent[] forinChain = link.getLinkBeyond(link.getNodeE()).hasControl();
                if (foroutChain != null && forinChain != null)
                {
                    for (int j = 0; j < foroutChain.length; j++)
                    {
                        for (int k = 0; k < forinChain.length; k++)
                        {
                            roadItem1 = foroutChain[j];
                            roadItem2 = forinChain[k];
                            // Both agents must be non-null, active, unfinished and distinct before
                            // their shapes are compared.
                            if (roadItem1 != null && roadItem1.isActive() && !roadItem1.isFinished() && roadItem2 != null && roadItem2.isActive() && !roadItem2.isFinished() && roadItem1 != roadItem2)
                            {
                                if (roadItem1.getShape(false).intersects(roadItem2.getShape(false)))
                                {
                                    handleCollision(roadItem1, roadItem2);
                                }
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < owner.getSignals().size(); i++)
            {
                roadItem1 = (RoadAgent) owner.getSignals().get(i);
                if (roadItem1.isActive())
                {
                    for (int j = i + 1; j < owner.getSignals().size(); j++)
                    {
                        roadItem2 = (RoadAgent) owner.getSignals().get(j);
                        if (roadItem2.isActive())
                        {
                            if (roadItem2.getConfig().matches(roadItem1.getConfig()))
                            {
                                // Only pairs where exactly one agent is finished and whose base
                                // levels differ by less than 2 go on. For example, levels 3 and 4
                                // qualify, but 3 and 5 do not.
                                if (roadItem1.isFinished() ^ roadItem2.isFinished() && Math.abs(roadItem1.getBaseLevel() - roadItem2.getBaseLevel()) < 2)
                                {
                                    if (roadItem1.getShape(false).intersects(roadItem2.getShape(false)))
                                    {
                                        handleCollision(roadItem1, roadItem2);
                                    }
                                    else
                                    {
                                        // When the shapes do not touch, the unfinished agent is
                                        // held back instead: if it is a PhysicsVehicle whose shape
                                        // copy already reaches the finished agent, it is set
                                        // waiting.
                                        RoadAgent inRoadItem = roadItem1.isFinished() ? roadItem1 : roadItem2;
                                        RoadAgent roadFeeder = roadItem1.isFinished() ? roadItem2 : roadItem1;
                                        if (roadFeeder instanceof PhysicsVehicle)
                                        {
                                            if (roadFeeder.getShapeCopy(false).intersects(inRoadItem.getShape(false))) ((PhysicsVehicle) roadFeeder).setWaiting(true);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // On a shared node the agent is also tested against the agents it has claimed,
                    // but only when both are unfinished, have matching configs and are less than
                    // two levels apart.
                    if (roadItem1.getCurrentNode().isShared())
                    {
                        for (int j = 0; j < roadItem1.getClaimedAgents().size(); j++)
                        {
                            roadItem2 = (RoadAgent) roadItem1.getClaimedAgents().get(j);
                            if (roadItem2.isActive() && roadItem2.getConfig().matches(roadItem1.getConfig()) && !roadItem1.isFinished() && !roadItem2.isFinished())
                            {
                                if (Math.abs(roadItem1.getBaseLevel() - roadItem2.getBaseLevel()) < 2 && roadItem1.getShape(false).intersects(roadItem2.getShape(false)))
                                {
                                    handleCollision(roadItem1, roadItem2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances every crash actuator queued by registerVehicle. A completed actuator detaches its
     * indicator from the lookup table and timed events, notifies the indicator's callback,
     * finishes the agent's route, and removes both the agent and the actuator. The index stays put
     * after a removal so the shifted next entry is not skipped.
     */
    protected void updateCars (float deltaTime)
    {
        RoadAgent roadElement;
        SwitchActuator truckSpawn;
        ProgressIndicator progressIndicator;
        for (int i = 0; i < owner.getTruckSpawns().size(); )
        {
            truckSpawn = (SwitchActuator) owner.getTruckSpawns().get(i);
            truckSpawn.update(deltaTime);
            progressIndicator = (ProgressIndicator) owner.getLookupTable().get(truckSpawn);
            if (truckSpawn.isComplete())
            {
                if (progressIndicator != null)
                {
                    owner.getLookupTable().remove(truckSpawn);
                    owner.getTimedEvents().remove(progressIndicator);
                    progressIndicator.notifyCallback();
                }
                truckSpawn.getSwitch().finishRoute();
                roadElement = truckSpawn.getSwitch();
                owner.getSignals().remove(roadElement);
                owner.getTruckSpawns().remove(i);
            }
            else
            {
                if (progressIndicator != null)
                {
                    // The indicator counts down as the actuator progresses; actuator progress 0.25
                    // shows as 0.75.
                    progressIndicator.setProgress(1f - truckSpawn.getProgress());
                    progressIndicator.setAnchorAndTarget(truckSpawn.getSwitch().getX(), truckSpawn.getSwitch().getY(), 0f, 0f);
                    if (renderer != null) renderer.placeElement(progressIndicator, view.getMap(), view.getProjection());
                }
                i++;
            }
        }
    }

    /**
     * Ages each label added by addOverlayText through setDepth. Expired labels are removed and
     * released, and the index is held on removal.
     */
    protected void updateOverlays (float deltaTime)
    {
        FadingLabel scoreText;
        for (int i = 0; i < owner.getPedestrianSpawns().size(); )
        {
            scoreText = (FadingLabel) owner.getPedestrianSpawns().get(i);
            scoreText.setDepth(deltaTime);
            if (scoreText.isExpired())
            {
                owner.getPedestrianSpawns().remove(i);
                scoreText.release();
                continue;
            }
            i++;
        }
    }

    /**
     * update calls this with 1, which gives kPeriod1 = 18, kPeriod2 = 51 and kPeriodT = 33 in the
     * units the wait and idle times use. The indicator progress is the wait past kPeriod1 divided
     * by kPeriodT, so a wait of 34.5 shows 0.5.
     */
    protected void updateEffects (float deltaTime)
    {
        // Waiting longer than kPeriod1 shows a warning, longer than kPeriod2 expires
        final float kPeriod1 = 18.0f * deltaTime;

        final float kPeriod2 = kPeriod1 + 33.0f * deltaTime;

        final float kPeriodT = 33.0f * deltaTime;

        owner.setElapsedTime(kPeriod2);

        TrafficLightPoint tlc;
        TrafficLight trafficLight;
        PathNode pathNode;
        ProgressIndicator progressIndicator;
        Object source;
        TextureRegion targetRegion;
        for (int i = 0; i < owner.getLightControllers().size(); i++)
        {
            tlc = (TrafficLightPoint) owner.getLightControllers().get(i);
            // Light points without a path node get no indicator and no expiry hook.
            if (tlc.getPathNode() == null) continue;
            pathNode = tlc.getPathNode();
            trafficLight = tlc.getTrafficLight();
            progressIndicator = (ProgressIndicator) owner.getLookupTable().get(trafficLight);

            // This fires on every pass while the wait stays above kPeriod2, not just once.
            if (trafficLight.getWaitTime() > kPeriod2) this.onRouteExpired(pathNode, trafficLight);

            if (trafficLight.getWaitTime() >= kPeriod1)
            {
                if (progressIndicator == null)
                {
                    // The icon depends on whether the light's nearest path node is a
                    // PhysicsVehicle; the indicator stays anchored where it was created.
                    source = trafficLight.getNearestPathNode();
                    targetRegion = source instanceof PhysicsVehicle ? GameAssets.getInstance().vehicleWarningRegion : GameAssets.getInstance().warningRegion;
                    progressIndicator = (ProgressIndicator) PoolManager.getInstance().getElementPool().obtain();
                    progressIndicator.setRegionAndTint(targetRegion, damageTint);
                    progressIndicator.setAnchorAndTarget(pathNode.x, pathNode.y, 0f, 0f);
                    owner.insertTimedEvent(progressIndicator);

                    // Map the source object to the indicator, so we can find it again
                    owner.getLookupTable().put(trafficLight, progressIndicator);

                    if (renderer != null) renderer.placeElement(progressIndicator, view.getMap(), view.getProjection());

                }

                // keepAlive runs on every pass. Progress is not capped here, so a wait of 60 gives
                // (60-18)/33 ≈ 1.27.
                progressIndicator.keepAlive();
                float targetProgress = (trafficLight.getWaitTime() - kPeriod1) / kPeriodT;
                progressIndicator.setProgress(targetProgress);
            }
            else if (progressIndicator != null)
            {
                // Dropping back under kPeriod1 unlinks the indicator in the same three steps used
                // in updateCars: lookup table, timed events, then callback.
                owner.getLookupTable().remove(trafficLight);
                owner.getTimedEvents().remove(progressIndicator);
                progressIndicator.notifyCallback();
            }
        }

        // Read once before the loop. Braking agents outside the frame have braking cleared only
        // when no crash actuator is pending.
        boolean truckSpawnsEmpty = owner.getTruckSpawns().isEmpty();
        for (int i = 0; i < owner.getSignals().size(); i++)
        {
            RoadAgent roadElement = (RoadAgent) owner.getSignals().get(i);
            progressIndicator = (ProgressIndicator) owner.getLookupTable().get(roadElement);

            // Only braking agents inside the map's 30-unit margin track idle warnings; any other
            // agent's indicator is removed.
            boolean inFrame = view.getMap().isObjectInsideMap(roadElement, 30);
            if (roadElement.isBraking() && inFrame)
            {
                if (roadElement.getIdleTime() > kPeriod2)
                {
                    this.onVehicleExpired(roadElement);
                }

                if (roadElement.getIdleTime() >= kPeriod1)
                {
                    if (progressIndicator == null)
                    {
                        progressIndicator = (ProgressIndicator) PoolManager.getInstance().getElementPool().obtain();
                        progressIndicator.setRegionAndTint(GameAssets.getInstance().warningRegion, damageTint);
                        progressIndicator.setAnchorAndTarget(roadElement.getPosition2().x, roadElement.getPosition2().y, 0f, 0f);
                        owner.insertTimedEvent(progressIndicator);

                        // Map the source object to the indicator, so we can find it again
                        owner.getLookupTable().put(roadElement, progressIndicator);
                    }

                    progressIndicator.keepAlive();
                    float targetProgress = (roadElement.getIdleTime() - kPeriod1) / kPeriodT;
                    // Unlike light indicators, these follow the agent and are re-placed by the
                    // renderer on every pass.
                    progressIndicator.setAnchorAndTarget(roadElement.getX(), roadElement.getY(), 0f, 0f);
                    progressIndicator.setProgress(targetProgress);

                    if (renderer != null) renderer.placeElement(progressIndicator, view.getMap(), view.getProjection());
                }
                else if (progressIndicator != null)
                {
                    owner.getLookupTable().remove(roadElement);
                    owner.getTimedEvents().remove(progressIndicator);
                    progressIndicator.notifyCallback();
                }
            }
            else if (progressIndicator != null)
            {
                owner.getLookupTable().remove(roadElement);
                owner.getTimedEvents().remove(progressIndicator);
                progressIndicator.notifyCallback();
            }

            if (roadElement.isBraking() && truckSpawnsEmpty && !inFrame)
            {
                roadElement.clearBraking();
            }
        }
    }

    /**
     * Converts the map actor's offset and size into map units by dividing by the x scale, then
     * pads by 100 on every side. For example, x=-500 at scale 2 gives mapX = 250 - 100 = 150, and
     * width 800 gives 400 + 200 = 600. The list is rebuilt from scratch, keeping agents whose
     * position2-to-center bounds overlap that area.
     */
    protected void refreshVisibleVehicles ()
    {
        float mapX = -view.getMap().getX() / view.getMap().getScaleX() - 100f;
        float mapY = -view.getMap().getY() / view.getMap().getScaleX() - 100f;
        float viewWidth = view.getMap().getWidth() / view.getMap().getScaleX() + 200f;
        float viewHeight = view.getMap().getHeight() / view.getMap().getScaleX() + 200f;
        RoadAgent roadElement;
        owner.getRetiredSignals().clear();
        for (int i = 0; i < owner.getSignals().size(); i++)
        {
            roadElement = (RoadAgent) owner.getSignals().get(i);
            visibleBounds.setFromPoints(roadElement.getPosition2(), roadElement.getCenter());
            if (visibleBounds.overlaps(mapX, mapY, viewWidth, viewHeight))
            {
                owner.getRetiredSignals().add(roadElement);
            }
        }
    }

    @Override
    public void update (float deltaTime)
    {
        super.update(deltaTime);

        /*
            01. PHYSICS
         */

        NoiseMeter.getInstance().setMap(view.getProjection());
        NoiseMeter.getInstance().resetLevel();

        if ((pulseTimer += 1f) >= 0.33f)
        {
            pulseTimer = 0f;
            RoadAgent roadElement;
            // Idle road segments are reset, then every agent still on its route scans ahead.
            for (int i = 0; i < owner.getIdleItems().size(); i++)
            {
                ((RoadSegment) owner.getIdleItems().get(i)).reset();
            }
            for (int i = 0; i < owner.getSignals().size(); i++)
            {
                roadElement = (RoadAgent) owner.getSignals().get(i);
                if (!roadElement.isFinished() && !roadElement.isRouteEnded())
                {
                    roadElement.scanAhead();
                }
            }
        }

        // Every light is updated in one loop before any light is cleared of its vehicle in a
        // second loop.
        for (int i = 0; i < owner.getLightControllers().size(); i++)
        {
            ((TrafficLightPoint) owner.getLightControllers().get(i)).getTrafficLight().update(deltaTime);
        }

        for (int i = 0; i < owner.getLightControllers().size(); i++)
        {
            ((TrafficLightPoint) owner.getLightControllers().get(i)).getTrafficLight().clearVehicle();
        }

        // Move vehicles
        final long timestamp = System.currentTimeMillis();
        RoadAgent roadElement;
        float noiseThreshold = 0f;
        float trainThreshold = 0f;
        float sirenThreshold = 0f;
        float effectLevel;
        for (int i = 0; i < owner.getSignals().size(); i++)
        {
            roadElement = (RoadAgent) owner.getSignals().get(i);
            if (!roadElement.isFinished() && !roadElement.isRouteEnded())
            {
                // Velocity, steering, then the arrival check; only agents still on their route do
                // this, but setDepth below runs for every agent.
                roadElement.updateVelocity();
                roadElement.steer(deltaTime);
                roadElement.checkArrival(deltaTime);

                if (effectsEnabled)
                {
                    // An activated element sets the siren level to the loudest one and is not
                    // counted again as a train or vehicle. Trains add fade × speed/200 × zoom to
                    // the train level. Other vehicles add 5% of that to the noise level, so a
                    // centered vehicle at speed 100 and zoom 1 adds 0.025.
                    if (roadElement instanceof ActivatableElement && ((ActivatableElement) roadElement).isActivated())
                    {
                        effectLevel = edgeFade(roadElement.getX(), roadElement.getY());
                        if (effectLevel > sirenThreshold) sirenThreshold = effectLevel;
                    }
                    else if (roadElement instanceof TrainActor)
                    {
                        effectLevel = edgeFade(roadElement.getX(), roadElement.getY()) * (roadElement.getSpeed() / 200f);
                        if (effectLevel > 0f) trainThreshold += effectLevel * view.getMap().getScaleX();
                    }
                    else if (roadElement instanceof VehicleActor)
                    {
                        effectLevel = edgeFade(roadElement.getX(), roadElement.getY()) * (roadElement.getSpeed() / 200f);
                        if (effectLevel > 0f) noiseThreshold += effectLevel * 0.05f * view.getMap().getScaleX();
                    }
                }
            }
            roadElement.setDepth(deltaTime);
        }

        if (effectsEnabled)
        {
            owner.getClock().playWeatherSound(noiseThreshold);
            SoundManager.getInstance().playEffectAt(SoundManager.trainPass, trainThreshold);
            SoundManager.getInstance().playEffectAt(SoundManager.siren, sirenThreshold);
        }
        GameSettings.getInstance().getStats().addUpdateTime(System.currentTimeMillis() - timestamp);

        // Move decorative stuff
        for (int i = 0; i < owner.getExtras().size(); i++)
        {
            owner.getExtras().get(i).setDepth(deltaTime);
        }

        // Dead effects are released and removed, and the index is held on removal.
        for (int i = 0; i < owner.getDiscardedItems().size(); )
        {
            Effect effect = (Effect) owner.getDiscardedItems().get(i);
            effect.setDepth(deltaTime);
            if (effect.isDead())
            {
                effect.release();
                owner.getDiscardedItems().remove(i);
            }
            else i++;
        }

        /*
            02. UI
         */

        if ((effectTimer += deltaTime) >= 0.25f)
        {
            effectTimer = 0f;
            // The argument is a fixed 1, not the elapsed time, so the warning periods in
            // updateEffects do not depend on frame rate.
            updateEffects(1f);
        }

        // The view is also re-sorted right away whenever the owner reports itself dirty.
        if ((updateTimer += deltaTime) >= 1.0f || owner.isDirty())
        {
            updateTimer = 0f;
            view.sortAndRefresh();
        }

        owner.getScheduler().update(deltaTime);

        GameAssets.getInstance().scrollRegions(deltaTime);

        // End update
        if (effectsEnabled) NoiseMeter.getInstance().playNoise();
        // Rebuilt at the end so that pulseRandomVehicle, called right after, sees this frame's
        // on-screen agents.
        refreshVisibleVehicles();
        pulseRandomVehicle();
    }

    /**
     * Taps are refused and panning does nothing in this state.
     */
    @Override
    public boolean canTap (float correctedX, float correctedY)
    {
        return(false);
    }

    @Override
    public void pan (float x, float y, float deltaX, float deltaY)
    {

    }

    /**
     * Adds play time, then moves every agent. An agent whose route ended goes through
     * onVehicleRemoved and is removed; a null entry is removed without the hook. The index
     * advances only for agents that stay.
     */
    @Override
    public void updateChild (float deltaTime)
    {
        super.updateChild(deltaTime);
        ScoreCalculator.addPlayTime(deltaTime);

        // RoadAgent
        RoadAgent roadElement;
        for (int i = 0; i < owner.getSignals().size(); ) // Iterate and update RoadAgents
        {
            roadElement = (RoadAgent) owner.getSignals().get(i);
            if (roadElement != null)
            {

                roadElement.move(deltaTime);
                if (roadElement.isRouteEnded())
                {
                    onVehicleRemoved(roadElement);
                }
                else
                {
                    i++;
                    continue;
                }
            }
            owner.getSignals().remove(i);
        }

        SimulationHolder.getInstance().advance(deltaTime);
    }

    /**
     * Only unfinished agents are registered. Each one adds a crash to the stats and gets a pooled
     * actuator, which is queued for updateCars.
     */
    protected void registerVehicle (RoadAgent roadElement)
    {
        if (!roadElement.isFinished())
        {
            roadElement.onRemoved(owner);
            owner.getStats().addCrash();
            SwitchActuator switchActuator = (SwitchActuator) PoolManager.getInstance().getPathPool().obtain();
            switchActuator.setSwitch(roadElement);
            owner.getTruckSpawns().add(switchActuator);

            // A marked agent also gets a full crash indicator keyed by the actuator, so updateCars
            // can update and remove it.
            if (roadElement.getConfig().hasMarker())
            {
                ProgressIndicator progressIndicator = (ProgressIndicator) PoolManager.getInstance().getElementPool().obtain();
                progressIndicator.setRegion(GameAssets.getInstance().crashRegion);
                progressIndicator.setProgress(1f);
                progressIndicator.setAnchorAndTarget(roadElement.getX(), roadElement.getY(), 0f, 0f);
                owner.getLookupTable().put(switchActuator, progressIndicator);
                owner.insertTimedEvent(progressIndicator);
                if (renderer != null) renderer.placeElement(progressIndicator, view.getMap(), view.getProjection());
            }

            // With the red-on-crash setting on, each light that is not green is advanced once.
            if (GameSettings.getInstance().getRedOnCrash())
            {
                for (int i = 0; i < owner.getLightControllers().size(); i++)
                {
                    TrafficLight trafficLight = ((TrafficLightPoint) owner.getLightControllers().get(i)).getTrafficLight();
                    if (!trafficLight.isGreen()) trafficLight.advance();
                }
            }
        }
    }

    /**
     * The combined speed in km/h divided by 40, times spawnRateMin, picks the crash sound and is
     * passed to both agents. For example, 80 km/h combined gives 2 × spawnRateMin, which is heavy
     * whenever spawnRateMin exceeds 0.5. Both agents are registered before onFollowed, so each
     * gets the other and the same rate.
     */
    protected void handleCollision (RoadAgent roadItem1, RoadAgent roadItem2)
    {
        float gameSpeed = (float) (GameMath.internalToKmh(roadItem1.getSpeed() + roadItem2.getSpeed()) / 40.0);
        float spawnRate = gameSpeed * GameSettings.spawnRateMin;
        if (spawnRate > 1f)
        {
            SoundManager.getInstance().playEffectAt(SoundManager.crashHeavy, edgeFade(roadItem1.getX(), roadItem1.getY()));
        }
        else
        {
            SoundManager.getInstance().playEffectAt(SoundManager.crashLight, edgeFade(roadItem1.getX(), roadItem1.getY()));
        }
        registerVehicle(roadItem1);
        registerVehicle(roadItem2);

        roadItem1.onFollowed(roadItem2, spawnRate);
        roadItem2.onFollowed(roadItem1, spawnRate);
    }

    /**
     * Takes a label from the overlay pool and plays the quiet score sound when quite is set,
     * otherwise the unscore sound, faded by position. The label then joins the list that
     * updateOverlays ages.
     */
    protected void addOverlayText (float x, float y, String text, Color color, boolean quite)
    {
        FadingLabel scoreText = (FadingLabel) PoolManager.getInstance().getOverlayPool().obtain();
        scoreText.setText(text);
        scoreText.setPosition(x, y);
        scoreText.setColor(color);
        SoundManager.getInstance().playEffectAt(quite ? SoundManager.scoreQuiet : SoundManager.unscore, edgeFade(x, y));
        owner.getPedestrianSpawns().add(scoreText);
    }
}
