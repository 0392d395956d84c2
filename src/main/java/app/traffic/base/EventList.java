/*
 * Holds the elements that running events have claimed, in a SwapRemoveList. The list is reachable
 * directly through items or through the contains, add, remove and clear wrappers that Event's
 * helpers call.
 */
package app.traffic.base;

import java.util.List;

import app.collect2.SwapRemoveList;

public class EventList {

	public final List items;

	public EventList() {
		this.items = new SwapRemoveList();
	}

	public boolean contains(Object element) {
		return items.contains(element);
	}

	public void add(Object element) {
		items.add(element);
	}

	public void remove(Object element) {
		items.remove(element);
	}

	public void clear() {
		items.clear();
	}

}
