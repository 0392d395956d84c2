/*
 * HashMap that prints a line whenever a put replaces an existing non-null value, and that offers
 * typed lookups through getIfInstance and resolve, which share one implementation.
 */
package app.collect2;

import java.util.HashMap;

public class StrictMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 8025286009399723925L;

	public <T> T getIfInstance(Object key, Class<T> pType)
	{
		Object lValue = get(key);
		if(lValue == null)
		{
			return null;
		}

		if(pType.isInstance(lValue))
		{
			return pType.cast(lValue);
		}

		// Null comes back both for a missing key and for a value of another type, so callers can't
		// tell these two cases apart.
		return null;
	}

	@Override
	public V put(K key, V pValue)
	{
		V lOld = super.put(key, pValue);
		if (lOld != null)
		{
			System.out.println(">>>>> ERROR object with id " + key + " overwritten! old = " + lOld.getClass().getSimpleName() + " new = " + pValue.getClass().getSimpleName());
		}
		return lOld;
	}

	/**
	 * Same as getIfInstance.
	 */
	public <T> T resolve(Object key, Class<T> pType)
	{
		return getIfInstance(key, pType);
	}
}
