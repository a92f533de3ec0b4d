/*
 * Sends a user's free-text feedback to the server. Pressing submit with an empty field shows a
 * warning and sends nothing; otherwise the text is posted once as the "cont" parameter. The
 * "rbcode" in the reply decides whether the screen closes on success, asks the user to log in, or
 * reports failure.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText mContEditText;
	private Button mSubmitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initEvent();
	}

	private void initEvent() {
		mSubmitBtn.setOnClickListener(this);
	}

	private void initView() {
		TextView title = (TextView) findViewById(fenvozo.greenwinter.breath.R.id.tv_title);
		title.setText("反馈");
		mContEditText = (EditText) findViewById(fenvozo.greenwinter.breath.R.id.contEditText);
		mSubmitBtn = (Button) findViewById(fenvozo.greenwinter.breath.R.id.btn_submit);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case fenvozo.greenwinter.breath.R.id.btn_submit:
			String cont = mContEditText.getText().toString();
			// TextUtils.isEmpty catches null and "", but whitespace-only text passes and is
			// submitted.
			if (TextUtils.isEmpty(cont)) {
				MToast.show(this, "反馈内容不能为空！");
			} else {
				submitPost(cont);
			}
			break;
		}
	}

	private void submitPost(String cont) {
		RequestParams params = new RequestParams();
		params.put("cont", cont);
		HttpUtil.post(Constant.SERVER_FEEDBACK_ADD, params, new XJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only code 0 finishes the screen, so on failure the typed text stays in place
					// for another try.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0:
						MToast.show(FeedbackActivity.this, "提交建议成功!");
						FeedbackActivity.this.finish();
						break;
					case -1:
						new LoginToast(FeedbackActivity.this).show();
						break;
					case -2:
						MToast.show(FeedbackActivity.this, "提交建议失败");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
