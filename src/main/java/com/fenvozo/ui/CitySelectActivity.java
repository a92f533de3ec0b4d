/*
 * Configures SortListActivity with the city layout, list id, city_data array and title.
 */
package com.fenvozo.ui;

import fenvozo.greenwinter.breath.R;

/** 城市选择 */
public class CitySelectActivity extends SortListActivity {

	public CitySelectActivity() {
		super(R.layout.city_set, R.id.country_lvcountry, R.array.city_data, "选择城市");
	}
}
