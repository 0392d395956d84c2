package app.collect2;

/**
 * Implementations read their settings with the TypedMap getters.
 */
public interface MapLoader
{

	/**
	 * Loads values from the given map
	 *
	 * @param pMap the map which contains the data
	 */
	void load(TypedMap pMap);
}
