/*
 * Composes several effects into one by forwarding each lifecycle call (draw4, setActive, update,
 * reset) to every child in array order. The factory builds the group and fills slot i from child
 * factory i. A group is usable only after every slot has been filled through addChild.
 */
package app.effects;

import app.traffic.DrawContext;

public class ActorGroup extends Effect {

    private final Effect[] children;

    /**
     * Slots start null, and any slot left empty makes the forwarding loops throw a
     * NullPointerException.
     */
    public ActorGroup(int childrenCount) {
        children = new Effect[childrenCount];
    }

    @Override
    public void draw4(DrawContext dc) {
        for (int i = 0; i < children.length; i++) {
            children[i].draw4(dc);
        }
    }

    @Override
    public void setActive(boolean active) {
        for (int i = 0; i < children.length; i++) {
            children[i].setActive(active);
        }
    }

    @Override
    public void update(float deltaTime) {
        for (int i = 0; i < children.length; i++) {
            children[i].update(deltaTime);
        }
    }

    public void addChild(int i, Effect childEffect) {
        children[i] = childEffect;
        // Besides storing the child in its slot, it also hands the child to addActor.
        this.addActor(childEffect);
    }

    /**
     * Returns the backing array itself, so writes to it replace children without going through
     * addActor.
     */
    public Effect[] getEffects() {
        return children;
    }

    @Override
    public void reset() {
        for (int i = 0; i < children.length; i++) {
            children[i].reset();
        }
    }

    public static class ActorGroupFactory extends Effect.EffectFactory {

        private final Effect.EffectFactory[] children;

        public ActorGroupFactory(Effect.EffectFactory... children) {
            this.children = children;
        }

        @Override
        public Effect create() {
            ActorGroup effect = new ActorGroup(children.length);
            for (int i = 0; i < children.length; i++) {
                effect.addChild(i, children[i].create());
            }
            return effect;
        }
    }
}
