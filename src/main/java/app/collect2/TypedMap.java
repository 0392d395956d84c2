/*
 * String-keyed map whose readers work on each stored value's toString text. The required readers
 * throw when a key is missing. The ...Or readers fall back to the default: when the key is absent,
 * the default is turned into text and parsed back, and any parse failure is caught. Writes
 * normally go through putLogged, which prints a line when a key is replaced; putRaw skips that.
 * The later methods delegate to the earlier ones under other names.
 */
package app.collect2;

import java.util.HashMap;

/**
 * A map class with typed resolvers.
 */
public class TypedMap extends HashMap
{
	private static final long serialVersionUID = 1663307822112879914L;

	private String getRequired(Object key)
	{
		Object lValue = super.get(key);
		if (lValue == null)
		{
			throw new NullPointerException("No value with that key exist!");
		}

		return lValue.toString();
	}

	/** Returns the string value of the key, if not found, it returns the default value's string or returns null */
	private String readString(Object key, Object pDefault)
	{
		Object lValue = super.get(key);
		if (lValue == null)
		{
			return pDefault == null ? null : String.valueOf(pDefault);
		}

		return lValue.toString();
	}

	private boolean parseBoolean(String pString)
	{
		// Only "true" in any letter case, or "1", counts as true; any other text such as "yes" or
		// "0" gives false, not the caller's default.
		return pString.equalsIgnoreCase("true") || pString.equals("1");
	}

	public boolean getBoolean(Object key, boolean pDefault)
	{
		try
		{
			return parseBoolean(readString(key, pDefault));
		} catch (Exception e)
		{
			return pDefault;
		}
	}

	public float getFloat(Object key)
	{
		return Float.parseFloat(getRequired(key));
	}

	public float getFloatOr(Object key, float pDefault)
	{
		try
		{
			return Float.parseFloat(readString(key, pDefault));
		} catch (Exception e)
		{
			return pDefault;
		}
	}

	public int getInt(Object key)
	{
		return Integer.parseInt(getRequired(key));
	}

	public int getIntOr(Object key, int pDefault)
	{
		try
		{
			// Example: a stored Float 1.5 reads as the text "1.5", which Integer.parseInt rejects,
			// so the default is returned; a missing key yields the default's own text, which is
			// parsed back.
			return Integer.parseInt(readString(key, pDefault));
		} catch (Exception e)
		{
			return pDefault;
		}
	}

	public long getLongOr(Object key, long pDefault)
	{
		try
		{
			return Long.parseLong(readString(key, pDefault));
		} catch (Exception e)
		{
			return pDefault;
		}
	}

	public String getStringOr(Object key, String pDefault)
	{
		return readString(key, pDefault);
	}

	public Object putLogged(String key, Object pValue)
	{
		Object lOld = super.put(key, pValue);
		if (lOld != null)
		{
			System.out.println("Overwritten key " + key + ", was " + lOld + " new " + pValue);
		}

		return lOld;
	}

	public void putIfChanged(String key, Object pValue, Object pDefaultValue)
	{
		// This compares references, not equals(), so two distinct objects with equal contents are
		// still written.
		if (pValue != pDefaultValue)
		{
			putLogged(key, pValue);
		}
	}

	public Object putRaw(String key, Object pValue)
	{
		return super.put(key, pValue);
	}

	@Override
	public Object put(Object key, Object pValue)
	{
		// Every plain put is logged, and a key that is not a String fails the cast with
		// ClassCastException.
		return putLogged((String)key, pValue);
	}

	/**
	 * The readers and writers below are the ones above under the names other callers use.
	 */
	public int getInt(Object key, int pDefault)
	{
		return getIntOr(key, pDefault);
	}

	public float getFloat(Object key, float pDefault)
	{
		return getFloatOr(key, pDefault);
	}

	public boolean getBool(Object key, boolean pDefault)
	{
		return getBoolean(key, pDefault);
	}

	public String getString(Object key, String pDefault)
	{
		return getStringOr(key, pDefault);
	}

	public Object putInt(String key, int pValue)
	{
		return putLogged(key, pValue);
	}

	public Object putBoolean(String key, boolean pValue)
	{
		return putLogged(key, pValue);
	}

	public void putUnlessDefault(String key, Object pValue, Object pDefaultValue)
	{
		putIfChanged(key, pValue, pDefaultValue);
	}
}
