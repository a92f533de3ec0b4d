/*
 * Lists the user's exercise reminders fetched from the server and lets the user add or edit them.
 * onCreate creates the entity list, binds the views, wires the add button and list taps, then
 * requests the list. With rbcode 0, each JSON entry is copied into an ExercisereminderEntity and
 * the full list is handed to a new SportClockAdapter. An empty list instead sends the user to
 * AddSportClockActivity and closes this screen. Tapping a row passes that entity to
 * EditSportClockActivity, and delClock posts a delete request by reminder id.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.adapter.SportClockAdapter;
import com.fenvozo.entity.ExercisereminderEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportClockActivity extends Activity implements View.OnClickListener {
private TextView tvAddTiming;
private ListView listView;
/**
 * Created in onCreate before any request, so the response handler can always append to it. Entries
 * are only added, never cleared.
 */
private List<ExercisereminderEntity> ents;
private SportClockAdapter  adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ents=new ArrayList<ExercisereminderEntity>();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_clock);
		this.initView();
		this.initEvent();
		
		this.getExercisereminderList();
	}

	private void getExercisereminderList() {
		// XJsonHttpResponseHandler is given this activity as its context.
		HttpUtil.get(Constant.SERVER_EXERCISEREMINDER_LIST, new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode)
					{
					// rbcode -1 shows the login prompt; codes other than -1 and 0 are ignored.
					case -1:
						new LoginToast(SportClockActivity.this).show();
						break;
					case 0:
						JSONArray list=response.getJSONArray("list");
						// An empty list means no reminders exist yet, so the user is sent to
						// create one instead of seeing a blank list.
						if(list.length()>0){
							for(int i=0;i<list.length();i++)
							 {
								JSONObject object=list.getJSONObject(i);
								ExercisereminderEntity entity=new ExercisereminderEntity();
								// Each day field is read as an int flag. A missing key throws
								// JSONException, which skips the rest of the list and leaves the
								// adapter unset.
								entity.setExercisereminder_id(object.getInt("exercisereminder_id"));
								entity.setTime(object.getString("time"));
								entity.setMonday(object.getInt("monday"));
								entity.setTuesday(object.getInt("tuesday"));
								entity.setWednesday(object.getInt("wednesday"));
								entity.setThursday(object.getInt("thursday"));
								entity.setFriday(object.getInt("friday"));
								entity.setSaturday(object.getInt("saturday"));
								entity.setWeekday(object.getInt("weekday"));
								ents.add(entity);
							 }
							// A fresh adapter is built after the loop with every parsed entity;
							// for example, three entries give three rows.
							adapter=new SportClockAdapter(SportClockActivity.this,ents);
							listView.setAdapter(adapter);
							
						}else{
							
							MToast.show(SportClockActivity.this,"请先添加锻炼提醒！");
							MStartActivity.go(SportClockActivity.this, AddSportClockActivity.class);
							// Closing here means back from the add screen does not return to this
							// empty list.
							finish();
						}
						
						
						
						break;
					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
		
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("锻炼定时");
		
		tvAddTiming=(TextView)findViewById(R.id.tv_common_right);
		tvAddTiming.setBackgroundResource(R.drawable.add_white_icon);
		
		listView=(ListView)findViewById(R.id.lv_sport_clock);
	}
	
	private void initEvent() {
		tvAddTiming.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private RelativeLayout layout;
			private int selectId;
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Stores the tapped row's position; the entity itself is fetched from the adapter
				// by that position.
				this.selectId=position;
				ExercisereminderEntity entity=(ExercisereminderEntity)parent.getItemAtPosition(position);
				// Shows the reminder id as a toast with a "---" prefix.
				MToast.show(SportClockActivity.this, "---"+entity.getExercisereminder_id());
				
				/**
				 * 编辑定时器
				 */
				Intent intent = new Intent(SportClockActivity.this, EditSportClockActivity.class);
				Bundle bundle=new Bundle();
				// The whole entity travels in the bundle under the key "ExercisereminderEntity",
				// so EditSportClockActivity must read it back with the same key.
				bundle.putSerializable("ExercisereminderEntity", entity);
				
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			
			
		});
	}
	
	
	/**
	 * Helpers that switch a row layout's background between the gray1 and white colour resources.
	 */
	public void setGray(RelativeLayout layout ){
		layout.setBackgroundResource(R.color.gray1);
		
	}
	public void setWhite(RelativeLayout layout ){
		layout.setBackgroundResource(R.color.white);
		
	}
	

	/**
	 * 删除定时
	 * @param exercisereminder_id
	 */
	private void delClock(int exercisereminder_id) {
		// Posts the id as a form parameter. rbcode -2 reports the reminder missing, -1 shows the
		// login prompt, and 0 reports success; the shown list is not changed by the reply.
		RequestParams params=new RequestParams();
		params.put("exercisereminder_id", exercisereminder_id);
		HttpUtil.post(Constant.SERVER_EXERCISEREMINDER_DEL,params, new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode)
					{
					case -2:
						MToast.show(SportClockActivity.this,"提醒不存在！");
						break;	
					case -1:
						new LoginToast(SportClockActivity.this).show();
						break;	
						
					case 0:
						MToast.show(SportClockActivity.this,"删除成功！");
						break;	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
		
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tv_common_right:
			// This list screen is closed after opening the add screen, so back from the add screen
			// does not return to it.
			MStartActivity.go(SportClockActivity.this, AddSportClockActivity.class);
			this.finish();
			break;
		}
		
	}
}
