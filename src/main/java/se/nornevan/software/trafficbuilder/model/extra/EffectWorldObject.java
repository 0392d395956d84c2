/*
 * Base for objects placed in the level on behalf of an ExtraEffectType, carrying a position, an
 * id, a layer and the editor points used to move them. saveState writes the type's own data first
 * and then x, y and the layer as z. loadState reads them back, falling back to loadLayer when z is
 * absent. Many drawing, path and attach methods are empty hooks for subclasses. Visibility is
 * cached: checkOnScreen updates mIsOnScreen from getBoundingBox, and isOnScreen returns whatever
 * the last check left.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.controlled.ids.IdGenerator;
import se.nornevan.software.trafficbuilder.model.Entity;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2Impl;
import se.nornevan.software.trafficbuilder.model.logic.MapSerializable;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox2;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.ingame.EditorFilter;

/**
 * A world object that belongs to an {@link ExtraEffectType}
 */
public abstract class EffectWorldObject extends EditorVector2Impl implements Entity, MapSerializable {
    private static final long serialVersionUID = 7484150246047270812L;

    /**
     * Taken from IdGenerator at construction; setId replaces it, for example when an id is
     * restored.
     */
    private int mId = IdGenerator.nextId();
    /** Is the vector on screen ? */
    private boolean mIsOnScreen = true;
    /**
     * Placeholder 10 by 10 box at the origin; subclasses resize it, and this class's own
     * getBoundingBox does not return it.
     */
    protected final BoundingBox2 mBoundingBox = new BoundingBox2(0, 0, 10, 10);
    private final ExtraEffectType mType;
    private int mLayer = 0; // What layer the object is on, saved as the "z" value
    private EditorVector2[] mEditorPoints;
    private int mRenderMask = 0;

    public EffectWorldObject(final ExtraEffectType type) {
        mType = type;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(final int id) {
        mId = id;
    }

    @Override
    public boolean matchesFilter(final EditorFilter filter) {
        // Passes when the filter names no effect type, or names exactly this object's type,
        // compared by reference.
        return super.matchesFilter(filter) && (filter.getEffectType() == null
                || filter.getEffectType() == getParent());
    }

    @Override
    public boolean matchesType(final int layer) {
        // updateVector returns the layer, so this matches by layer number.
        return layer == updateVector();
    }

    @Override
    public void readState(final DynamicMap<Integer> idMap) {
       // No default implementation
    }

    @Override
    public void saveState(final DefaultMap map) {
        // A null type, as in objects created without one, writes only position and layer.
        if (mType != null) {
            mType.save(map);
        }
        map.putWarnOnOverwrite("x", getX());
        map.putWarnOnOverwrite("y", getY());
        map.putWarnOnOverwrite("z", updateVector());
    }

    @Override
    public void loadState(final DynamicMap<Integer> idMap, final DefaultMap map) {
        a(map.getFloatOrDefault("x", 0f),
                map.getFloatOrDefault("y", 0f));
        // -100 marks a missing z; e.g. a map without "z" gives -100, so loadLayer decides, which
        // returns 0 here. A stored z of exactly -100 is handled the same way.
        final int z = map.getIntOrDefault("z", -100);
        setLayer(z == -100 ? loadLayer(map) : z);
    }

    /**
     * Override this method if you need to read in the layer in some other way
     */
    protected int loadLayer(final DefaultMap map) {
        return 0;
    }

    public int updateVector() {
        return mLayer;
    }


    /** Set the layer that we are on (For pseudo Z-coordinates) */
    public void setLayer(final int layer) {
        mLayer = layer;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    public void addPathNodes(final LevelContext context, final List<PathNode> nodeList,
            final List<PathSegment> pathList) {

    }

    public ExtraEffectType getParent() {
        return mType;
    }

    /**
     * Set the editor points that we use.
     * Note: Will default to this vector if not set!
     */
    protected void setEditorPoints(final EditorVector2... v) {
        mEditorPoints = v;
    }

    public EditorVector2[] getAngle() {
        // Lazily defaults to an array holding only this object; once created it is kept until
        // setEditorPoints replaces it.
        if (mEditorPoints == null) {
            mEditorPoints = new EditorVector2[] {this};
        }
        return mEditorPoints;
    }

    @Override
    public int getFilterMask() {
        return 2;
    }

    public void getAngleRadians() {
    }


    public BoundingBox getBoundingBox() {
        return null;
    }

    /** Note: Only updated when {@link #checkOnScreen(float, float, float, float)} was executed last */
    public boolean isOnScreen() {
        return mIsOnScreen;
    }


    public void checkOnScreen(final float x, final float y, final float w, final float h) {
        // With no bounding box the previous visibility is kept.
        if (getBoundingBox() != null) {
            mIsOnScreen = getBoundingBox().overlaps(x, y, w, h);
        }
    }

    public void attachTo(final EffectWorldObject parent) {}

    public abstract void setPlaying(final boolean playing);

    public void setRenderMask(final int mask) {
        mRenderMask = mask;
    }

    /**
     * Empty drawing hooks; subclasses override the passes they need.
     */
    public void drawBelow(final RenderContext context) {

    }

    public void drawAbove(final RenderContext context) {

    }

    public void drawSelection(final RenderContext context) {

    }

    public void drawOverlay(final RenderContext context) {

    }

    public void drawMain(final RenderContext context) {

    }
}
