/*
 * Country picker built on SortListActivity. Instead of returning a result, onPick saves the chosen
 * name through MyInfomationActivity.saveMyInfo with argument 5. back opens MyInfomationActivity
 * and then finishes.
 */
package com.fenvozo.ui;

import android.view.View;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;

/**
 * 国家选择：选中即保存（成功后回到个人信息）
 */
public class CountrySetActivity extends SortListActivity {

	public CountrySetActivity() {
		super(R.layout.country_set, R.id.country_lvcountry, R.array.country_data, "选择国家");
	}

	@Override
	protected void onPick(String name) {
		MyInfomationActivity.saveMyInfo(5, name, this);
	}

	@Override
	public void back(View view) {
		MStartActivity.go(this, MyInfomationActivity.class);
		finish();
	}
}
