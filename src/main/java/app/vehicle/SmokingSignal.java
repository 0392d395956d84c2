package app.vehicle;

import com.badlogic.gdx.graphics.Color;

import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import app.assets.Junction;
import colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParticleEmitter;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

/**
 * Signal variant that can emit smoke.
 */
public class SmokingSignal extends ControllableElement {

	private static final ColorEntry SMOKE_TINT;

	/**
	 * The flag alone decides whether smoke is drawn or positioned. The emitter is created on first
	 * enable and never released afterwards.
	 */
	private boolean smoking2;
	private ParticleEmitter smoke;

	/**
	 * Creates a smoking signal.
	 *
	 * @param type spawner vehicle type
	 * @param junction button skin strategy
	 * @param weather active weather effect
	 * @param layerStrategy layer allocation strategy
	 */
	public SmokingSignal(VehicleType type, Junction junction, WeatherEffect weather, Binding layerStrategy) {
		super(type, junction, weather, layerStrategy);
	}

	@Override
	public void drawGhost(int drawLayer, DrawContext renderer) {
		super.drawGhost(drawLayer, renderer);
		// Checking the flag also covers the null emitter, because the emitter exists whenever the
		// flag is true.
		if (smoking2) {
			this.smoke.drawParticles(renderer);
		}

	}

	@Override
	public void startRoute(PathSequence data) {
		super.startRoute(data);
		// Each new route starts without smoke. The emitter object is kept for reuse.
		this.smoking2 = false;
	}

	@Override
	public void setDepth(float depth) {
		// Repositioning happens only while smoking, so a disabled emitter keeps its last position.
		if (this.smoking2) {
			// Emitter sits 24 units behind the element, rotated with it.
			this.smoke.set(-24.0F, 0.0F).rotateRad(this.getHeading()).add(getPosition());
			this.smoke.setDepth(depth);
		}
		super.setDepth(depth);
	}

	/**
	 * Returns particle emitter used by this vehicle.
	 *
	 * @return particle emitter
	 */
	public ParticleEmitter getSmoke() {
		return this.smoke;
	}

	/**
	 * Enables or disables smoke emission.
	 *
	 * @param smoking2 selected value
	 */
	public void setSmoking2(boolean smoking2) {
		// Only a real change acts. Disabling just clears the flag and leaves the emitter's playing
		// state untouched.
		if (this.smoking2 != smoking2) {
			this.smoking2 = smoking2;
			if (smoking2) {
				if (this.smoke == null) {
					this.smoke = (ParticleEmitter) ExtraContext.SMOKE_EMITTER.create();
					this.smoke.setScale(0.7F);
					this.smoke.setColor8(SMOKE_TINT);
				}

				this.smoke.setPlaying(true);
			}
		}

	}

	static {
		SMOKE_TINT = new ColorEntry(new Color(0.4F, 0.4F, 0.4F, 0.7F), -1);
	}
}
