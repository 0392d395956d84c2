/*
 * Four integer balance values that each implementation supplies: maximum, count, minimum and
 * interval.
 */
package app.balance;

public interface Profile
{

	int getMaxValue();

	int getCount();

	int getMinValue();

	int getInterval();
}
