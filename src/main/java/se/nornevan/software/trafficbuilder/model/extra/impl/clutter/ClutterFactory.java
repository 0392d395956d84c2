/*
 * Holds one ClutterType from the shared EffectVariants list and builds new clutter objects of that
 * type on request. createClutterObject makes an object from the type's ExtraEffectType and
 * attaches it to the object that ClutterCache keeps for that type, so the new object copies its
 * settings from that cached object. attachTo copies the chosen type from another factory.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import se.nornevan.software.trafficbuilder.EffectVariants;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.extra.ClutterCache;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;

public class ClutterFactory extends EffectWorldObject {

    private ClutterType mClutterType;

    public ClutterFactory(ExtraEffectType type) {
        super(type);
        // Defaults to the first clutter type, so getClutterId and createClutterObject have a type
        // before any selection is made.
        setClutterType(EffectVariants.get().clutterTypes[0]);
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void setPlaying(boolean play) {

    }

    public void setClutterType(ClutterType type) {
        mClutterType = type;
    }

    public ClutterType getClutterType() {
        return mClutterType;
    }

    public void setClutterIndex(int index) {
        setClutterType(MathUtil.wrapIndex(EffectVariants.get().clutterTypes, index));
    }

    public int getClutterId() {
        return mClutterType.getId();
    }

    @Override
    public void attachTo(EffectWorldObject origin) {
        super.attachTo(origin);

        if (origin instanceof ClutterFactory) {
            setClutterType(((ClutterFactory) origin).getClutterType());
        }
    }

    public EffectWorldObject createClutterObject() {
        // The object is created first and then attached. For example, a new Dumpster takes the
        // cached dumpster's color entry through Dumpster.attachTo.
        final EffectWorldObject object = mClutterType.type.createObject();
        object.attachTo(ClutterCache.get().get(mClutterType.type));
        return object;
    }
}
