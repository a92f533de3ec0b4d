/*
 * Shows the user's exercise totals and links to the exercise timer list and the start screen.
 * onCreate binds the views, runs entry animations on the title bar, wires the three click targets,
 * then requests the record from the server. The response's rbcode picks the outcome: -2 shows a
 * not-found toast, -1 shows the login prompt, and 0 passes the "info" object to setRecord, which
 * fills the two text views.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.anim.Anim;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.custom.view.LoginToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SportActivity extends Activity implements View.OnClickListener {
	private ImageView leftBack, sportRight;
	private TextView sportTitle, tvSportDay, tvSportNum;
	private Button btnStartSport;//开始运动按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sport_info);
		this.initView();
		this.initAnim();
		this.initEvent();
		// Runs last, so the text views are bound before the asynchronous reply arrives.
		getRecord();
	}

	private void initView() {
		leftBack = (ImageView) findViewById(R.id.sport_back_title);
		sportTitle = (TextView) findViewById(R.id.tv_sport_title);
		sportRight = (ImageView) findViewById(R.id.sport_right);
		tvSportDay=(TextView)findViewById(R.id.tv_sport_day);
		tvSportNum=(TextView)findViewById(R.id.tv_sport_num);
		btnStartSport=(Button)findViewById(R.id.btn_start_sport);

	}

	private void initAnim() {
		Anim.inFromLeft(leftBack);
		Anim.popText(sportTitle);
		Anim.inFromRight(sportRight);

	}

	private void initEvent() {
		leftBack.setOnClickListener(this);
		sportRight.setOnClickListener(this);
		btnStartSport.setOnClickListener(this);

	}
	
	
	//取得运动记录
	private void getRecord() {
		HttpUtil.get(Constant.SERVER_EXERCISERECORD_GETRECORD, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					// Codes other than -2, -1 and 0 are ignored and leave the text unchanged.
					switch(rbcode)
					{
					case -2:
						MToast.show(SportActivity.this,"不存在");
						break;
					case -1:
						new LoginToast(SportActivity.this).show();
						break;
					case 0:
						JSONObject info=response.getJSONObject("info");
						setRecord(info);
						break;
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * All three fields are read before either view is set, so a missing key leaves both texts as
	 * they were. For example, stat_day "5", stat_time "30" and stat_number "12" give "已做操：5天" and
	 * "总时间 ：30总次数 ：12".
	 */
	private void setRecord(JSONObject info) {
		try {
			String statDay=info.getString("stat_day");//已做操
			String statTime=info.getString("stat_time");//总时间
			String statNumber=info.getString("stat_number");//总次数
			
			tvSportDay.setText("已做操："+statDay+"天");
			tvSportNum.setText("总时间 ："+statTime+"总次数 ："+statNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, the right icon opens SportClockActivity, and the start button
		// opens StartSportActivity2.
		switch (v.getId()) {
		case R.id.sport_back_title:

			this.finish();
			break;
		case R.id.sport_right:

			MStartActivity.go(this, SportClockActivity.class);
			break;
		case R.id.btn_start_sport:
			
			MStartActivity.go(this, StartSportActivity2.class);
			
			break;
		}

	}
}
