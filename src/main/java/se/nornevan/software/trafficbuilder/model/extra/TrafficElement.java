/*
 * Base for placeable map elements. Each instance takes a fresh id from MapStorage. link loads it
 * from keys x, y and z, and restore writes it back to those keys after its type's own data.
 * Culling uses getBounds, which is null here, so culling only starts once a subclass supplies
 * bounds. Editor points default to the element itself, and the many empty on* hooks are for
 * subclasses to override.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.mapfile.MapStorage;
import app.traffic.DrawContext;
import app.traffic.Positioned;
import app.traffic.TrafficModel;
import app.trafficlight.Linkable;
import app.trafficlight.MapEntity;
import app.trafficlight.MoveableEntity;
import java.util.List;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

abstract public class TrafficElement extends MoveableEntity implements Positioned, Linkable {


    private static final long serialVersionUID = 7484150246047270812L;

    private int mId= MapStorage.allocateId();

    private final ExtraContext mType;
    /**
     * Starts true, so an element stays drawn until updateOnScreen finds its bounds off screen.
     */
    private boolean mIsOnScreen= true;                   // culling
    private int mLayer;
    /**
     * Initial 10×10 box at the origin; subclasses such as TexturedElement reshape it in reset.
     */
    protected final MutableBounds mBoundingBox= new MutableBounds(0,0, 10,10);


    private int mRenderMask = 0;

    // control points
    private MapEntity[] mEditorPoints;
    private MapEntity[] mExtraPoints;

    public void onLinked(TrafficElement element) {

    }

    public Bounds getBounds() {
        return null;
    }

    public TrafficElement(ExtraContext type) {

        mType = type;
    }

    /**
     * Editor points; defaults to this entity alone.
     */
    public MapEntity[] getEditorPoints(){

        // Built lazily on the first call; a later setEditorPoints call replaces it.
        if( mEditorPoints == null ){
            mEditorPoints = new MapEntity[]{ this };
        }

        return mEditorPoints;
    }

    public int getLayer(){
        return mLayer;
    }

    public void setLayer( int layer ){
        mLayer = layer;
    }

    public MapEntity[] getExtraPoints() {
        return mExtraPoints;
    }

    /**
     * Layer used when the map stores none
     */
    protected int defaultLayer(TypedMap map){
        return 0;
    }

    public ExtraContext getType() {
        return mType;
    }

    abstract public void setPlaying(boolean isPlay);

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public void onStop() {

    }

    public void collectEntities(TrafficModel model, List entities, List others){

    }

    public void onStart() {

    }

    /**
     * Does not clip but uses bounds as base for if graphics should be rendered.
     */
    public void updateOnScreen( float minX, float minY, float sizeX, float sizeY){
        if( this.getBounds() != null ){
            // With null bounds the flag keeps its previous value.
            mIsOnScreen= this.getBounds().overlaps(minX, minY, sizeX, sizeY);
        }
    }

    public boolean isOnScreen(){
        return mIsOnScreen;
    }

    public void onTouchDown(DrawContext context) {

    }

    public void onTouchUp(DrawContext context) {

    }

    public void onDragStart(DrawContext context) {

    }

    @Override
    public int getLayerMask() {
        return 2;
    }

    public void onDrag(DrawContext context) {

    }

    public void onDragEnd(DrawContext context) {

    }

    public void onHoverExit(DrawContext context) {

    }

    @Override
    public boolean acceptsLayer( int layer ){
        // Only an exact layer match is accepted.
        return layer == getLayer();
    }

    protected void setEditorPoints(MapEntity ... entites){
        mEditorPoints= entites;
    }

    public void setExtraPoints(MapEntity ... extraPoints) {
        mExtraPoints = extraPoints;
    }

    @Override
    public void unlink(StrictMap storage) {

    }

    @Override
    public void link(StrictMap storage, TypedMap map) {
        set(map.getFloatOr("x", 0), map.getFloatOr("y", 0));

        // A missing z reads as -100 and falls back to defaultLayer, e.g. 0 here; a stored -100
        // falls back too. A missing x or y loads as 0.
        int layer = map.getIntOr("z", -100);
        setLayer( layer == -100 ? defaultLayer(map) : layer);
    }

    public void setRenderMask(int renderMask) {
        mRenderMask = renderMask;
    }

    @Override
    public void restore(TypedMap map) {

        // Type data goes into the same map before position and layer.
        if( mType != null ){
            mType.save(map);
        }

        map.putLogged("x", getX() );
        map.putLogged("y", getY() );
        map.putLogged("z", getLayer() );
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    @Override
    public boolean passesFilter(BoardActor.LayerState filter) {
        // Also requires the filter to have no group or the very same type object, compared by
        // reference.
        return super.passesFilter(filter) && (filter.getGroup() == null || filter.getGroup() == getType());
    }


}
