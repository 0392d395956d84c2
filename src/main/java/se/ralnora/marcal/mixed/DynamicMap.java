package se.ralnora.marcal.mixed;

import java.util.HashMap;

/**
 * A HashMap that prints a warning message when a value
 * is overwritten. Nulls are allowed keys.
 *
 * @param <K> The Key Class.
 */
public class DynamicMap<K> extends HashMap<K, Object> {
	
	private static final long serialVersionUID = 8025286009399723925L;
	
	public DynamicMap() {
		
	}
	
	/**
	 * Overloaded get method which returns the value as
	 * the specified class. If the value is not an instance of
	 * that type null is returned instead.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAs(Object key, Class<T> type) {
		Object value = get(key);
		// Returns null both when the key is missing and when the value has another type, so
		// callers cannot tell the two apart.
		if(value != null && type.isInstance(value))
			return (T)value;
		return null;
	}

	/**
	 * Just stores the object in this HashMap but if another Object is removed
	 * then a warning message is printed.
	 */
	@Override
	public Object put(K key, Object value) {
		Object old = super.put(key, value);
		// Only a replaced non-null value is reported; the new value may itself be null.
		if (old != null) {
			System.out.println(">>>>> ERROR object with id " + key + " overwritten! old = " + old.getClass().getSimpleName() + " new = " + (value == null ? "null" : value.getClass().getSimpleName()) );
		}
		return old;
	}
	
}
