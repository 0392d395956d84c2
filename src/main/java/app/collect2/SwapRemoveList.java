package app.collect2;

import java.util.ArrayList;

public class SwapRemoveList extends ArrayList
{

	/**
	 * Removal does not keep order: the last element moves into the freed slot, so nothing shifts.
	 */
	@Override
	public Object remove(int index)
	{
		// The last index needs no swap, and out-of-range indices take the plain path, which
		// throws.
		if (index < 0 || index >= size() - 1)
		{
			return super.remove(index);
		}

		// Move the last element into the freed slot instead of shifting
		Object lOldValue = get(index);
		set(index, super.remove(size() - 1));
		return lOldValue;
	}

	@Override
	public boolean remove(Object object)
	{
		int lIndex = super.lastIndexOf(object);
		if (lIndex != -1)
		{
			remove(lIndex);
			return true;
		}

		return false;
	}
}
