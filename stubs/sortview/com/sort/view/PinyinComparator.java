// Stand-in for the sorted-list widget library: a small working replacement with only the members this app calls.
package com.sort.view;

import java.util.Comparator;

/** Orders by sort letter A to Z, with "#" last. */
public class PinyinComparator implements Comparator<SortModel> {
	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean hash1 = "#".equals(o1.getSortLetter());
		boolean hash2 = "#".equals(o2.getSortLetter());
		if (hash1 || hash2) {
			return hash1 == hash2 ? 0 : hash1 ? 1 : -1;
		}
		return o1.getSortLetter().compareTo(o2.getSortLetter());
	}
}
