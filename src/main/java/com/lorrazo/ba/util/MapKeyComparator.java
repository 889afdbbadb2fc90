/*
 * Sorts a list of Maps by the value under one key. compare reads both values, optionally
 * lower-cases two Strings and turns them into doubles when both convert. It then orders Strings
 * with a Chinese-locale Collator and other values with compareTo, flipping the sign for descending
 * order.
 */
package com.lorrazo.ba.util;

import com.lorrazo.ba.ct.ValueConverter;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MapKeyComparator implements java.util.Comparator
{
    /**
     * Map key to sort by
     */
    private String key;
    private boolean ascending;
    private boolean ignoreCase; // Ignore case when sorting of String value

    public MapKeyComparator(String key, boolean ignoreCase, boolean ascending)
    {
        this.key = key;
        this.ignoreCase = ignoreCase;
        this.ascending = ascending;
    }

    /**
     * Inner compare methods for sorting
     */
    public final int compare(Object o1, Object o2)
    {
        int result = 0;
        Object o1v = ((Map)o1).get(key);
        Object o2v = ((Map)o2).get(key);

        if (ignoreCase && ((o1v instanceof String) && (o2v instanceof String))) {
            o1v = ((String) o1v).toLowerCase();
            o2v = ((String) o2v).toLowerCase();
        }        
        
        // Both values are converted to numbers, or neither is.
        try {
        	Object d1 = ValueConverter.toDouble(o1v);
        	o2v = ValueConverter.toDouble(o2v);
        	o1v = d1;
        } catch (Exception e) {        	
        }
        
        Comparator mycmp = Collator.getInstance(Locale.CHINA);
        
        try {
	        if ((o1v instanceof String) && (o2v instanceof String)) { 
	        	// A blank first string always sorts first and a blank second string after; "" vs
	        	// "a" gives -1.
	        	if (o1v == null || ((String)o1v).trim().equals("")) result = -1;
	        	else if (o2v == null || ((String)o2v).trim().equals("")) result = 1;
	        	else result = mycmp.compare(o1v, o2v);
	        } else {        
	            // Null sorts before any non-null value, and two nulls are equal.
	            if (o1v != null) {
	                if (o2v != null)
	                    result = ((Comparable) o1v).compareTo(o2v);
	                else
	                    result = 1;
	            } else if (o2v != null) {
	                result = -1;
	            }
	        }
        } catch (RuntimeException e) {
        	// Mixed types, such as a Double against a String, throw here; the error is printed and
        	// the pair counts as equal.
        	System.out.println("排序错误 ["+o1v+"] and ["+o2v+"]:" + e.getMessage());
        }

        if (ascending == false)
            result = -result;

        return result;
    }
    
    @SuppressWarnings("unchecked")
	public static void sortByKey(List keylist, String cKey, boolean isAsc) {
		// Does nothing for a null or empty list, or when any element is not a Map; case is never
		// ignored, and the list is sorted in place.
		if (keylist == null || keylist.size()<=0) return;
		for (int i=0; i<keylist.size(); i++) if (!(keylist.get(i) instanceof Map)) return;
		Collections.sort(keylist, new MapKeyComparator(cKey, false, isAsc));
    }
}
