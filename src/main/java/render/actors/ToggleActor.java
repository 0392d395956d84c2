package render.actors;

import app.traffic.DrawContext;
import app.trafficlight.VehicleGroup;

public abstract class ToggleActor extends VehicleGroup
{
	// Two independent boolean flags; subclasses draw their lit sprite while enabledA is set.
	protected boolean enabledA = false;
	protected boolean enabledB = false;

	public void setFlags(boolean a, boolean b)
	{
		this.enabledA = a;
		this.enabledB = b;
	}

	public abstract void drawSign(DrawContext context);

	/**
	 * Each create call returns a new actor, so every vehicle gets its own sprite and flags.
	 */
	public static abstract class ActorFactory
	{
		abstract public ToggleActor create();
	}
}
