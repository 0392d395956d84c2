/*
 * Constant balance values: maximum 500, minimum 200, interval 50 and count 2, the same on every
 * call.
 */
package app.balance;

public class LargeProfile implements Profile
{

	@Override
	public int getMaxValue()
	{
		return 500;
	}

	@Override
	public int getInterval()
	{
		return 50;
	}

	@Override
	public int getMinValue()
	{
		return 200;
	}

	@Override
	public int getCount()
	{
		return 2;
	}
}
