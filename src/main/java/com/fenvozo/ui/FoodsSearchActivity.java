/*
 * Configures SortListActivity with the foods layout, the lv_foods list and the foods_data array.
 */
package com.fenvozo.ui;

import fenvozo.greenwinter.breath.R;

/** 食物搜索 */
public class FoodsSearchActivity extends SortListActivity {

	public FoodsSearchActivity() {
		super(R.layout.foods_search, R.id.lv_foods, R.array.foods_data, "食物搜索");
	}
}
