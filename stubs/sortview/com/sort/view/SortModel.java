// Stand-in for the sorted-list widget library: a small working replacement with only the members this app calls.
package com.sort.view;

/** One list entry: its name and the letter it is filed under (A-Z or "#"). */
public class SortModel {
	private String name;
	private String sortLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
