/*
 * Balance values pinned to zero: maximum and minimum are 0, with interval 10 and count 50.
 */
package app.balance;

public class ZeroProfile implements Profile
{

	@Override
	public int getMaxValue()
	{
		return 0;
	}

	@Override
	public int getInterval()
	{
		return 10;
	}

	@Override
	public int getMinValue()
	{
		return 0;
	}

	@Override
	public int getCount()
	{
		return 50;
	}
}
