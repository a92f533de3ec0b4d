/*
 * Shows a questionnaire, one row per question JSON object, with a numbered title and a RadioGroup
 * of options built from the "answer" array. Choosing an option records its number in myAnswer for
 * that position, and each getView call ends with setGroupChecked re-checking the recorded option,
 * so a rebuilt row shows the earlier choice. The holder field is shared: getView sets it and
 * setGroupChecked reads it, so setGroupChecked must run right after getView assigns it.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷题目的Adapter
 */
public class QuestionAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;
	private JSONObject json;
	private LayoutInflater inflater;
	/**
	 * A stored 0 means the question is still unanswered, since recorded values start at one.
	 */
	private int[][] myAnswer;
	int answerIndex;
	ViewHolder holder;
	
	public QuestionAdapter(Context context, List<JSONObject> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Column 0 of a question's row holds its chosen option number plus one.
		myAnswer = new int[this.list.size()][1];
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The title and options are filled only when a row is inflated; the recycled branch only
		// restores the holder.
		// A row is recycled only for its own question.
		if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
			convertView = inflater.inflate(R.layout.question_item, null); // 装入每一个item
			holder = new ViewHolder();
			holder.position = position;
			holder.textView = (TextView) convertView.findViewById(R.id.tv_title); // 标题
			holder.group = (RadioGroup) convertView.findViewById(R.id.group_question); // 单选按钮组（存放选项）
			convertView.setTag(holder);										// 存储对象
			json = list.get(position);
			// The title joins question_id and question with a dot, e.g. 3 and "Q" gives "3.Q"; a
			// JSONException stops building the rest of this row's options.
			try {
				holder.textView.setText(json.getInt("question_id") + "."
						+ json.getString("question"));
				JSONArray jsonAnswer = json.getJSONArray("answer");
				
				/** 单选按钮组中 ，建立选项对象,每次都要new */
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);// 设置约束
				// The same LayoutParams with 8-pixel margins is shared by every option of this
				// question.
				params.setMargins(8, 8, 8, 8);								// 设置与上下左右的距离
				
				// Each listener keeps the index of its own option.
				for (answerIndex = 0; answerIndex < jsonAnswer.length(); answerIndex++) {
					RadioButton button = new RadioButton(context);			// 选项对象
					button.setLayoutParams(params);							// 设置约束
					button.setButtonDrawable(R.drawable.min_btn_selector);
																						// 替换默认的按钮图标
					button.setTextSize(16);									// 设置选项的字体大小
					button.setPadding(160, 0, 0, 0); 							// 设置选项与radiobutton之间的距离
					button.setText(jsonAnswer.getString(answerIndex));			// 放入选项的内容
					holder.group.addView(button);							// 将选项添加到RadioGroup中
					final int index = answerIndex;
					
					button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
							// Only the newly checked button records; RadioGroup unchecks the
							// previous one, whose listener gets false and does nothing.
							if(isChecked) {
								try {
									System.out.println("点击---" + list.get(position).getInt("question_id"));
									// The first option stores 1, the second 2, and so on.
									myAnswer[position][0] = index+1;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			holder = (ViewHolder) convertView.getTag();						// 获取对象
		}
		// Runs on both branches, so new and recycled rows alike re-check the stored answer.
		setGroupChecked(position);
		return convertView;
	}

	/** 让选中的RadioButton选中 */
	private void setGroupChecked(int position) {
		System.out.println("---" + myAnswer[position][0]);
		if(myAnswer[position][0] > 0) {
			// The stored number minus one is the child index, e.g. stored 2 checks the second
			// button added in getView; checking it fires that button's listener, which stores the
			// same value again.
			RadioButton view = (RadioButton)holder.group.getChildAt(myAnswer[position][0]-1);
			view.setChecked(true);
		}
	}

	/**
	 * Holds the title view, the option group and the question position the row was built for.
	 */
	public class ViewHolder {
		TextView textView;
		RadioGroup group;
		int position;
	}
}
