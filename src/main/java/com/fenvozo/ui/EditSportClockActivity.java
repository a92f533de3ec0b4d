/*
 * Edits one stored exercise reminder: a time of day picked on hour and minute wheels, plus a set
 * of weekdays picked in a popup of seven checkboxes. The reminder arrives as a serialized entity
 * in the launching Intent; its seconds-based time and 0/1 day flags are copied into fields that
 * the wheels and popup then update. The confirm button posts those fields to the edit endpoint,
 * and the delete button posts only the reminder id. Each server reply is read through its "rbcode"
 * value and shown as a toast.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.entity.ExercisereminderEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSportClockActivity extends Activity implements View.OnClickListener {
	private TextView tvRight;
	private RelativeLayout editorTiming;
	private View lineBottom;
	private PopupWindow popWeek;
	private ImageView popCancle, popOk;
	private CheckBox cbWeek1, cbWeek2, cbWeek3, cbWeek4, cbWeek5, cbWeek6, cbWeek7;
	/**
	 * Day flags, Monday through Sunday: 1 means the reminder fires that day, anything else means
	 * it does not. They start at 1, but initView overwrites them from the entity before the screen
	 * is shown.
	 */
	private int week1 = 1, week2 = 1, week3 = 1, week4 = 1, week5 = 1, week6 = 1, week7 = 1;
	private TextView tvWeekText;
	private Button btnDel;
	/**
	 * Id of the reminder being edited, taken from the entity; both the save and delete requests
	 * send it.
	 */
	private int exercisereminder_id;

	/**
	 * Cleared when the popup is dismissed.
	 */
	private boolean isOpenPop;
	private WheelView hour;// 时
	private WheelView minute;// 分
	/**
	 * Hour and minute decoded from the entity's time; used only as the wheels' starting positions.
	 */
	private int hourInt, minuteInt;

	/**
	 * Wheel positions sent on save. They start equal to hourInt and minuteInt, so saving without
	 * scrolling sends the original time back unchanged.
	 */
	private int currentItemHour, currentItemMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The popup must be built before initView, because initView's setPopCheck ticks the
		// popup's checkboxes. The wheels come last, since they start from the hourInt and
		// minuteInt that initView computes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_edit_clock);
		initPopWeek();
		initView();
		initEvent();

		// On both wheels the item index equals the value shown (hours 0-23, minutes 0-59), so the
		// decoded time can serve directly as the start index.
		hour = setWheel(R.id.wheelview_hour, 0, 23, "时", hourInt);
		minute = setWheel(R.id.wheelview_minute, 0, 59, "分", minuteInt);

	}

	/**
	 * Inflates the weekday popup, keeps references to its buttons and checkboxes, and sets up its
	 * background, animation and dismiss handling. The popup is created once and reused each time
	 * it opens.
	 */
	private void initPopWeek() {
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_week_clock, null);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		int mWindowWith = display.getWidth();
		int mWindowHeight = display.getHeight();
		// The popup fills the display width and the display height less 45 pixels; the final true
		// makes it focusable.
		popWeek = new PopupWindow(popView, mWindowWith, mWindowHeight - 45, true);
		popCancle = (ImageView) popView.findViewById(R.id.iv_cancle);
		popOk = (ImageView) popView.findViewById(R.id.iv_ok);
		cbWeek1 = (CheckBox) popView.findViewById(R.id.cb_week1);
		cbWeek2 = (CheckBox) popView.findViewById(R.id.cb_week2);
		cbWeek3 = (CheckBox) popView.findViewById(R.id.cb_week3);
		cbWeek4 = (CheckBox) popView.findViewById(R.id.cb_week4);
		cbWeek5 = (CheckBox) popView.findViewById(R.id.cb_week5);
		cbWeek6 = (CheckBox) popView.findViewById(R.id.cb_week6);
		cbWeek7 = (CheckBox) popView.findViewById(R.id.cb_week7);

		// 构造一个作为背景的写字板
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_corner);
		Drawable drawable = new BitmapDrawable(bitmap);

		// 设置弹出窗体的背景
		popWeek.setBackgroundDrawable(drawable);
		// The background drawable is set just before this; a PopupWindow needs a background to
		// handle touches and the back key.
		popWeek.setOutsideTouchable(false);
		// 设置它的进出场动画

		popWeek.setAnimationStyle(R.style.PopupAnimation);
		// 当弹出窗体消失的时候，把全局的触发改为false（默认是false）
		popWeek.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("关闭");
				isOpenPop = false;
			}
		});
	}

	/**
	 * Dismisses only when the popup is showing, so a second call does nothing.
	 */
	private void closePop() {
		if (popWeek != null && popWeek.isShowing()) {
			System.out.println("关闭");
			popWeek.dismiss();// 关闭
		}
	}

	private void initView() {
		TextView textTitle = (TextView) findViewById(R.id.tv_title);
		textTitle.setText("添加锻炼提醒");
		tvRight = (TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_ok_selector);
		editorTiming = (RelativeLayout) findViewById(R.id.layout_editor_timing);
		lineBottom = findViewById(R.id.line_bottom);
		tvWeekText = (TextView) findViewById(R.id.tv_week_text);
		btnDel = (Button) findViewById(R.id.btn_del);

		Intent intent = getIntent();
		// Assumes the launcher always supplies this extra; without it, entity is null and the next
		// line throws.
		ExercisereminderEntity entity = (ExercisereminderEntity) intent.getSerializableExtra("ExercisereminderEntity");
		exercisereminder_id = entity.getExercisereminder_id();

		// The time string holds seconds since midnight, for example "27000".
		int time = Integer.parseInt(entity.getTime());
		// Worked through with 27000 seconds: 27000/60/60 = 7 hours, and (27000/60)%60 = 450%60 =
		// 30 minutes, giving 07:30.
		hourInt = time / 60 / 60;
		minuteInt = (time / 60) % 60;
		currentItemHour = hourInt;
		currentItemMinute = minuteInt;
		setPopCheck(entity);
	}

	/**
	 * Copies the entity's seven day flags into the fields, ticks each checkbox whose flag is 1,
	 * and refreshes the summary text.
	 */
	private void setPopCheck(ExercisereminderEntity entity) {
		week1 = entity.getMonday();
		week2 = entity.getTuesday();
		week3 = entity.getWednesday();
		week4 = entity.getThursday();
		week5 = entity.getFriday();
		week6 = entity.getSaturday();
		// Sunday's flag comes from getWeekday and is the seventh entry, matching the seventh
		// checkbox.
		week7 = entity.getWeekday();

		cbWeek1.setChecked(week1 == 1);
		cbWeek2.setChecked(week2 == 1);
		cbWeek3.setChecked(week3 == 1);
		cbWeek4.setChecked(week4 == 1);
		cbWeek5.setChecked(week5 == 1);
		cbWeek6.setChecked(week6 == 1);
		cbWeek7.setChecked(week7 == 1);
		setWeekText();
	}

	private void initEvent() {
		editorTiming.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		popCancle.setOnClickListener(this);
		popOk.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}

	/**
	 * Fills a wheel with the numbers startNum through endNum, labelled with text, and scrolls it
	 * to item index initNum. Because of the offset, index 0 shows startNum.
	 */
	private WheelView setWheel(int wheelId, int startNum, int endNum, String text, int initNum) {
		WheelView wheelView = (WheelView) findViewById(wheelId);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, startNum, endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheelView.setViewAdapter(adapter);
		// With cyclic scrolling, the minute wheel goes from 59 straight to 0.
		wheelView.setCyclic(true);// 可循环滚动
		wheelView.addScrollingListener(new WheelScrollListener());
		wheelView.setVisibleItems(7);
		wheelView.setCurrentItem(initNum);
		return wheelView;
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title-bar confirm, delete, the weekday row, and the popup's
		// cancel and OK icons.
		switch (v.getId()) {
		case R.id.tv_common_right:
			editSaveClock();
			break;
		case R.id.btn_del:
			delClock();
			break;

		case R.id.layout_editor_timing:
			// Cancel closes the popup without touching the week fields, so only OK changes what is
			// saved.
			popWeek.showAtLocation(lineBottom, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_cancle:
			MToast.show(this, "取消选择");
			closePop();
			break;
		// Copies the checkbox states into the week fields and summary first, then closes the
		// popup.
		case R.id.iv_ok:
			setWeekData();
			System.out.println(week1 + "-" + week2 + "-" + week3 + "-" + week4 + "-" + week5 + "-" + week6 + "-"
					+ week7);
			closePop();

			break;
		}
	}

	// 删除提醒
	private void delClock() {
		// Sends only the id; the time and day fields are ignored here.
		RequestParams params = new RequestParams();
		params.put("exercisereminder_id", exercisereminder_id);
		HttpUtil.post(Constant.SERVER_EXERCISEREMINDER_DEL, params, new XJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response);
				try {
					// Each known code gets its own message; any other value is ignored silently.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0:
						MToast.show(EditSportClockActivity.this, "成功");
						break;
					case -1:
						new LoginToast(EditSportClockActivity.this).show();
						break;
					case -2:
						MToast.show(EditSportClockActivity.this, "不存在");
						break;
					case -3:
						MToast.show(EditSportClockActivity.this, "参数错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 保存
	private void editSaveClock() {
		// Converts back to seconds since midnight; for 07:30 this gives 7*3600 + 30*60 = 27000.
		int time = currentItemHour * 60 * 60 + currentItemMinute * 60;
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("monday", week1);
		params.put("tuesday", week2);
		params.put("wednesday", week3);
		params.put("thursday", week4);
		params.put("friday", week5);
		params.put("saturday", week6);
		params.put("weekday", week7);
		params.put("exercisereminder_id", exercisereminder_id);
		HttpUtil.post(Constant.SERVER_EXERCISEREMINDER_EDIT, params, new XJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					System.out.println("----" + response.toString());
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0:
						MToast.show(EditSportClockActivity.this, "成功");
						break;
					case -1:
						new LoginToast(EditSportClockActivity.this).show();
						break;
					case -2:
						MToast.show(EditSportClockActivity.this, "不存在");
						break;
					case -3:
						MToast.show(EditSportClockActivity.this, "参数错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Turns the popup's checkboxes into 1/0 flags and redraws the summary; called only from the
	 * popup's OK.
	 */
	void setWeekData() {
		week1 = cbWeek1.isChecked() ? 1 : 0;
		week2 = cbWeek2.isChecked() ? 1 : 0;
		week3 = cbWeek3.isChecked() ? 1 : 0;
		week4 = cbWeek4.isChecked() ? 1 : 0;
		week5 = cbWeek5.isChecked() ? 1 : 0;
		week6 = cbWeek6.isChecked() ? 1 : 0;
		week7 = cbWeek7.isChecked() ? 1 : 0;
		setWeekText();
	}

	/**
	 * Shows "每天" when all seven flags are 1. Otherwise it joins each selected day's label, each
	 * ending in two spaces. For example, Monday and Wednesday alone give "周一  周三  ", and no day at
	 * all gives an empty string.
	 */
	private void setWeekText() {
		String wText = "每天";
		if (week1 != 1 || week2 != 1 || week3 != 1 || week4 != 1 || week5 != 1 || week6 != 1 || week7 != 1) {
			String w1 = week1 == 1 ? "周一  " : "";
			String w2 = week2 == 1 ? "周二  " : "";
			String w3 = week3 == 1 ? "周三  " : "";
			String w4 = week4 == 1 ? "周四  " : "";
			String w5 = week5 == 1 ? "周五  " : "";
			String w6 = week6 == 1 ? "周六  " : "";
			String w7 = week7 == 1 ? "周日  " : "";
			wText = new StringBuffer(w1).append(w2).append(w3).append(w4).append(w5).append(w6).append(w7).toString();
		}
		tvWeekText.setText(wText);
	}

	/**
	 * One instance is attached to each wheel; whichever wheel stops, both current positions are
	 * copied into the fields used by editSaveClock.
	 */
	class WheelScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// hour and minute are assigned in onCreate as soon as setWheel returns, so they are
			// set before any scroll can finish.
			currentItemHour = hour.getCurrentItem();
			currentItemMinute = minute.getCurrentItem();
			System.out.println(currentItemHour + "时" + currentItemMinute + "分");

		}

	}

}
