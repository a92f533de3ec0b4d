/*
 * Lists medicine reminders from JSON objects, each row showing the reminder id, its times joined
 * by spaces, one text view per drug name and an on/off toggle. getView inflates a new row on every
 * call and records that row's background layout, name layout and time view in per-position arrays
 * sized from the list at construction. Both setLayoutColor, for the stored isopen value, and the
 * toggle's listener, for user changes, colour a row through setWhite when enabled and setGray when
 * disabled, using the colour lists loaded in the constructor.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import fenvozo.greenwinter.breath.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吃药提醒类型的Adapter（已实现由具体json解析）
 */
public class DrugreMinderAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;	// 布局装载器对象
	private ColorStateList black,gray;
	/**
	 * Indexed by list position: getView writes the slot for its position and the toggle listener
	 * reads it back, so each entry is the row most recently built for that position.
	 */
	private LinearLayout[] layouts,layoutNames;
	private TextView[] times;
	
	public DrugreMinderAdapter(Context context, List<JSONObject> list) {
		this.list = list;
		this.context = context;
		black = context.getResources().getColorStateList(R.color.black);
		gray = context.getResources().getColorStateList(R.color.gray);
		layouts = new LinearLayout[list.size()];
		layoutNames = new LinearLayout[list.size()];
		times = new TextView[list.size()];
		inflater = LayoutInflater.from(context);	// 创建布局装载对象
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// The convertView passed in is not reused; a fresh row is inflated, so drug-name views
		// added below never pile up on an old row.
		view = inflater.inflate(R.layout.drugre_minder_item, null);
		JSONObject json = list.get(position);	// 获得每一个json对象
		TextView tvId = (TextView)view.findViewById(R.id.drugreminder_id);
		TextView tvTime = (TextView)view.findViewById(R.id.tv_time1);
		ToggleButton btn = (ToggleButton)view.findViewById(R.id.tb_switch);
		LinearLayout layoutDrug = (LinearLayout)view.findViewById(R.id.layout_drug_minder_item);
		LinearLayout layoutDrugName = (LinearLayout)view.findViewById(R.id.layout_drug);
		
		layouts[position] = layoutDrug;
		layoutNames[position] = layoutDrugName;
		times[position] = tvTime;
		try {
			tvId.setText(json.getString("drugreminder_id"));	// 设置提醒id
			int isOpen = json.getInt("isopen");			// 是否启用提醒
			JSONArray timeArray = json.getJSONArray("times");	// 时间
			StringBuffer timeStringBuffer = new StringBuffer();
			// Each time gets two trailing spaces, e.g. ["08:00","20:00"] gives "08:00  20:00  ".
			for(int i = 0; i < timeArray.length(); i++) {
				timeStringBuffer.append(timeArray.getString(i) + "  ");
			}
			tvTime.setText(timeStringBuffer.toString());	// 设置吃药时间
			
			/** 设置药的名字 */
			JSONArray drugs = json.getJSONArray("drugs");
			// One LayoutParams with 10-pixel margins is shared by every drug-name view of this
			// row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10,10,10,10);
			
			// Names are added gray here; setLayoutColor below recolours them, so it has to run
			// after they are added.
			for(int i = 0; i < drugs.length(); i++) {
				TextView tvName = new TextView(context);
				tvName.setText(drugs.getString(i));
				tvName.setTextSize(18);
				tvName.setTextColor(gray);
				tvName.setLayoutParams(params);
				layoutDrugName.addView(tvName);
			}
			// The switch is set before the listener is attached further down, so this setChecked
			// runs no listener code.
			setLayoutColor(isOpen,btn,layoutDrug,layoutDrugName,tvTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		/** 开关闹钟 */
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener looks the views up by position in the arrays instead of using this
				// row's local variables.
				if(isChecked) {
					setWhite(layouts[position],times[position],layoutNames[position]);
				}else {
					setGray(layouts[position],times[position],layoutNames[position]);
				}
			}
		});
		return view;
	}
	
	
	
	/** 设置布局的颜色 */
	private void setLayoutColor(int isOpen, ToggleButton btn,
			LinearLayout layoutDrug, LinearLayout layoutDrugName, TextView tvTime) {
		// Only 0 and 1 are handled; any other isopen value leaves the switch and colours as the
		// layout defines them.
		switch (isOpen) {
		case 0:	// 关闭闹钟
			btn.setChecked(false);
			setGray(layoutDrug,tvTime,layoutDrugName);
			break;
		case 1:	// 打开闹钟
			btn.setChecked(true);
			setWhite(layoutDrug,tvTime,layoutDrugName);
			break;
		default:
			break;
		}
	}
	
	/** 设置控件颜色为灰色 */
	private void setGray(LinearLayout layout,TextView time,LinearLayout layoutNames) {
		layout.setBackgroundResource(R.color.gray1);
		time.setTextColor(gray);
		TextView tvName;
		// Each child is cast to TextView, matching the views getView adds to this layout.
		for(int i = 0; i < layoutNames.getChildCount(); i++) {
			tvName = (TextView)layoutNames.getChildAt(i);
			tvName.setTextColor(gray);
		}
	}
	
	/** 设置控件颜色为白色 */
	private void setWhite(LinearLayout layout,TextView time,LinearLayout layoutNames) {
		layout.setBackgroundResource(R.color.white);
		time.setTextColor(black);
		TextView tvName;
		for(int i = 0; i < layoutNames.getChildCount(); i++) {
			tvName = (TextView)layoutNames.getChildAt(i);
			tvName.setTextColor(black);
		}
	}
}
