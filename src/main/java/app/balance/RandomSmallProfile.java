/*
 * Draws new bounds on every call: the maximum is 50 plus 20 times GameMath.randomFloat() and the
 * minimum is 20 plus 10 times it, both truncated to int, while interval 15 and count 7 stay fixed.
 */
package app.balance;

import app.game.GameMath;

public class RandomSmallProfile implements Profile
{


	@Override
	public int getMaxValue()
	{
		return (int) (GameMath.randomFloat() * 20.0f + 50.0f);
	}

	@Override
	public int getInterval()
	{
		return 15;
	}

	@Override
	public int getMinValue()
	{
		return (int) (GameMath.randomFloat() * 10.0f + 20.0f);
	}

	@Override
	public int getCount()
	{
		return 7;
	}
}
