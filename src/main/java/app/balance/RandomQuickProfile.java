/*
 * Draws new bounds on every call: the maximum is 200 plus 80 times GameMath.randomFloat() and the
 * minimum is 40 plus 15 times it, both truncated to int, while interval 20 and count 4 stay fixed.
 */
package app.balance;

import app.game.GameMath;

public class RandomQuickProfile implements Profile
{


	@Override
	public int getMaxValue()
	{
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
		return 4;
	}
}
