/*
 * A directed link between two integer node indices, with an integer cost, as consumed by Graph.
 */
package app.collect2;

public abstract class Edge
{
	public abstract int getFrom();

	public abstract int getTo();

	public abstract int getCost();
}
