/*
 * Copies the list's elements into an array that is kept per list size. Repeated calls at the same
 * size therefore overwrite and return the same array instead of allocating a new one, and
 * subclasses choose the array's type through createArray.
 */
package app.collect2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class CachedArrayList extends ArrayList
{
	private static final long serialVersionUID = 3711388206413328009L;

	private final Map<Integer, Object[]> mCachedArrays = new HashMap<Integer, Object[]>();

	public Object[] toCachedArray()
	{
		Object[] lArray = mCachedArrays.get(size());
		if (lArray == null)
		{
			lArray = createArray(size());
			mCachedArrays.put(size(), lArray);
		}

		for (int i = 0; i < size(); i++)
		{
			lArray[i] = get(i);
		}
		
		return lArray;
	}

	protected abstract Object[] createArray(int pLength);
}
