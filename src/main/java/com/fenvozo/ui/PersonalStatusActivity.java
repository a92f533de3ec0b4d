/*
 * Runs a two-step personal status assessment: it first collects height, weight and sex, then shows
 * a questionnaire fetched from the server, posts all the answers and opens a results screen.
 * onCreate looks up the views and builds two 0–300 wheels. It then wires the listeners and fetches
 * the questions, which are rendered as one RadioGroup per question inside layoutGroup. Each choice
 * is written into the shared answers array by its group's listener, and submit is refused until
 * every slot is filled. On success the returned result and suggest strings go into shared
 * preferences before MyNutritionActivity starts.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.custom.view.IOSDialog;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人状况调查<br>
 * 
 */
public class PersonalStatusActivity extends Activity implements View.OnClickListener{
	private Button btnHeightOk, btnWeightOk,btnNext, btnSubmit;// 身高、体重确定按钮,初始评估，提交按钮
	private CheckBox cbSex;
	/**
	 * Sent as "sex". It starts as 男 and is changed only by the checkbox listener: checked gives 男,
	 * unchecked gives 女.
	 */
	private String sex="男";//性别
	/**
	 * These defaults match the wheels' starting items, 175 and 70, so submitting without scrolling
	 * sends these values.
	 */
	private int height=175;//身高
	private int weight=70;//体重
	private WheelView wheelHeight, wheelWeight;// 身高、体重选择控件
	private LinearLayout setHeight, setWeight, layoutFirst, layoutGroup;// 身高、体重、性别容器
	private ListView listView;
	private TextView tvRight, tvWeight, tvHeight;
	/**
	 * Holds one slot per question and is created in setQuestion. It stays null until the question
	 * list arrives, and each slot holds "questionNumber,optionIndex" once answered.
	 */
	String[] answers=null;//调查问卷答案
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_status);
		initView();
		// setHeightAdapter and setWeightAdapter look up btnHeightOk and btnWeightOk, so they must
		// run before initEvent attaches listeners to those buttons.
		setHeightAdapter();
		setWeightAdapter();
		initEvent();
		getNutritionData();
	}
	
	/**
	 * 初始化控件，并设置初始状态
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("个人状况");
		tvRight = (TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_close_selector);
		cbSex = (CheckBox) findViewById(R.id.cb_sex);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		btnNext = (Button) findViewById(R.id.btn_next);
		layoutFirst = (LinearLayout) findViewById(R.id.layout_first);
		layoutGroup = (LinearLayout) findViewById(R.id.layout_radiogroup);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		listView = (ListView) findViewById(R.id.lv_question);
	}

	/**
	 * initialize component event
	 */
	private void initEvent(){
		cbSex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					sex="男";
					MToast.show(PersonalStatusActivity.this, "男");
				}else{
					sex="女";
					MToast.show(PersonalStatusActivity.this, "女");
				}
			}
		} );
		tvRight.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		tvHeight.setOnClickListener(this);
		btnHeightOk.setOnClickListener(this);
		tvWeight.setOnClickListener(this);
		btnWeightOk.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	
	/** 
	 * 获得问题列表
	 */
	private void getNutritionData() {
		HttpUtil.get(Constant.SERVER_NUTRITIONALSTATUS_GETQUESTION, new XJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						int rbcode;
						try {
							rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								//正常处理，在这里可以取出其它数据
								JSONArray list = response.getJSONArray("list");	
								if(list.length()>0){
									setQuestion(list);
								}
								break;
							case -1:
								// manual login
								new LoginToast(PersonalStatusActivity.this).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Loop counters kept as fields. The group listeners do not read them, because both have moved
	 * past their last value by the time a choice is made; the question is instead recovered from
	 * the RadioButton id.
	 */
	int i,j;
	/** 
	 * 在容器中添加问题及答案
	 */
	private void setQuestion(JSONArray list) {
		// Creating a new array discards any earlier answers. Its length equals the number of
		// questions, at least one, because the caller skips empty lists.
		answers=new String[list.length()];
		for(i=0; i < list.length(); i++) {
			try {
				final RadioGroup radioGroup=new RadioGroup(this);
				JSONObject json = list.getJSONObject(i);
				int questionId = json.getInt("question_id");
				String question=json.getString("question");
				TextView tv=new TextView(this);
				tv.setText(questionId+"."+question);
				tv.setTextSize(20);
				tv.setPadding(10, 20, 10, 10);
				final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				// The first question's options get a 10 px top margin and later questions 30 px;
				// one params object is shared by all buttons of a question.
				if(i>0){
					params.setMargins(10, 30, 10, 8);
				}

				JSONArray answerArray = json.getJSONArray("answer");
				for(j=0; j<answerArray.length(); j++) {
					final RadioButton radioButton=new RadioButton(this);
					radioButton.setLayoutParams(params);
					radioButton.setButtonDrawable(R.drawable.min_btn_selector);
					radioButton.setTextSize(14);
					// id 编码为 题号*10 + 选项号
					radioButton.setId((i+1) * 10 + (j+1));
					radioButton.setPadding(100, 0, 0, 0);
					radioButton.setText(answerArray.getString(j));
					radioGroup.addView(radioButton);
				}
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						System.out.println("余"+checkedId/10);
						System.out.println("%"+checkedId%10);
						// Decoding 23: 23/10 = 2, so slot 1 is written, and 23%10 - 1 = 2, so the
						// stored answer is "2,2", a 1-based question number with a 0-based option
						// index.
						answers[checkedId/10 - 1] = checkedId/10+","+(checkedId%10 - 1);
					}
				});
				// The label and its group are appended in order, so each question text sits
				// directly above its options.
				layoutGroup.addView(tv);
				layoutGroup.addView(radioGroup);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化身高滚动组件
	 */
	private void setHeightAdapter() {
		setHeight = (LinearLayout) findViewById(R.id.layout_set_height);
		btnHeightOk = (Button) findViewById(R.id.btn_height_ok);
		wheelHeight = (WheelView) findViewById(R.id.wheelview_height);
		// The range starts at 0, so an item's index equals the value it shows; onScrollingFinished
		// relies on this when it reads getCurrentItem() as centimetres.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 300);
		numericWheelAdapter1.setLabel("cm");
		numericWheelAdapter1.setTextSize(30);
		wheelHeight.setViewAdapter(numericWheelAdapter1);
		wheelHeight.addScrollingListener(wheelScrollListener);
		wheelHeight.setVisibleItems(7);// 设置显示多少行
		wheelHeight.setCurrentItem(175);// 设置中间基准线的位置
	}
	
	/**
	 * 初始化体重滚动组件
	 */
	private void setWeightAdapter() {
		setWeight = (LinearLayout) findViewById(R.id.layout_set_weight);
		btnWeightOk = (Button) findViewById(R.id.btn_weight_ok);
		wheelWeight = (WheelView) findViewById(R.id.wheelview_weight);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 300);
		numericWheelAdapter1.setLabel("kg");
		numericWheelAdapter1.setTextSize(30);
		wheelWeight.setViewAdapter(numericWheelAdapter1);
		wheelWeight.addScrollingListener(wheelScrollListener);
		wheelWeight.setVisibleItems(7);
		// 70 matches the default of the weight field.
		wheelWeight.setCurrentItem(70);
	}
	
	// 身体容器滚动事件监听
	OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Both wheels are read whenever either one stops, so both labels and both fields
			// always match the current wheel positions.
			height = wheelHeight.getCurrentItem();
			weight = wheelWeight.getCurrentItem();
			tvHeight.setText("身高"+height+"cm");
			tvWeight.setText("体重"+weight+"kg");
		}
	};
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_right:
			// The dialog's first button keeps the user on the screen; only the second one ends the
			// assessment and closes the activity.
			IOSDialog dialog=new IOSDialog(this, "你当前的评估未完成，确定要结束当前的评估？", "继续评估", "结束评估", new IOSDialog.OnDialogListener(){
				@Override
				public void onOkClick() {
					MToast.show(PersonalStatusActivity.this, "继续评估");
				}

				@Override
				public void onCancelClick() {
					MToast.show(PersonalStatusActivity.this, "结束评估");
					finish();
				}			
			});
			dialog.show();
			break;
		case R.id.btn_next:
			// Switches from the body-data step to the questionnaire and shows the submit button.
			layoutFirst.setVisibility(View.GONE);
			layoutGroup.setVisibility(View.VISIBLE);
			btnSubmit.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_height:
			setHeight.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_weight:
			setWeight.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_weight_ok:
			setWeight.setVisibility(View.GONE);
			break;
		case R.id.btn_height_ok:
			setHeight.setVisibility(View.GONE);
			break;
		case R.id.btn_submit://提交营养评估
			// null means the question list never arrived or was empty, so there is nothing to
			// submit.
			if(answers==null){//问题未取到
				MToast.show(this, "还有问题未做！");
				return;
			}
			// Any unanswered slot blocks submission, and the first gap found ends the check.
			for(int i=0;i<answers.length;i++){
				if(TextUtils.isEmpty(answers[i])){
					MToast.show(this, "还有问题未做！");
					return;
				}
			}
			submitNutritional();
			break;
		}
	}
		/**
		 * 提交营养评估
		 */
		private void submitNutritional() {
			// Answers are joined with ";" and the trailing separator is dropped, so ["1,0","2,3"]
			// becomes "1,0;2,3". The array is never empty here, because onClick calls this only
			// after answers was built from a non-empty list.
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<answers.length;i++){
				buffer.append(answers[i]).append(";");
			}
			String answerString=buffer.substring(0,buffer.length()-1);
			System.out.println("我的答案："+answerString);
			RequestParams params=new RequestParams();
			// Height and weight are the values last read from the wheels, or the defaults if
			// neither wheel was scrolled.
			params.put("height", height);
			params.put("weight", weight);
			params.put("sex", sex);
			params.put("answers", answerString);
			HttpUtil.post(Constant.SERVER_NUTRITIONALSTATUS_RESULT, params, new XJsonHttpResponseHandler(this){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int rbcode = response.getInt("rbcode");
						// -1 shows the login prompt, -2 reports that the assessment failed, and
						// any other code except 0 does nothing.
						switch (rbcode) {
						case -1://登陆失败
							new LoginToast(PersonalStatusActivity.this).show();
							break;
						case -2:
							MToast.show(PersonalStatusActivity.this, "评估失败");
							break;
						case 0://成功提交
							MToast.show(PersonalStatusActivity.this, "成功");
							System.out.println("json:"+response.toString());
							String result = response.getString("result");
							String suggest = response.getString("suggest");
							Intent intent=new Intent(PersonalStatusActivity.this, MyNutritionActivity.class);
							// result and suggest are stored in shared preferences, not as Intent
							// extras, so the Intent carries no data; finish() then removes this
							// screen from the back stack.
							XSharedPreferences.saveStringData(PersonalStatusActivity.this, "result", result);
							XSharedPreferences.saveStringData(PersonalStatusActivity.this, "suggest", suggest);
							startActivity(intent);
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
}
