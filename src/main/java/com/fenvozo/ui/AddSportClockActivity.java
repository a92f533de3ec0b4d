/*
 * Screen for creating an exercise reminder: two cyclic wheels pick hour and minute, a full-width
 * popup of seven checkboxes picks the repeat days, and the right title button posts the result.
 * The wheel values live in currentItemHour and currentItemMinute, refreshed at start-up and
 * whenever either wheel stops scrolling. The day flags live in week1 to week7 and change only when
 * the popup's OK icon is pressed. addClock packs both into seconds of the day plus seven 0/1
 * flags; a success code opens the reminder list and closes this screen.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSportClockActivity extends Activity implements
		OnClickListener {
    
	/**
	 * The shared scroll listener reads both wheels, so both must be assigned before the user can
	 * scroll.
	 */
	private WheelView hour;
	private WheelView minute;
	private int currentItemHour;
	private int currentItemMinute;

	private ImageView popCancle;
	private ImageView popOk;
	private PopupWindow popWeek;
	private CheckBox cbWeek1;
	private CheckBox cbWeek2;
	private CheckBox cbWeek3;
	private CheckBox cbWeek4;
	private CheckBox cbWeek5;
	private CheckBox cbWeek6;
	private CheckBox cbWeek7;
    private TextView tvRight;

	private boolean isOpenPop;
	private RelativeLayout editorTiming;
	private View lineBottom;
	/**
	 * Monday through Sunday, 1 for selected and 0 for not; all start at 1, so saving without
	 * opening the day popup requests every day.
	 */
	private int week1 = 1;
	private int week2 = 1;
	private int week3 = 1;
	private int week4 = 1;
	private int week5 = 1;
	private int week6 = 1;
	private int week7 = 1;
	private TextView tvWeekText;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_add_clock);
		// Order matters: initEvent attaches listeners to views found by initView and to the icons
		// created in initPopWeek, so it must come last.
		initView();
		initPopWeek();
		initEvent();
		// The adapters start at 0, so item index equals the number shown, and the current hour and
		// minute can be passed directly as indexes.
		hour = setWheel(R.id.wheelview_hour, 0, 23, "时", new Date().getHours());
		minute = setWheel(R.id.wheelview_minute,0, 59, "分", new Date().getMinutes());
		// 未滚动时也使用滚轮上显示的时间
		currentItemHour = hour.getCurrentItem();
		currentItemMinute = minute.getCurrentItem();
	}
	
	private void initPopWeek(){
		//初始化星期选择popwindow
		// 获取LayoutInflater实例
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_week_clock, null);
		WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		int mWindowWith = display.getWidth();
		int mWindowHeight = display.getHeight();
		// Full screen width and height less 45 pixels; the last argument makes the popup
		// focusable, so it takes input while shown.
		popWeek = new PopupWindow(popView,mWindowWith, mWindowHeight-45,true);
		popCancle = (ImageView) popView.findViewById(R.id.iv_cancle);
		popOk = (ImageView) popView.findViewById(R.id.iv_ok);
		cbWeek1 = (CheckBox) popView.findViewById(R.id.cb_week1);
		cbWeek2 = (CheckBox) popView.findViewById(R.id.cb_week2);
		cbWeek3 = (CheckBox) popView.findViewById(R.id.cb_week3);
		cbWeek4 = (CheckBox) popView.findViewById(R.id.cb_week4);
		cbWeek5 = (CheckBox) popView.findViewById(R.id.cb_week5);
		cbWeek6 = (CheckBox) popView.findViewById(R.id.cb_week6);
		cbWeek7 = (CheckBox) popView.findViewById(R.id.cb_week7);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.white_corner);
		Drawable drawable =new BitmapDrawable(bm);
		popWeek.setBackgroundDrawable(drawable);
		// Touches outside the popup do not dismiss it; the OK and cancel icons close it through
		// closePop.
		popWeek.setOutsideTouchable(false);
		popWeek.setAnimationStyle(R.style.PopupAnimation);
		popWeek.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("关闭");
				isOpenPop = false;
			}
		});
	}
	
	//关闭PopWindow
	private void closePop() {
			// The check keeps dismiss from being called on a popup that is not showing.
			if (popWeek != null && popWeek.isShowing()) {
				System.out.println("关闭");
				popWeek.dismiss();
			}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("添加锻炼提醒");
		tvRight = (TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_ok_selector);
		editorTiming = (RelativeLayout) findViewById(R.id.layout_editor_timing);
		lineBottom = findViewById(R.id.line_bottom);
		tvWeekText = (TextView) findViewById(R.id.tv_week_text);
	
	}

	private void initEvent() {
		editorTiming.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		popCancle.setOnClickListener(this);
		popOk.setOnClickListener(this);
	}

	/**
	 * Builds a cyclic numeric wheel from startNum to endNum with a unit label, seven visible rows
	 * and the shared scroll listener, then selects initNum, which is treated as an item index.
	 */
	private WheelView setWheel(int wheelId, int startNum, int endNum,
			String text, int initNum) {
		WheelView wheelView = (WheelView) findViewById(wheelId);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, startNum, endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheelView.setViewAdapter(adapter);
		// 设置是否循环滚动
		wheelView.setCyclic(true);
		wheelView.addScrollingListener(new WheelScrollListener());
		// 设置可见条目数量
		wheelView.setVisibleItems(7);
		wheelView.setCurrentItem(initNum);
		return wheelView;
	}
	
	/**
	 * Has the public void (View) shape that a layout onClick attribute requires; it only closes
	 * the screen.
	 */
	public void back(View v){
		finish();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ok:
			// Only OK copies the checkbox states into the flags; cancel leaves the previous flags
			// untouched even if boxes were toggled.
			setWeekData();
			System.out.println(new StringBuilder(String.valueOf(week1)).append("-").append(week2)
					.append("-").append(week3).append("-").append(week4).append("-").append(week5)
					.append("-").append(week6).append("-").append(week7).toString());
			closePop();
			break;
		case R.id.iv_cancle:
			MToast.show(this, "取消选择");
			closePop();
			break;
		case R.id.tv_common_right:
			addClock();
			break;
		case R.id.layout_editor_timing:
			// The anchor view supplies only the window; Gravity.BOTTOM places the popup at the
			// bottom edge, and every tap reshows the same instance.
			popWeek.showAtLocation(lineBottom, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}
	class WheelScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Reads both wheels whichever one scrolled, so the pair always matches what is on
			// screen.
			currentItemHour = hour.getCurrentItem();
			currentItemMinute = minute.getCurrentItem();
			System.out.println(new StringBuilder(String.valueOf(currentItemHour)).append("时")
					.append(currentItemMinute).append("分").toString());
		}
	}
	
	private void addClock(){
		// Seconds since midnight: 7:45 gives 7*3600 + 45*60 = 27900, the same encoding
		// SportClockAdapter divides back into hour and minute.
		int time = currentItemHour*60*60+currentItemMinute*60;
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("monday", week1);
		params.put("tuesday", week2);
		params.put("wednesday", week3);
		params.put("thursday", week4);
		params.put("friday", week5);
		params.put("saturday", week6);
		params.put("weekday", week7);
		HttpUtil.post(Constant.SERVER_EXERCISEREMINDER_ADD, params, new XJsonHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				   try {
					System.out.println("----"+response.toString());
					// Codes other than 0, -1, -2 and -3 fall to default and give no feedback; a
					// response without rbcode throws JSONException, which is only printed.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -3: // 添加失败
						MToast.show(AddSportClockActivity.this, "添加失败");
						break;
					case -2: // 参数错误
						MToast.show(AddSportClockActivity.this, "参数错误");
						break;
					case 0: // 添加成功
						MToast.show(AddSportClockActivity.this, "添加成功");
						// On success the reminder list screen is opened and this screen finishes,
						// so back does not return here.
						MStartActivity.go(AddSportClockActivity.this, SportClockActivity.class);
						AddSportClockActivity.this.finish();
						break;
                    case -1: // 用户验证失败
                    	new LoginToast(AddSportClockActivity.this).show();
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
	
	void setWeekData() {
		week1 = cbWeek1.isChecked() ? 1:0;
		week2 = cbWeek2.isChecked() ? 1:0;
		week3 = cbWeek3.isChecked() ? 1:0;
		week4 = cbWeek4.isChecked() ? 1:0;
		week5 = cbWeek5.isChecked() ? 1:0;
		week6 = cbWeek6.isChecked() ? 1:0;
		week7 = cbWeek7.isChecked() ? 1:0;
		setWeekText();
	}
	
	private void setWeekText(){
		String weekText = "每天";
		// Same rule as the list adapter: all seven set shows the every-day label. Otherwise each
		// chosen day adds its label and two spaces, Monday first, and no boxes checked leaves the
		// label empty.
		if (!(week1==1&&week2==1&&week3==1&&week4==1&&week5==1&&week6==1&&week7==1)) {
			String weekString1 = week1==1 ? "周一  ":"";
			String weekString2 = week2==1 ? "周二  ":"";
			String weekString3 = week3==1 ? "周三  ":"";
			String weekString4 = week4==1 ? "周四  ":"";
			String weekString5 = week5==1 ? "周五  ":"";
			String weekString6 = week6==1 ? "周六  ":"";
			String weekString7 = week7==1 ? "周日  ":"";
			weekText = new StringBuffer(weekString1).append(weekString2)
					.append(weekString3).append(weekString4).append(weekString5)
					.append(weekString6).append(weekString7).toString();
		}
		tvWeekText.setText(weekText);
	}

}
