/*
 * Entry-set view for ArrayMap that reads, iterates and clears the map's own list, so removing
 * through its iterator removes from the map.
 */
package com.lorrazo.ba.util;

import java.util.AbstractSet;
import java.util.Iterator;

final class ArrayMapEntrySet extends AbstractSet {
	private ArrayMap map;

	ArrayMapEntrySet(ArrayMap map) {
		super();
		this.map = map;
	}

	public final void clear() {
		this.map.list.clear();
	}

	public final Iterator iterator() {
		return map.list.iterator();
	}

	public final int size() {
		return map.list.size();
	}
}
