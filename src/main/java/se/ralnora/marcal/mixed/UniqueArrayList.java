/*
 * List whose add skips an element that contains finds, and returns false instead.
 */
package se.ralnora.marcal.mixed;

import java.util.ArrayList;

public class UniqueArrayList<T> extends ArrayList<T>{

	private static final long serialVersionUID = 8536185597761411692L;

	@Override
	public boolean add(T t) {
		if(!contains(t)) {
			return super.add(t);
		}
		return false;
	}
}
