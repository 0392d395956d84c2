package app.balance;

import app.game.GameMath;

/**
 * Same random ranges and interval as RandomQuickProfile; only the count is fixed by the caller.
 */
public class ParamProfile implements Profile
{
	private final int count;

	/**
	 * Creates an instance of this class using a parameter for the count
	 *
	 * @param pCount the value returned by getCount
	 */
	public ParamProfile(int pCount)
	{
		count = pCount;
	}

	@Override
	public int getMaxValue()
	{
		// New draw per call: 200 plus up to 80 times the random value.
		return (int) (GameMath.randomFloat() * 80.0f + 200.0f);
	}

	@Override
	public int getInterval()
	{
		return 20;
	}

	@Override
	public int getMinValue()
	{
		return (int) (GameMath.randomFloat() * 15.0f + 40.0f);
	}

	@Override
	public int getCount()
	{
		return count;
	}
}
