/*
 * Wraps a Box2D World with zero gravity and sleeping enabled: it creates bodies and joints, steps
 * the simulation, and tears down by destroying joints, then bodies, then the native world.
 */
package app.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public class PhysicsWorld {
    private World world;
    private final Array bodies = new Array();
    /**
     * Reusable buffers that getJoints and getBodies fill in clearWorld.
     */
    private final Array joints = new Array();

    public PhysicsWorld() {
        this.world = new World(new Vector2(0.0f, 0.0f), true);
    }

    public Body createBody(BodyDef def) {
        return this.world.createBody(def);
    }

    public Joint createJoint(JointDef def) {
        return this.world.createJoint(def);
    }

    public void clearWorld() {
        if (this.world == null) {
            return;
        }
        // Joints go first because destroying a body also destroys its joints. The loops walk the
        // backing arrays, whose unused tails are null, hence the null checks.
        this.world.getJoints(this.joints);
        for (Object j : this.joints.items) {
            if (j != null) {
                this.world.destroyJoint((Joint) j);
            }
        }
        this.world.getBodies(this.bodies);
        for (Object b : this.bodies.items) {
            if (b != null) {
                this.world.destroyBody((Body) b);
            }
        }
    }

    /**
     * Afterwards the world is null, so createBody, step and the other methods must not be called.
     */
    public void dispose() {
        World world = this.world;
        if (world != null) {
            clearWorld();
            world.dispose();
            this.world = null;
        }
    }

    public World getWorld() {
        return this.world;
    }

    public void destroyBody(Body body) {
        if (this.world.getBodyCount() > 0) {
            this.world.destroyBody(body);
        }
    }

    public void step(float delta) {
        // Uses 6 velocity and 2 position iterations per step.
        this.world.step(delta, 6, 2);
    }
}
