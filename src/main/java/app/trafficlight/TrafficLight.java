/*
 * Runs one traffic signal as a cycle of four states and draws its lamps. advance steps RED_STATE
 * to YELLOW_STATE and GREEN_STATE to TRANSITION_STATE, or back. update ends each of the two timed
 * states once phaseTimer reaches duration, moving YELLOW_STATE on to GREEN_STATE and
 * TRANSITION_STATE on to RED_STATE. setState turns each state into three lit flags, and for the
 * timed states a pattern number picks the flags; it comes from the saved phases, the preset
 * overrides or GameSettings. An attached light follows a parent: the parent pushes each state
 * change through stateListener, and isOpen, isGreen and isWarning read the parent's state.
 */
package app.trafficlight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import app.assets.GameAssets;
import app.collect2.SwapRemoveList;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TrafficLight {

    public static final Color RED = Color.RED;
    public static final Color YELLOW = Color.YELLOW;
    public static final Color GREEN = Palette.colorFromBytes(23, 255, 52, 255);
    public static final Color ORANGE = Color.ORANGE;
    public static final Color LIME = Palette.colorFromBytes(166, 216, 0, 255);
    /**
     * NONE is white with zero alpha; getColor3 returns it when nothing is lit, which gives
     * drawGlow an alpha of 0.
     */
    public static final Color NONE = new Color(1f, 1f, 1f, 0);

    /**
     * These four numbers are the only values advance and update act on; their default branches
     * ignore any other state value.
     */
    private static final int RED_STATE = 0;
    private static final int YELLOW_STATE = 1;
    private static final int GREEN_STATE = 2;
    private static final int TRANSITION_STATE = 3;

    private int state = RED_STATE;
    /**
     * Accumulates dt in the blinking patterns and toggles one lit flag each time it reaches
     * blinkPeriod, keeping the remainder: 0.25 gives one toggle and leaves 0.05.
     */
    private float blinkTimer = 0f;
    private float blinkPeriod = 0.2F;
    /**
     * Length of each timed state. It is 1 by default and after resetLimits, 2 after setWarning,
     * and 0 after setTrainTrack or setAllStopped.
     */
    private float duration = 1f;
    /**
     * Time into YELLOW_STATE or TRANSITION_STATE. setState starts it at duration, duration/2, 0 or
     * -duration, and the state ends once it reaches duration.
     */
    private float phaseTimer = 0f;



    private boolean hasVehicle = false;
    private boolean manual = false;
    /**
     * Set on the first update and cleared only by clearVehicle, so update does its work at most
     * once between calls to clearVehicle.
     */
    private boolean updating = false;

    /**
     * Lamp centres for drawLights: the greenLit lamp goes at position, the yellowLit lamp at
     * haloPoint and the redLit lamp at directionPoint. The getters return these final vectors
     * themselves, so callers place lamps by changing them.
     */
    private final Vector2 position = new Vector2();
    private final Vector2 haloPoint = new Vector2();
    private final Vector2 directionPoint = new Vector2();

    /**
     * halfSize uses integer division to centre each lamp quad; setSize(20) and setSize(21) both
     * give 10.
     */
    private int size;
    private int halfSize;

    /**
     * setState sets these flags and update toggles them. drawLights paints greenLit as the RED
     * lamp, redLit as the GREEN lamp and yellowLit as the YELLOW lamp, so RED_STATE lights
     * greenLit.
     */
    private boolean greenLit = false;
    private boolean yellowLit = false;
    private boolean redLit = false;

    /**
     * update toggles manualBlinkOn each time manualTimer reaches 0.8, then sets the timer back to
     * 0 without keeping the remainder.
     */
    private float manualBlinkPeriod = 0.8f;
    private float manualTimer = 0f;
    private boolean manualBlinkOn = false;

    private Vector2 stopPoint;
    private Vector2 exitPoint;

    /**
     * Pattern numbers set by the presets. Each is used only while the matching saved phase is -1,
     * and when an override is -1 the GameSettings value is used.
     */
    private int greenOverride = -1;
    private int redOverride = -1;

    private RoadAgent nearestPathNode;
    /**
     * nearestDistance starts at 0, so registerVehicle records no vehicle until reset or
     * clearVehicle raises it to Float.MAX_VALUE.
     */
    private float nearestDistance;
    private float nearestOffset;
    private float waitTime;

    /**
     * The light whose state this one follows; it is this light itself when unlinked, which is the
     * test isLinked makes.
     */
    private TrafficLight parent;

    /**
     * Saved phase patterns, -1 when unset. redTime decides greenState and greenTime decides
     * redState, and each takes priority over any override.
     */
    private int greenTime = -1;
    private int redTime = -1;

    /**
     * Recomputed on every setState: redState picks how YELLOW_STATE looks and greenState picks how
     * TRANSITION_STATE looks.
     */
    private int greenState;
    private int redState;

    /**
     * Holds the listeners of lights attached to this one; setState calls each of them with the new
     * state.
     */
    private final List<Listener> children = new SwapRemoveList();
    /**
     * detach removes exactly this instance from a parent, so it must be the same one that attach
     * added.
     */
    private final Listener stateListener = new Listener() {
        @Override
        public void onStateChanged(int state) {
            TrafficLight.this.setState(state);
        }
    };

    /**
     * Starts unlinked and in RED_STATE. setState can run before setSize because it never reads
     * size.
     */
    public TrafficLight() {
        this.parent = this;
        setState(RED_STATE);
        setSize(20);
    }

    /**
     * Children hear of a change only when this light is unlinked, so a light attached to an
     * already linked light gets no changes from it. Children are told before this light's own
     * fields change. New saved phases or overrides take effect here, at the next state change.
     */
    private void setState(int state) {
        if (!isLinked()) {
            for (int i = 0; i < children.size(); i++) {
                final Listener child = children.get(i);
                child.onStateChanged(state);
            }
        }

        // For example, redTime -1 with greenOverride 6 from setWarning gives greenState 6, while
        // redTime 3 gives 3 whatever the override is.
        greenState = (redTime < 0) ? (greenOverride < 0 ? GameSettings.getInstance().getYellowBeforeRed() : greenOverride) : redTime;
        redState = (greenTime < 0) ? (redOverride < 0 ? GameSettings.getInstance().getYellowBeforeGreen() : redOverride) : greenTime;

        this.state = state;
        switch (state) {
            case RED_STATE:
                greenLit = true;
                yellowLit = false;
                redLit = false;
                break;
            case YELLOW_STATE:
                int redState = this.redState;
                // With duration 1, pattern 1 starts phaseTimer at 0.5, so the yellow lamp shows
                // for 0.5 of dt before GREEN_STATE. Pattern 0 starts it at duration, so the next
                // update ends the state.
                switch (redState) {
                    case 0:
                        greenLit = false;
                        yellowLit = false;
                        redLit = true;
                        phaseTimer = duration;
                        break;
                    case 1:
                        greenLit = false;
                        yellowLit = true;
                        redLit = false;
                        phaseTimer = duration /2f;
                        break;
                    // Pattern 2 lights greenLit and yellowLit together, which getColor3 shows as
                    // ORANGE.
                    case 2:
                        greenLit = true;
                        yellowLit = true;
                        redLit = false;
                        phaseTimer = duration /2f;
                        break;
                    case 5:
                        // blinking mode, starts dark
                        greenLit = false;
                        yellowLit = false;
                        redLit = false;
                        // Pattern 5 runs the full duration from 0 while update toggles greenLit
                        // every blinkPeriod.
                        blinkTimer = 0f;
                        phaseTimer = 0f;
                        break;
                    default:
                        greenLit = false;
                        yellowLit = false;
                        redLit = true;
                        phaseTimer = duration /2f;
                        break;
                }

                break;
            case GREEN_STATE:
                greenLit = false;
                yellowLit = false;
                redLit = true;
                break;
            case TRANSITION_STATE:
                int greenState = this.greenState;
                switch (greenState) {
                    // Pattern 0 starts at duration, so the next update moves on to RED_STATE.
                    case 0:
                        greenLit = true;
                        yellowLit = false;
                        redLit = false;
                        phaseTimer = duration;
                        break;
                    case 2:
                        greenLit = true;
                        yellowLit = true;
                        redLit = false;
                        phaseTimer = 0f;
                        break;
                    // Pattern 3 lasts twice duration: update blinks redLit from -duration up to 0,
                    // then shows the yellow lamp until duration. With duration 1 that is 1 of
                    // blinking and 1 of yellow.
                    case 3:
                        greenLit = false;
                        yellowLit = false;
                        redLit = false;
                        phaseTimer = -duration;
                        blinkTimer = 0f;
                        break;
                    // Pattern 4 shows yellowLit with redLit, which getColor3 shows as LIME, for
                    // one duration, then the yellow lamp alone for another.
                    case 4:
                        greenLit = false;
                        yellowLit = true;
                        redLit = true;
                        phaseTimer = -duration;
                        break;
                    case 6:
                        // blinking mode, starts dark
                        greenLit = false;
                        yellowLit = false;
                        redLit = false;
                        phaseTimer = 0f;
                        blinkTimer = 0f;
                        break;
                    default:
                        greenLit = false;
                        yellowLit = true;
                        redLit = false;
                        phaseTimer = 0f;
                        break;
                }
                break;
        }
    }

    /**
     * Counts the stop and exit points over all the points, 0 to 2 for each: three points where two
     * have both and one has only a stop give 5. Each point's light must be non-null.
     */
    public static int countLights(List<TrafficLightPoint> lightPoints) {
        int lights = 0;
        for (int i = 0; i < lightPoints.size(); i++) {
            final TrafficLight trafficLight = lightPoints.get(i).getTrafficLight();
            if (trafficLight.getStopPoint() != null) {lights++;}
            if (trafficLight.getExitPoint() != null) {lights++;}
        }
        return lights;
    }

    /**
     * Counts the same way as countLights, but over the node queue light of each path node.
     */
    public static int countPathLights(List<? extends PathNode> lightNodes) {
        int lights = 0;
        for (int i = 0; i < lightNodes.size(); i++) {
            final TrafficLight nodeQueue = lightNodes.get(i).getNodeQueue();
            if (nodeQueue.getStopPoint() != null) {lights++;}
            if (nodeQueue.getExitPoint() != null) {lights++;}
        }
        return lights;
    }

    public void drawIcon(float x, float y, DrawContext drawContext) {
        drawRegion(x, y, 0f, 30, drawContext, GameAssets.getInstance().iconSmall);
    }

    public void drawSized(float x, float y, float loc, DrawContext drawContext) {
        drawRegion(x, y, loc, 70, drawContext, GameAssets.getInstance().sizedIcon);
    }

    /**
     * Centres the region on x and y, rotates it about its centre and tints it with getColor3. s
     * uses integer division, so a size of 30 gives an offset of 15.
     */
    public void drawRegion(float x, float y, float rotation, int size, DrawContext drawContext, TextureRegion region) {
        final int s = size / 2;
        drawContext.getBatch().setColor(this.getColor3());
        drawContext.getBatch().draw(region, x - s, y - s, s, s, size, size, 1f, 1f, rotation);
    }

    /**
     * The draw flags let callers draw only some lamps. A manual light ignores the lit flags and
     * draws at most the yellow lamp, only while its blink is on.
     */
    public void drawLights(float offsetX, float offsetY, DrawContext drawContext, boolean drawRed, boolean drawYellow, boolean drawGreen) {
        final TextureRegion lampRegion = GameAssets.getInstance().lampRegion;

        if (isManual()) {
            if (manualBlinkOn) {
                if (drawYellow) {
                    drawContext.getBatch().setColor(YELLOW);
                    drawContext.getBatch().draw(lampRegion, offsetX + haloPoint.x - halfSize, offsetY + haloPoint.y - halfSize, size, size);
                }
            }
        } else {
            if (greenLit) {
                if (drawRed) {
                    drawContext.getBatch().setColor(RED);
                    drawContext.getBatch().draw(lampRegion, offsetX + position.x - halfSize, offsetY + position.y - halfSize, size, size);
                }
            }
            if (redLit) {
                if (drawGreen) {
                    drawContext.getBatch().setColor(GREEN);
                    drawContext.getBatch().draw(lampRegion, offsetX + directionPoint.x - halfSize, offsetY + directionPoint.y - halfSize, size, size);
                }
            }
            if (yellowLit) {
                if (drawYellow) {
                    drawContext.getBatch().setColor(YELLOW);
                    drawContext.getBatch().draw(lampRegion, offsetX + haloPoint.x - halfSize, offsetY + haloPoint.y - halfSize, size, size);
                }
            }
        }
    }

    /**
     * Tints with getColor3 and then cuts the alpha to a fifth. The half-size is 70 divided by the
     * line width, times the UI scale: line width 2 and scale 1 give 35, which draws a 70 by 70
     * quad. Manual lights draw no glow.
     */
    public void drawGlow(float x, float y, DrawContext drawContext) {
        if (!isManual()) {
            drawContext.getBatch().setColor(this.getColor3());
            drawContext.setAlpha(drawContext.getBatch().getColor().a * 0.2f);
            float size = (70f / drawContext.getLineWidth()) * GameSettings.getInstance().getUiScale();
            drawContext.getBatch().draw(GameAssets.getInstance().glowLarge, x - size, y - size, size * 2, size * 2);
        }
    }

    /**
     * Goes back to RED_STATE with no vehicle and manual mode off; the parent link and the group id
     * are kept.
     */
    public void reset() {
        this.waitTime = 0f;
        this.hasVehicle = false;
        this.nearestDistance = Float.MAX_VALUE;
        this.manual = false;
        this.nearestPathNode = null;
        this.setState(RED_STATE);
    }

    public void detach() {
        if (this.isLinked()) {
            this.parent.children.remove(stateListener);
        }
        this.parent = this;
    }

    /**
     * Missing keys fall back to -1. Neither value changes the lamps until the next setState.
     */
    public void load(TypedMap typedMap, String prefix) {
        this.greenTime = typedMap.getIntOr(prefix + "g", -1);
        this.redTime = typedMap.getIntOr(prefix + "r", -1);
    }

    /** A light whose program is not running blinks yellow, as in manual mode. */
    public void setRunning(boolean running) {
        setManual(!running);
    }

    public void setManual(boolean manual) {
        // Each call restarts the blink with the lamp lit, even when the mode does not change.
        // Manual mode does not stop the state timers in update.
        this.manual = manual;
        this.manualTimer = 0f;
        this.manualBlinkOn = true;
    }

    public void attach(TrafficLight restoredTrafficLight) {
        // Passing this makes the light a root with no listener. A listener already on a previous
        // parent is removed first.
        detach();
        this.parent = restoredTrafficLight;
        if (restoredTrafficLight != this) {
            this.parent.children.add(stateListener);
        }
    }

    public void setWarning() {
        // greenOverride 6 makes TRANSITION_STATE blink redLit for 2, and redOverride 0 ends
        // YELLOW_STATE on the next update; saved phases still take priority over both.
        setDuration(2.0f);
        this.greenOverride = 6;
        this.redOverride = 0;
    }

    /*
     * The editor's names for the two phase patterns: the standard phase is the one shown before
     * red (redTime), the alternate phase the one shown before green (greenTime). -1 restores the
     * game setting. Node lights call them layouts.
     */
    public int getStandardPhase() {
        return redTime;
    }

    public void setStandardPhase(int phase) {
        setRedTime(phase);
    }

    public int getAlternatePhase() {
        return greenTime;
    }

    public void setAlternatePhase(int phase) {
        setGreenTime(phase);
    }

    public int getStandardLayout() {
        return getStandardPhase();
    }

    public void setStandardLayout(int phase) {
        setStandardPhase(phase);
    }

    public int getAlternateLayout() {
        return getAlternatePhase();
    }

    public void setAlternateLayout(int phase) {
        setAlternatePhase(phase);
    }

    /**
     * Rail crossings switch at once, with no yellow phase on either side.
     */
    public void setTrainTrack() {
        setDuration(0.0f);
        // Pattern 0 on both sides also starts phaseTimer at duration, so each timed state ends at
        // the next update.
        this.greenOverride = 0;
        this.redOverride = 0;
    }

    /*
     * Light groups: the simulation build numbers the lights that switch together. -1 means not
     * assigned to a group yet.
     */
    private static int nextGroupId = 0;
    private int groupId = -1;

    public void resetGroup() {
        this.groupId = -1;
    }

    public void releaseGroup() {
        // Clears the group id and also removes this light's listener from its parent.
        resetGroup();
        detach();
    }

    public boolean isAssigned() {
        return groupId >= 0;
    }

    /**
     * An unassigned light opens a new group when asked for its id.
     */
    public int getGroupId() {
        if (groupId < 0) {
            // If the counter is at 4, the first call returns 4 and leaves the counter at 5; later
            // calls return 4 until resetGroup.
            groupId = nextGroupId++;
        }
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setStopPoint(Vector2 stopPoint) {
        this.stopPoint = stopPoint;
    }

    public void setExitPoint(Vector2 exitPoint) {
        this.exitPoint = exitPoint;
    }

    public void setAllowed(boolean allowed) {
        // Sets the state directly and skips the timed states. On a linked light it changes only
        // this light, while isOpen and isGreen still read the parent.
        setState(allowed ? RED_STATE : GREEN_STATE);
    }

    public void resetLimits() {
        setDuration(1.0f);
        this.greenOverride = -1;
        this.redOverride = -1;
    }

    public void setSize(int size) {
        this.size = size;
        this.halfSize = size / 2;
    }

    public void setGreenTime(int greenTime) {
        this.greenTime = greenTime;
    }

    public void setRedTime(int redTime) {
        this.redTime = redTime;
    }

    public void setAllStopped() {
        // Uses the same values as setTrainTrack: duration 0 and pattern 0 on both sides.
        setDuration(0.0f);
        this.greenOverride = 0;
        this.redOverride = 0;
    }

    /**
     * Checks the flags in this order: greenLit with yellowLit gives ORANGE, greenLit alone RED,
     * yellowLit with redLit LIME, yellowLit alone YELLOW, redLit GREEN, and anything else NONE. A
     * manual light is YELLOW while its blink is on and NONE otherwise.
     */
    public Color getColor3() {
        if (isManual()) {
            if (manualBlinkOn) {
                return YELLOW;
            }
        } else {
            if (greenLit) {
                if (yellowLit) {return ORANGE;} else {return RED;}
            } else {
                if (yellowLit) {
                    if (redLit) {return LIME;} else {return YELLOW;}
                } else {
                    if (redLit) {return GREEN;}
                }
            }
        }
        return NONE;
    }

    public void setWaitTime(float waitTime) {
        this.waitTime = waitTime;
        // Negative values are clamped to 0.
        if (waitTime < 0) {
            this.waitTime = 0;
        }
    }

    /**
     * hasVehicle is set even when this vehicle is not the nearest; the distance must be strictly
     * smaller to replace the stored one.
     */
    public void registerVehicle(float distance, float pathOffset, RoadAgent pathNode) {
        this.hasVehicle = true;
        if (distance < this.nearestDistance) {
            this.nearestOffset = pathOffset;
            this.nearestDistance = distance;
            this.nearestPathNode = pathNode;
        }
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * A linked light passes the call up its chain of parents, and the parent's setState then
     * pushes the change back down. YELLOW_STATE returns to RED_STATE and TRANSITION_STATE to
     * GREEN_STATE, ending the timed states early.
     */
    public void advance() {
        if (isLinked()) {
            this.parent.advance();
        } else {
            switch (state) {
                case RED_STATE:
                    setState(YELLOW_STATE);
                    break;
                case YELLOW_STATE:
                    setState(RED_STATE);
                    break;
                case GREEN_STATE:
                    setState(TRANSITION_STATE);
                    break;
                case TRANSITION_STATE:
                    setState(GREEN_STATE);
                    break;
                default:
                    break;
            }
        }
    }

    public void update(float dt) {
        if (!updating) {
            updating = true;

            // Only the two timed states run timers. Each light runs its own, so a linked light
            // also ends its timed state here without asking its parent.
            switch (state) {
                case YELLOW_STATE:
                    phaseTimer += dt;
                    switch (redState) {
                        case 5:
                            blinkTimer += dt;
                            if (blinkTimer >= blinkPeriod) {
                                blinkTimer -= blinkPeriod;
                                greenLit = !greenLit;
                            }
                            break;
                    }
                    if (phaseTimer >= duration) {
                        setState(TrafficLight.GREEN_STATE);
                    }
                    break;
                case TRANSITION_STATE:
                    phaseTimer += dt;
                    switch (greenState) {
                        case 3:
                            if (phaseTimer >= 0) {
                                yellowLit = true;
                                redLit = false;
                            } else {
                                blinkTimer += dt;
                                if (blinkTimer >= blinkPeriod) {
                                    blinkTimer -= blinkPeriod;
                                    redLit = !redLit;
                                }
                            }
                            break;
                        case 4:
                            if (phaseTimer >= 0) {
                                yellowLit = true;
                                redLit = false;
                            }
                            break;
                        case 6:
                            blinkTimer += dt;
                            if (blinkTimer >= blinkPeriod) {
                                blinkTimer -= blinkPeriod;
                                redLit = !redLit;
                            }
                            break;
                    }
                    if (phaseTimer >= duration) {
                        setState(TrafficLight.RED_STATE);
                    }
                    break;
            }

            if (!isManual()) {
                // Wait time grows only while isGreen holds and the nearest vehicle is within 200.
                // Otherwise it falls 2.5 times as fast, down to 0: 1.0 with dt 0.1 drops to 0.75.
                if (isGreen() && hasVehicle && nearestDistance < 200) {
                    waitTime = waitTime + dt;
                } else {
                    if (waitTime > 0) {
                        waitTime = waitTime - (dt * 2.5F);
                        if (waitTime < 0) {
                            waitTime = 0;
                        }
                    }
                }
            } else {
                manualTimer += dt;
                if (manualTimer >= manualBlinkPeriod) {
                    manualTimer = 0;
                    manualBlinkOn = !manualBlinkOn;
                }
            }
        }
    }

    /**
     * The tap area of the light: its icon at the node.
     */
    public void drawTouchZone(float x, float y, DrawContext drawContext) {
        drawIcon(x, y, drawContext);
    }

    public void drawLight(float x, float y, DrawContext drawContext) {
        drawSized(x, y, 0f, drawContext);
    }

    public void drawLight(float x, float y, float rotation, DrawContext drawContext) {
        drawSized(x, y, rotation, drawContext);
    }

    /**
     * A light taken out of the queue blinks yellow (manual) until it is put back.
     */
    public void setQueueActive(boolean active) {
        setManual(!active);
    }

    /**
     * True only in the parent's GREEN_STATE, whose redLit flag draws the GREEN lamp.
     */
    public boolean isOpen() {
        return parent.state == GREEN_STATE;
    }

    public boolean isClosing() {
        return isWarning();
    }

    /**
     * @return true when a vehicle is held at this light
     */
    public boolean hasWaiters() {
        // Needs both a registered vehicle and isWaiting, so a manual light never has waiters.
        return hasVehicle() && isWaiting();
    }

    public boolean isStopped() {
        return isWaiting();
    }

    public float getNearestOffset() {
        return nearestOffset;
    }

    public TrafficLight getParent() {
        return parent;
    }

    public RoadAgent getNearestPathNode() {
        return nearestPathNode;
    }

    public Vector2 getStopPoint() {
        return stopPoint;
    }

    public Vector2 getExitPoint() {
        return exitPoint;
    }

    public Vector2 getPosition() {
        return position;
    }

    public void save(TypedMap typedMap, String prefix) {
        typedMap.putIfChanged(prefix + "g", greenTime, -1);
        typedMap.putIfChanged(prefix + "r", redTime, -1);
    }

    public int getGreenTime() {
        return greenTime;
    }

    public int getRedTime() {
        return redTime;
    }

    public float getWaitTime() {
        return waitTime;
    }

    public float getNearestDistance() {
        return nearestDistance;
    }

    public Vector2 getHaloPoint() {
        return haloPoint;
    }

    public Vector2 getDirectionPoint() {
        return directionPoint;
    }

    public boolean isWaiting() {
        return !isManual() && isGreen();
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isLinked() {
        return parent != this;
    }

    /**
     * True in the parent's RED_STATE or TRANSITION_STATE and false in GREEN_STATE and
     * YELLOW_STATE; isWaiting and the wait time count on it.
     */
    public boolean isGreen() {
        final int state = parent.state;
        return state == RED_STATE || state == TRANSITION_STATE;
    }

    public boolean hasVehicle() {
        return hasVehicle;
    }

    public boolean isWarning() {
        return parent.state == TRANSITION_STATE;
    }

    public void clearVehicle() {
        // Clearing updating also lets update run again, so call this once per frame before
        // registerVehicle and update.
        this.updating = false;
        this.hasVehicle = false;
        this.nearestDistance = Float.MAX_VALUE;
    }

    /**
     * Called by a parent's setState with the new state value.
     */
    public interface Listener {
        void onStateChanged(int state);
    }

}
