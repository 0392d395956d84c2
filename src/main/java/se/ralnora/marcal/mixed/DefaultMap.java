package se.ralnora.marcal.mixed;

import java.util.HashMap;

/**
 * Similar to the HashMap class but can return values
 * or their defaults at the same time or put objects
 * that then gets overwritten with a warning message.
 */
public class DefaultMap extends HashMap
{

	private static final long serialVersionUID = 1663307822112879914L;

	/**
	 * Every put goes through putWarnOnOverwrite, so a non-String key throws ClassCastException; a
	 * null key passes the cast.
	 */
	@Override
	public Object put(Object key, Object value) {
		return putWarnOnOverwrite((String)key, value);
	}

	/**
	 * Gets the value that has the key given and if the value
	 * does not exist or is null return a provided default value.
	 */
	public String getStringOrDefault(Object key, String defaultValue) {
		return getValueOrDefault(key, defaultValue);
	}

	/**
	 * Gets the value that has the key given and parse it to int.
	 * Note that if it does not exist it throws an error.
	 */
	public int getInt(Object key) {
		String value = getRequiredValue(key);
		return Integer.parseInt(value);
	}
	
	/**
	 * Gets the value that has the key given and if the value
	 * does not exist or is null return a provided default value.
	 * It will try to parse the value to int if for example an
	 * invalid string is given this will also return the
	 * provided default value.
	 */
	public int getIntOrDefault(Object key, int defaultValue) {
		// The default is turned into a string and parsed the same way as a stored value, so a
		// stored value that fails to parse also gives the default.
		try {
			String value = getValueOrDefault(key, defaultValue);
			return Integer.parseInt(value);
		} catch(Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Gets the value that has the key given and parse it to float.
	 * Note that if it does not exist it throws an error.
	 */
	public float getFloat(Object key) {
		String value = getRequiredValue(key);
		return Float.parseFloat(value);
	}
	
	/**
	 * Gets the value that has the key given and if the value
	 * does not exist or is null return a provided default value.
	 * It will try to parse the value to float if for example an
	 * invalid string is given this will also return the
	 * provided default value.
	 */
	public float getFloatOrDefault(Object key, float defaultValue) {
		try {
			String value = getValueOrDefault(key, defaultValue);
			return Float.parseFloat(value);
		} catch(Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Gets the value that has the key given and if the value
	 * does not exist or is null return a provided default value.
	 * It will try to parse the value to long if for example an
	 * invalid string is given this will also return the
	 * provided default value.
	 */
	public long getLongOrDefault(Object key, long defaultValue) {
		try {
			String value = getValueOrDefault(key, defaultValue);
			return Long.parseLong(value);
		} catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Gets the value that has the key given and if the value
	 * does not exist or is null return a provided default value.
	 * It will try to parse the value to boolean if for example an
	 * invalid string is given this will also return the
	 * provided default value.
	 */
	public boolean getBooleanOrDefault(Object key, boolean defaultValue) {
		try {
			// parseBoolean never throws on a non-null string, so an unrecognised stored value
			// gives false, not the default. The default is used only when the key is absent or
			// mapped to null.
			String value = getValueOrDefault(key, defaultValue);
			return parseBoolean(value);
		} catch(Exception e) {
			return defaultValue;
		}
	}
	
	private boolean parseBoolean(String value) {
		// Accepts "true" in any letter case or exactly "1"; everything else, such as "yes" or "
		// 1", is false.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}
	
	/*
        Get a required value and throw an error if it is missing
	 */
	private String getRequiredValue(Object key) {
		Object value = super.get(key);
		// A key mapped to null counts as missing here.
		if(value == null)
			throw new NullPointerException("No value with that key exist!");
		return value.toString();
	}
	
	/*
        Get a value or, if it is null, the provided default value as a string
	 */
	private String getValueOrDefault(Object key, Object defaultValue) {
		Object value = super.get(key);
		return value == null ? defaultValue == null ? null : String.valueOf(defaultValue) : value.toString();
	}
	
	/**
	 * Puts the value in this HashMap if it is not the same
	 * object as the default value, otherwise it will not put
	 * the provided value.
	 */
	public void putIfChanged(String key, Object value, Object defaultValue) {
		// Compares references, not equals, so an equal but distinct object is still stored.
		if(value != defaultValue)
			putWarnOnOverwrite(key, value);
	}
	
	/**
	 * Calls put(key, value) with the put method behavior except
	 * this method prints a warning message if a non null object
	 * was replaced.
	 */
	@SuppressWarnings("unchecked")
	public Object putWarnOnOverwrite(String key, Object value) {
		Object old = super.put(key, value);
		// Adding a new key or replacing a null mapping prints nothing.
		if(old != null)
			System.out.println("Overwritten key " + key);
		return old;
	}
	
	/**
	 * The same as the put method but makes sure this
	 * put method of HashMap is used instead of any custom
	 * override put method.
	 */
	@SuppressWarnings("unchecked")
	public Object putRaw(String key, Object value) {
		// Skips the warning that put and putWarnOnOverwrite print.
		return super.put(key, value);
	}
}
