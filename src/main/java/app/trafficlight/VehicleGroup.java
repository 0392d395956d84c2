package app.trafficlight;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group of actors that move and turn together, such as a vehicle's body, lights and signs, or
 * the sprites of one effect.
 */
public class VehicleGroup extends Group {
}
