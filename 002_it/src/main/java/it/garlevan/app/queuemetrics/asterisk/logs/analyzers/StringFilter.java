/*
 * Decides which strings are accepted: added filters are lowercased into a set and passThrough is
 * recomputed by initPassThrough after every addition or removal. isIncluded and isNotIncluded
 * consult the set only when passThrough is off, and getElements and asString report pass-through
 * as a single "*".
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StringFilter {
	public static final String NONE="none";
	public static final String PASS_THROUGH="*";
	
	boolean passThrough=false;
	/**
	 * Set once "*" is added and never cleared, even by removeFilter.
	 */
	boolean requestPassThrough=false;
	
	Set<String> set=null;
	
	private StringFilter() {
		set=new HashSet<String>();
	}
	
	/**
	 * Initializes a new string filter with a single "none" string
	 */
	public static StringFilter emptyWithNone() {
		StringFilter f=new StringFilter();
		f.addFilter(StringFilter.NONE);
		return f;
	}
	
	public static StringFilter emptyFilter() {
		StringFilter f=new StringFilter();
		f.initPassThrough();
		return f;
	}

	public void addFilter(String s) {
		s=s.toLowerCase();
		
		if (s.equals(PASS_THROUGH)) {
			requestPassThrough=true;
		}
		
		set.add(s);
		
		initPassThrough();
	}
	
	public void removeFilter(String s) {
		s=s.toLowerCase();
		set.remove(s);
		
		initPassThrough();
	}
	
	public void addFilters(Collection<String> c) {
		for (String s : c) {
			addFilter(s);
		}
	}
	
	public void initPassThrough() {
		// An empty set, or one holding only "none", accepts everything; with two or more entries
		// acceptance depends on "*" having been added, while a set holding just "*" falls into
		// case 1 and is not pass-through.
		switch (set.size()) {
			case 0:
				passThrough=true;
				break;
				
			case 1:
				if (set.contains(NONE)) {
					passThrough=true;
				} else {
					passThrough=false;
				}
				break;
				
			default:
				if (requestPassThrough) {
					passThrough=true;
				} else {
					passThrough=false;	
				}				
		}
	}
	
	public boolean isIncluded(String s) {
		if (passThrough) {
			return true;
		} else {
			// Entries are stored lowercased but s is looked up as given, so callers must pass
			// lower-case text to match.
			return set.contains(s);
		}
	}
	
	public boolean isNotIncluded(String s) {
		// Under pass-through this also returns true, just as isIncluded does.
		if (passThrough) {
			return true;
		} else {
			return !set.contains(s);
		}
	}	
	
	public Set<String> getElements() {
		if (passThrough) {
			return Str.iSetOf(new String[]{PASS_THROUGH});
		} else {
			return Collections.unmodifiableSet(set);	
		}				
	}

	public String asString() {
		ArrayList ar=new ArrayList(getElements());
		// Sorted, so the elements "b" and "a" give "a;b".
		Collections.sort(ar);
		return Str.join(ar,";");		
	}
	
	public boolean isPassThrough() {
		return passThrough;
	}
}
