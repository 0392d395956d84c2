/*
 * Concrete map entity whose movability is set once at construction, false by default; reset does
 * nothing.
 */
package app.trafficlight;

public class MoveableEntity extends MapEntity {

	private static final long serialVersionUID = -6083162882462534168L;

	private final boolean mIsMoveable;
	
	public MoveableEntity() {
		this(false);
	}

	public MoveableEntity(boolean moveable) {
		this.mIsMoveable = moveable;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public boolean isMoveable() {
		return mIsMoveable;
	}
	
}
