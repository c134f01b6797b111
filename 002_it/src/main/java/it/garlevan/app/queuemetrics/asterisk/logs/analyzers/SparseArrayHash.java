/*
 * Maps a string key to one or more objects without a list for single values: the first object is
 * stored directly and turned into an ArrayList only when a second arrives. nElements and getObject
 * hide this, so callers read every key as an indexed sequence, and dump prints all keys that way.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SparseArrayHash extends HashMap 
							 implements TpfDataDumperInterface,Serializable {


	public void addObject(String index, Object o) {
		ArrayList al=null;
		Object oTmp=null;

		if (containsKey(index)) {
			oTmp=get(index);
			if (oTmp instanceof ArrayList) {
				al=(ArrayList)oTmp;
			} else {
				al=new ArrayList();
				al.add(oTmp);
				put(index,al);
			}
			al.add(o);
		} else {
			// A single element is stored directly
			put(index,o);
		}

	}


	public int nElements(String index) {
		Object oTmp=null;

		if (containsKey(index)) {
			oTmp=get(index);
			if (oTmp instanceof ArrayList) {
				return ((ArrayList)oTmp).size();
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}


	public Object getObject(String index, int pos) {
		Object oTmp=null;
		ArrayList al=null;

		if (containsKey(index)) {
			oTmp=get(index);
			if (oTmp instanceof ArrayList) {
				al=(ArrayList)oTmp;
				// Positions past the end return null, as do positions above 0 for a single value
				// and absent keys.
				if (pos>=al.size())	return null;
				return al.get(pos);
			} else {
				if (pos==0) {
					return oTmp;
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}


	public String dump(String wrap) {
		StringBuffer s=new StringBuffer();
		Object[] ar=keySet().toArray();
		String curr;

		// Each line is prefixed with wrap and '|'; a key with two values prints as "key<2>:a/b/".
		s.append(wrap).append('|').append("<SparseArrayHash> dump").append('\n');

		for (int i=0; i<ar.length; i++) {
			curr=(String)ar[i];
			int n=nElements(curr);
			s.append(wrap).append('|').append(curr);
			s.append('<').append(n).append(">:");
			for (int j=0; j<n; j++) {
				s.append(getObject(curr,j)).append("/");
			}
			s.append("\n");
		}

		s.append(wrap).append('|').append("End dump").append('\n');

		return s.toString();
	}

}
