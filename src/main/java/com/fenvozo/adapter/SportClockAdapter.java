/*
 * Binds each exercise-reminder entity to a list row: the stored seconds-of-day value becomes an "H
 * : MM" label, the seven day flags become a day-list label, and a toggle recolours the row. The
 * constructor loads two colour lists and sizes three per-position arrays from the initial list.
 * convert stores each row's layout and text views in those arrays, so the toggle listener, which
 * captures only the position, can recolour that row later. setWeekData copies the flags into the
 * week fields, and setWeekText then writes to the tvWeek field last assigned in convert.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.ExercisereminderEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

public class SportClockAdapter extends Xadapter<ExercisereminderEntity> {

	private TextView tvTime;
	private TextView tvWeek;
	/**
	 * Day flags, Monday to Sunday, each 1 or 0; setWeekData overwrites them for every bound row
	 * before they are read.
	 */
	private int week1 = 1;
	private int week2 = 1;
	private int week3 = 1;
	private int week4 = 1;
	private int week5 = 1;
	private int week6 = 1;
	private int week7 = 1;
	private ColorStateList black;
	private ColorStateList gray;
	private RelativeLayout layout;
	/**
	 * Indexed by row position; these arrays are sized once, from the list passed to the
	 * constructor.
	 */
	private RelativeLayout[] layouts;
	private TextView[] tvTimes;
	private TextView[] tvWeeks;

	public SportClockAdapter(Context contexts,
			List<ExercisereminderEntity> listDatas) {
		super(contexts, listDatas, R.layout.sport_clock_item);
		// Both colour lists are loaded once here and reused whenever any row is recoloured.
		black = contexts.getResources().getColorStateList(
				R.color.black);
		gray = contexts.getResources()
				.getColorStateList(R.color.gray);
		layouts = new RelativeLayout[listDatas.size()];
		tvTimes = new TextView[listDatas.size()];
		tvWeeks = new TextView[listDatas.size()];
	}

	@Override
	public void convert(ViewHolder holder, final ExercisereminderEntity e) {
		tvTime = holder.getView(R.id.tv_time);
		tvWeek = holder.getView(R.id.tv_week);
		// The entity's time is seconds since midnight. For example "27900" gives hour 27900 / 3600
		// = 7 and minute 465 % 60 = 45, shown as "7 : 45"; minutes under 10 get a leading zero,
		// hours do not.
		int time = Integer.parseInt(e.getTime());
		int hour = time / 60 / 60;
		int minute = time / 60 % 60;
		tvTime.setText(new StringBuilder(String.valueOf(hour)).append(" : ")
				.append(minute < 10 ? "0" + minute : minute).toString());
		holder.setText(R.id.tv_exercisereminder_id,
				String.valueOf(e.getExercisereminder_id()));
		ToggleButton btnSwitch = holder.getView(R.id.btn_switch);

		layout = holder.getView(R.id.layout);
		// Final so the anonymous listener can capture it and look up this row's views in the
		// arrays.
		final int position = holder.getPosition();
		layouts[position] = layout;
		tvTimes[position] = tvTime;
		tvWeeks[position] = tvWeek;
		btnSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton v,
							boolean isChecked) {
						// Checked gives a white background with black text; unchecked gives a
						// gray1 background with gray text.
						if (isChecked) {
							setWhite(layouts[position], tvTimes[position],
									tvWeeks[position]);
						} else {
							setGray(layouts[position], tvTimes[position],
									tvWeeks[position]);
						}

					}

				});

		// Must run after tvWeek is assigned above, because setWeekText writes to that field.
		setWeekData(e);

	}

	public void setGray(RelativeLayout layout, TextView tvTime, TextView tvWeek) {
		layout.setBackgroundResource(R.color.gray1);
		tvTime.setTextColor(gray);
		tvWeek.setTextColor(gray);
	}

	public void setWhite(RelativeLayout layout, TextView tvTime, TextView tvWeek) {
		layout.setBackgroundResource(R.color.white);
		tvTime.setTextColor(black);
		tvWeek.setTextColor(black);
	}

	void setWeekData(ExercisereminderEntity e) {
		// Any stored value other than 1 counts as not selected.
		week1 = e.getMonday() == 1 ? 1 : 0;
		week2 = e.getTuesday() == 1 ? 1 : 0;
		week3 = e.getWednesday() == 1 ? 1 : 0;
		week4 = e.getThursday() == 1 ? 1 : 0;
		week5 = e.getFriday() == 1 ? 1 : 0;
		week6 = e.getSaturday() == 1 ? 1 : 0;
		week7 = e.getWeekday() == 1 ? 1 : 0;
		setWeekText();
	}

	private void setWeekText() {
		// If all seven flags are set, the every-day label is shown. Otherwise each set day adds
		// its label plus two spaces, Monday first, so no flags gives empty text.
		String weekText = "每天";
		if (!(week1 == 1 && week2 == 1 && week3 == 1 && week4 == 1 && week5 == 1
				&& week6 == 1 && week7 == 1)) {
			String weekString1 = week1 == 1 ? "周一  " : "";
			String weekString2 = week2 == 1 ? "周二  " : "";
			String weekString3 = week3 == 1 ? "周三  " : "";
			String weekString4 = week4 == 1 ? "周四  " : "";
			String weekString5 = week5 == 1 ? "周五  " : "";
			String weekString6 = week6 == 1 ? "周六  " : "";
			String weekString7 = week7 == 1 ? "周日  " : "";
			weekText = new StringBuffer(weekString1).append(weekString2)
					.append(weekString3).append(weekString4)
					.append(weekString5).append(weekString6)
					.append(weekString7).toString();
		}
		tvWeek.setText(weekText);
	}

}
