/*
 * Lets the user choose a religion from a radio group and save it as profile field 4. The current
 * choice comes in as the int extra "religionInt", defaulting to 4, and setReligion checks the
 * matching button. The group's listener keeps mySelectReligion in step with later taps. The save
 * button sends that code through MyInfomationActivity.saveMyInfo.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;

public class ReligionActivity extends Activity {
	/**
	 * Religion code 0 to 4; each code n maps to the radio group child at index 2n.
	 */
	private int mySelectReligion; //我选择的宗教

	private TextView saveButton;

	private RadioGroup radiogroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.religion);
		this.initView();
		this.initEvent();
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("宗教类别");
		saveButton = (TextView) findViewById(R.id.tv_common_right);
		saveButton.setBackgroundResource(R.drawable.btn_ok_selector);
		// Must be read before setReligion so that the preset button reflects the caller's value.
		mySelectReligion = getIntent().getIntExtra("religionInt", 4);
		
		radiogroup = (RadioGroup) findViewById(R.id.layout_radiogroup);
		this.setReligion(mySelectReligion);
	}

	/**
	 * Codes outside 0 to 4 match no case and leave the group unchanged.
	 */
	public void setReligion(int religionInt) {
		switch (religionInt) {
		case 0:
			((RadioButton) radiogroup.getChildAt(0)).setChecked(true);

			break;
		case 1:
			((RadioButton) radiogroup.getChildAt(2)).setChecked(true);

			break;
		case 2:
			((RadioButton) radiogroup.getChildAt(4)).setChecked(true);

			break;
		case 3:
			((RadioButton) radiogroup.getChildAt(6)).setChecked(true);

			break;
		case 4:
			((RadioButton) radiogroup.getChildAt(8)).setChecked(true);

			break;

		}
	}

	private void initEvent() {
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the code as a string; for example, 3 becomes "3".
				MyInfomationActivity.saveMyInfo(4, String.valueOf(mySelectReligion), ReligionActivity.this);

			}
		});
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The reverse of setReligion: the checked child's index divided by two becomes the
				// code, so the child at index 6 gives 3. A checked id that matches none of these
				// keeps the old code.
				if (group.getChildAt(0).getId() == checkedId) {
					mySelectReligion = 0;

				}
				if (group.getChildAt(2).getId() == checkedId) {
					mySelectReligion = 1;

				}
				if (group.getChildAt(4).getId() == checkedId) {

					mySelectReligion = 2;

				}
				if (group.getChildAt(6).getId() == checkedId) {
					mySelectReligion = 3;

				}
				if (group.getChildAt(8).getId() == checkedId) {
					mySelectReligion = 4;

				}

			}
		});

	}

	public void back(View view) {
		// Opens MyInfomationActivity again before closing this screen.
		MStartActivity.go(ReligionActivity.this, MyInfomationActivity.class);
		this.finish();
	}
}
