/*
 * Base for the effects: subclasses implement activation, per-frame update, drawing through a
 * DrawContext and reset, while applyTint is a no-op unless overridden. Factories build a fresh
 * instance on each create.
 */
package app.effects;

import app.traffic.DrawContext;
import app.trafficlight.VehicleGroup;
import com.badlogic.gdx.graphics.Color;

public abstract class Effect extends VehicleGroup {

    public abstract void setActive(boolean active);
    public abstract void update(float deltaTime);
    public abstract void draw4(DrawContext dc);
    public abstract void reset();
    public void applyTint(Color col) {}


    public static abstract class EffectFactory {
        public EffectFactory() { }
        public abstract Effect create();
    }

}
