/*
 * Lets the user edit the nickname, prefilled from the realname intent extra, and saves it through
 * MyInfomationActivity.saveMyInfo with first argument 0 when the confirm button is pressed.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.ClearEditText;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;

public class UpdateNickName extends Activity {
	private ClearEditText etRealName;
	private TextView saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nickname);
		initView();
		initEvent();
	}

	private void initEvent() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realNameString = etRealName.getText().toString();
				// Empty input only shows a toast; nothing is saved.
				if (TextUtils.isEmpty(realNameString)) {
					MToast.show(UpdateNickName.this, "昵称不能为空！");
				} else {
					MyInfomationActivity.saveMyInfo(0, realNameString,
							UpdateNickName.this);
				}
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("修改昵称");
		saveButton = (TextView) findViewById(R.id.tv_common_right);
		saveButton.setBackgroundResource(R.drawable.ok_icon);
		etRealName = (ClearEditText) findViewById(R.id.et_realname);
		etRealName.setText(getIntent().getStringExtra("realname"));
	}

	/**
	 * Back explicitly starts MyInfomationActivity before finishing, instead of only returning to
	 * the previous screen.
	 */
	public void back(View view) {
		MStartActivity.go(this, MyInfomationActivity.class);
		finish();
	}
}
