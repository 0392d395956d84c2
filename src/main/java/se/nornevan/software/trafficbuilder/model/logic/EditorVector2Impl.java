/*
 * A concrete editor point whose only extra state is a moveability flag fixed at construction; the
 * no-argument constructor makes it immovable.
 */
package se.nornevan.software.trafficbuilder.model.logic;

public class EditorVector2Impl extends EditorVector2 {

	private static final long serialVersionUID = -6083162882462534168L;


	private final boolean mIsMoveable;
	
	
	public EditorVector2Impl() {
		this(false);
	}
	
	public EditorVector2Impl(boolean isMoveable) {
		mIsMoveable = isMoveable;
	}
	
	@Override
	public void updateBounds() {
		//no implementation
	}
	
	@Override
	public boolean isMoveable() {
		return mIsMoveable;
	}
}
