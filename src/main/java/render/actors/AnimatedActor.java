/*
 * Base for scene actors whose animation advances a progress value through [0, 1) under one of
 * three states and samples it through shared lookup tables. setMirrored fills the mirror tables
 * that the sample methods read, so it has to run before any sampling. Because the tables and
 * offsetStep are static, one call switches every subclass at once. Subclasses read progress when
 * they draw through draw3.
 */
package render.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.traffic.DrawContext;

public abstract class AnimatedActor extends Actor {

    /**
     * Shared by all subclasses; setMirrored sets it to -8 when mirrored and to 8 otherwise.
     */
    protected static float offsetStep = 8;

    private static final float[] pulseTable = {
            0,10,20,30,40,50,60,70,80,90,100,
            100,100,
            90,80,70,60,50,40,30,20,10,0,0,0,0,0
    };

    /**
     * Filled only by setMirrored and all zeros until then; the other two mirror tables work the
     * same way.
     */
    private static final float[] pulseTableMirror = new float[pulseTable.length];

    private static final float[] shiftTable = {
            0,8,16,24,32,40,48,56,64,72,80,
            80,80,
            72,64,56,48,40,32,24,16,8,0,0,0,0,0
    };

    private static final float[] shiftTableMirror = new float[shiftTable.length];

    private static final float[] angleTable = {
            180,162,144,126,108,90,72,54,36,18,0,
            0,0,
            18,36,54,72,90,108,126,144,162,180,180,180
    };

    private static final float[] angleTableMirror = new float[angleTable.length];

    private int state = 0;

    protected float progress = 0;

    private float phase = 0f;

    private final float speed;

    public AnimatedActor(float speed) {
        this.speed = speed;
    }

    /**
     * Truncates f times the table length to get an index, so f must lie in [0, 1). For the
     * 25-entry angle table with mirroring on, f = 0.5 gives index 12 (value 0) and f = 0.96 gives
     * index 24 (value 180).
     */
    public static final float sampleAngle(float f) {
        return angleTableMirror[(int) (f * angleTableMirror.length)];
    }

    public static final float samplePulse(float f) {
        return pulseTableMirror[(int) (f * pulseTableMirror.length)];
    }

    public static final float sampleShift(float f) {
        return shiftTableMirror[(int) (f * shiftTableMirror.length)];
    }

    /**
     * With value true the mirror tables copy the base tables. With false each entry becomes 180
     * minus the base entry, so pulse 30 becomes 150.
     */
    public static void setMirrored(boolean value) {

        for(int i = 0; i < pulseTableMirror.length; i++) {
            pulseTableMirror[i] = value ? pulseTable[i] : 180 - pulseTable[i];
        }

        for(int i = 0; i < shiftTableMirror.length; i++) {
            shiftTableMirror[i] = value ? shiftTable[i] : 180 - shiftTable[i];
        }

        for(int i = 0; i < angleTableMirror.length; i++) {
            angleTableMirror[i] = value ? angleTable[i] : 180 - angleTable[i];
        }

        offsetStep = value ? -8 : 8;
    }

    /**
     * Restarts the waiting phase only when the state really changes. Progress is kept, so a cycle
     * already running carries on under the new state.
     */
    public void setState(int state) {
        if(this.state != state) {
            this.phase = 0;
            this.state = state;
        }
    }

    public void update(float delta) {
        switch(this.state) {
            case 0: {

                // A started cycle runs to its end, then stops
                if(progress > 0) {
                    // Progress only moves when it is already above zero, so state 0 never starts a
                    // cycle. It only finishes one left running by state 1 or 2 or set by a
                    // subclass.
                    progress += delta * speed;
                    if(progress > 1.0f) {
                        progress = 0;
                    }
                }
                break;
            }
            // Loops and keeps the remainder: progress 0.8 with delta 0.3 and speed 2 reaches 1.4
            // and becomes 0.4.
            case 2: {

                progress += delta * speed;
                if(progress >= 1.0f) {
                    progress %= 1.0f;
                }
                break;
            }
            case 1: {

                // Wait one phase, then run one cycle
                if(this.phase >= 1f) {
                    progress += delta * speed;
                    if(progress >= 1.0f) {
                        progress = 0;
                        // Clearing phase as well makes the wait repeat before the next cycle.
                        phase = 0;
                    }

                } else {
                    this.phase += delta * speed;
                }

                break;
            }
        }

    }

    /**
     * Returns to idle: state 0 with progress 0 keeps the actor still until a new state is set.
     */
    public void reset() {
        phase = 0;
        progress = 0;
        state = 0;
    }

    public abstract void draw3(DrawContext ctx, float delta);
}
