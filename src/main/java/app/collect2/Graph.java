/*
 * Stores directed weighted edges as one adjacency list per node index and searches for paths
 * between two nodes. addEdge grows the outer list until both endpoints have a slot, then files the
 * edge under its source. pathIterator passes that list to PathSearch, which polls SearchNode
 * entries from a priority queue ordered by accumulated cost and returns the edge list of the first
 * entry that reaches the target.
 */
package app.collect2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class Graph
{

	private List edges;

	public Graph(int pNodes)
	{
		if (pNodes < 0) throw new IllegalArgumentException();

		// pNodes only sizes the initial capacity; the list starts empty, and node slots appear
		// only as addEdge needs them.
		edges = new ArrayList(pNodes);
	}

	/**
	 * Adds an edge in the graph
	 */
	public void addEdge(Edge pEdge)
	{
		if (pEdge.getTo() < 0 || pEdge.getFrom() < 0) throw new IllegalArgumentException("Edge between invalid nodes, was from " + pEdge.getFrom() + " to " + pEdge.getTo());

		// Example: on an empty graph an edge from 2 to 5 adds six lists (indexes 0 to 5), so
		// lookups by either endpoint stay in range.
		while (edges.size() <= pEdge.getFrom() || edges.size() <= pEdge.getTo())
		{
			edges.add(new ArrayList());
		}

		((List) edges.get(pEdge.getFrom())).add(pEdge);
	}

	/**
	 * Returns an iterator which contains the edges of the lowest cost path from pFrom to pTo
	 */
	public Iterator pathIterator(int pFrom, int pTo)
	{
		return PathSearch.search(edges, pFrom, pTo);
	}


	private static abstract class PathSearch
	{
		public static Iterator search(List pEdges, int pStart, int pEnd)
		{
			int lNodes = pEdges.size();
			boolean[] lVisitedNodes = new boolean[lNodes];

			PriorityQueue pQueue = new PriorityQueue();
			pQueue.add(new SearchNode(pStart, 0, new ArrayList()));

			SearchNode lNode;

			while (true)
			{
				lNode = (SearchNode) pQueue.poll();
				if(lNode == null)
				{
					// The queue ran dry, so an unreachable target, or one past the last node slot,
					// gives null rather than an empty iterator.
					return null;
				}

				// A node can be queued several times, but only the first entry polled for it is
				// expanded; later entries are skipped once it is marked visited. When start equals
				// end, the result is an empty path.
				if (SearchNode.getNode(lNode) < lNodes && !lVisitedNodes[SearchNode.getNode(lNode)])
				{
					if (SearchNode.getNode(lNode) == pEnd)
					{
						return SearchNode.getPath(lNode).iterator();
					}

					lVisitedNodes[SearchNode.getNode(lNode)] = true;

					for (Object lObject : (List) pEdges.get(SearchNode.getNode(lNode)))
					{
						Edge lEdge = (Edge) lObject;
						if (!lVisitedNodes[lEdge.getTo()])
						{
							pQueue.add(new SearchNode(lNode, lEdge));
						}
					}
				}
			}
		}


		private static class SearchNode implements Comparable
		{
			private int node;
			private double cost;
			private List path;

			public SearchNode(int pNode, int pCost, List pPath)
			{
				node = pNode;
				cost = pCost;

				if (pPath == null)
				{
					path = new ArrayList();
				}
				else
				{
					path = pPath;
				}
			}

			static int getNode(SearchNode pNode)
			{
				return pNode.node;
			}

			static List getPath(SearchNode pNode)
			{
				return pNode.path;
			}

			public int compareCost(SearchNode pOther)
			{
				// Costs are summed as doubles, so large int edge costs don't overflow; signum maps
				// the difference to -1, 0 or 1.
				return (int) Math.signum(cost - pOther.cost);
			}

			@Override
			public int compareTo(Object pOther)
			{
				return compareCost((SearchNode) pOther);
			}

			public SearchNode(SearchNode pSource, Edge pEdge)
			{
				node = pEdge.getTo();

				path = new ArrayList();
				path.addAll(pSource.path);
				path.add(pEdge);

				double lSourceCost = pSource.cost;
				double lEdgeCost = pEdge.getCost();
				cost = lSourceCost + lEdgeCost;
			}
		}
	}
}
