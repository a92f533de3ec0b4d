/*
 * Shows the user's nutrition assessment result and advice. initView first shows the values cached
 * in shared preferences under result and suggest. getUserStatusData then fetches fresh values,
 * saves them under the same keys and calls initView again so the screen is redrawn from the cache.
 * The re-assess button asks for confirmation; on OK it opens PersonalStatusActivity and closes
 * this screen.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.IOSDialog;
import com.custom.view.LoginToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNutritionActivity extends Activity {

	private ColorStateList green;
	private ColorStateList yellow;
	private ColorStateList red;
	private Button btnAgain;
	/**
	 * Confirmation text for the re-assess dialog, warning that the current diet plan will end.
	 */
	private String reassessMessage="重新评估后，饮食推荐将为你制定新的饮食计划，原来的计划将会终止，是否继续？";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nutrition);
		
		initView();
		initEvent();
		getUserStatusData();
	}

	/**
	 * Also runs again after the network reply, looking up the same views and reloading text, icon
	 * and color from preferences.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("我的营养");
		
		// 绿色
		green = getResources().getColorStateList(
				R.color.green);
		// 黄色
		yellow = getResources().getColorStateList(R.color.yellow);
		// 红色
		red = getResources().getColorStateList(R.color.red);

		ImageView nutritionalstatusImageView = (ImageView) findViewById(R.id.nutritionalstatusImageView);
		btnAgain=(Button)findViewById(R.id.btn_estimate_again);
		
		String result = XSharedPreferences.getStringData(MyNutritionActivity.this,
				"result");
		String suggest = XSharedPreferences.getStringData(MyNutritionActivity.this,
				"suggest");
		
		TextView tvResult=(TextView)findViewById(R.id.tv_result);
		TextView tvSuggest=(TextView)findViewById(R.id.tv_suggest);
		
		// An empty or missing result leaves the text and icon the views already show.
		if (!TextUtils.isEmpty(result)) {
			tvResult.setText(result);
			// Only these three exact strings change the icon and color; any other result text
			// keeps the icon and color the views already have.
			if (result.equals("营养状况良好")) {
				nutritionalstatusImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.nutritionalstatus_0));
				tvResult
						.setTextColor(green);
			}
			if (result.equals("营养不良风险")) {
				nutritionalstatusImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.nutritionalstatus_1));
				tvResult
						.setTextColor(yellow);
			}
			if (result.equals("营养不良")) {
				nutritionalstatusImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.nutritionalstatus_2));
				tvResult
						.setTextColor(red);
			}
		}
		if(!TextUtils.isEmpty(suggest)){
			tvSuggest.setText(suggest);
		}
	}

	private void initEvent() {
		btnAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new IOSDialog(MyNutritionActivity.this, reassessMessage, new IOSDialog.OnDialogListener() {
					
					@Override
					public void onOkClick() {
						// Reassessment starts over in PersonalStatusActivity, and finish removes
						// this screen with its old result.
						MStartActivity.go(MyNutritionActivity.this, PersonalStatusActivity.class);
						finish();
					}
					
					@Override
					public void onCancelClick() {
						
					}
				}).show();
			}
		});
	}
	
	/**获取用户状态数据**/
	private void getUserStatusData() {
		// Sends no request parameters; rbcode -1 shows the login prompt and 0 carries result and
		// suggest.
		HttpUtil.get(Constant.SERVER_NUTRITIONALSTATUS_GETSTATUSINFO,
				new XJsonHttpResponseHandler(MyNutritionActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case -1:
								new LoginToast(MyNutritionActivity.this).show();
								break;
							case 0:
								String result=response.getString("result");
								String suggest=response.getString("suggest");
								// Save first, because initView reads only from shared preferences
								// and not from the response.
								XSharedPreferences.saveStringData(MyNutritionActivity.this, "result", result);
								XSharedPreferences.saveStringData(MyNutritionActivity.this, "suggest", suggest);
								
								MyNutritionActivity.this.initView();//重新加载数据
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	public void back(View view) {
		finish();
	}

}
