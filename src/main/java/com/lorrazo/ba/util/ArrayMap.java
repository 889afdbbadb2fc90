/*
 * Map kept as an insertion-ordered list of entries, using linear search instead of hashing. put
 * adds or replaces entries. Every other read or remove comes from AbstractMap walking entrySet, a
 * lazily created view over the same list, so a change made through either one shows in both.
 * Custom serialization writes the list but never the cached view.
 */
package com.lorrazo.ba.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/*
 * An array-based implementation of java.util.Map
 */
public class ArrayMap<K,V> extends AbstractMap<K,V> implements  
Serializable, Cloneable {
	private static final long serialVersionUID = 4638018125560214478L;

	/**
	 * Mutable entry whose equals and hashCode follow the Map.Entry contract, so it compares equal
	 * to entries from other Map implementations.
	 */
	static class Entry implements Serializable, Map.Entry {
		private static final long serialVersionUID = -5102537653979829284L;
		protected Object key;
		protected Object value;

		public Entry(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		public Object getKey() {
			return (key);
		}

		public Object getValue() {
			return (value);
		}

		public Object setValue(Object value) {
			Object oldValue = this.value;
			this.value = value;
			return (oldValue);
		}
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof Map.Entry) {
				Map.Entry entry = (Map.Entry) obj;
				result = 
				( getKey()==null ? entry.getKey()==null : getKey().equals(entry.getKey()) )
				&&
				( getValue()==null ? entry.getValue()==null : getValue().equals(entry.getValue()) );
			}
			return (result);
		}
		public int hashCode() {
			// XOR of the key and value hashes, with null counted as 0, as Map.Entry requires, so
			// equal maps of different classes hash the same.
			return (getKey()==null?0:getKey().hashCode()) ^ (getValue()==null?0:getValue().hashCode());
		}
		
		public String toString() {
			return(getKey() + "=" + getValue());
		}
	}
	/**
	 * Entries in insertion order; the entry-set view and its iterator work on this list directly.
	 */
	ArrayList<Entry> list;

	private Set entries = null;

	/**
	 * Construct an empty map.
	 */
	public ArrayMap() {
		this.list = new ArrayList();
	}

	/**
	 * Construct an empty map with the specified initial capacity.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the map (in number of elements)
	 */
	public ArrayMap(int initialCapacity) {
		this.list = new ArrayList(initialCapacity);
	}

	/**
	 * Create a new map with the same mappings as the specified map.
	 * 
	 * @param map
	 *            Map whose contents are to be assigned to this map
	 */
	public ArrayMap(Map map) {
		this.list= new ArrayList();
		// putAll goes through put for each mapping, so the copy gets its own Entry objects while
		// the key and value objects are shared.
		putAll(map);
	}

	/**
	 * Return a set view of all entries in this Map, backed by the entry list.
	 * The values are modifiable via the {@link Map.Entry#setValue} method.
	 * 
	 * @see Map.Entry#setValue
	 */
	public Set entrySet() {
		
		if (entries == null)
			entries = new ArrayMapEntrySet(this);
		return (entries);
	}

	/**
	 * Associates the specified value with the specified key. Return the
	 * previous value of the key, or null if there wasn't previous mapping for
	 * key. A null key is allowed.
	 * 
	 * @param key
	 *            key with which the specified value is to be associated
	 * @param value
	 *            value to be associated with the specified key
	 * @return The previous value of the key
	 */
	public V put(K key, V value) {
		int i;
		Entry entry, entry_tmp = null;
		int size = list.size();

		// Search for an existing key, O(n), n is the element number
		if (key == null) {
			// A null key can't call equals, so it is matched against null directly.
			for (i = 0; i < size; i++) {
				entry_tmp = list.get(i);

				if (entry_tmp.getKey() == null)
					break;
			}
		} else {
			for (i = 0; i < size; i++) {
				entry_tmp = list.get(i);

				if (key.equals(entry_tmp.getKey()))
					break;
			}
		}
		// If nothing matched, i equals size and entry_tmp is only the last entry examined (or null
		// for an empty map), so it is not used.
		entry = entry_tmp;

		// Example: after put("a",1) and put("b",2), put("a",3) returns 1 and keeps the order a, b;
		// a new key goes at the end.
		if (i < size) {
			Object value_tmp = entry.getValue();
			entry.setValue(value);
			return ((V)value_tmp); // Found and replace the old value
		} else {
			// Adding a new key and value pair
			entry = new Entry(key, value);
			list.add(entry);
		}
		return null;
	}

	public Object clone() {
		return new ArrayMap(this);
	}

	// Use the standard java serialize process, without the cached entry set
	private void writeObject(ObjectOutputStream s) throws IOException {
		Set es = entries;
		try {
			// The entry-set view isn't Serializable, so it is cleared before default serialization
			// and restored in finally even if writing fails.
			entries = null;
			s.defaultWriteObject();
		} finally {
			entries = es;
		}
	}

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // The view is rebuilt on the next entrySet call.
        entries = null;
        s.defaultReadObject();
    }

}
