/*
 * Configures SortListActivity with the drug_name layout and drug_data array; the inherited onPick
 * returns the chosen name.
 */
package com.fenvozo.ui;

import fenvozo.greenwinter.breath.R;

/** 药品选择，选中的药名交回EditorRemindActivity */
public class DrugNameActivity extends SortListActivity {

	public DrugNameActivity() {
		super(R.layout.drug_name, R.id.country_lvcountry, R.array.drug_data, "选择药品");
	}
}
