/*
 * Shows the user's own posts in a list where rows can be swiped away to delete them. onCreate
 * finds the views and attaches the listeners, then requests one page of posts. The reply's JSON
 * list becomes PatientCommEntity objects in ents, which are shown through a new
 * PatientCommAdapter. A swipe removes the row from ents at once and then posts a delete request
 * for that post's id. A tap opens PatientcommDetailActivity for that post. Server replies carry an
 * rbcode, where -1 means the session is no longer valid and 0 means success.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.adapter.PatientCommAdapter;
import com.fenvozo.entity.PatientCommEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.LoginToast;
import com.custom.view.SidleDelListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.main.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteActivity extends Activity implements View.OnClickListener {
	// 我发表过的
	private TextView tvMyPublish;
	// 我回复过的
	private TextView tvReplay;
	private SidleDelListView listView;
	private PatientCommAdapter adapter;
	/**
	 * Backing list for the adapter; getPatientCommList appends to it and the delete listener
	 * removes from it, so an index here is the row position.
	 */
	List<PatientCommEntity> ents = new ArrayList<PatientCommEntity>();
	int page = 1;// 当前页 默认为1
	/**
	 * Sent as seltype; with the default value 1 the request leaves out the uid parameter.
	 */
	int seltype = 1;
	int uid = 0;// seltype为2时随请求一起发送
	String searchcont = "";// 搜索内容
	/**
	 * Stays 0 in this class; the id returned by the server goes to shared preferences, not into
	 * this field.
	 */
	int last_patientcomm_id = 0;// 最后一个id
	int ordertype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_note);

		initView();
		initEvent();
		
		// adapter stays null until this request returns rbcode 0, so the list is empty until then.
		getPatientCommList();

	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("我的帖子");
		listView = (SidleDelListView) findViewById(R.id.lv_mynote);
		tvMyPublish = (TextView) findViewById(R.id.tv_my_publish);
		tvReplay = (TextView) findViewById(R.id.tv_replay);
	}

	private void initEvent() {
		tvMyPublish.setOnClickListener(this);
		tvReplay.setOnClickListener(this);

		listView.setOnItemDeleteListener(new SidleDelListView.OnItemDeleteListener() {
			@Override
			public void onItemDelete(int selectedItem) {
				// Read the id before removing the entry, because after remove the same index
				// points at a different post.
				int pId = ents.get(selectedItem).getPatientcomm_id();
				ents.remove(selectedItem);
				adapter.notifyDataSetChanged();// 刷新列表后调删除接口
				delPatientcomm(pId);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PatientCommEntity entity = (PatientCommEntity) parent
						.getItemAtPosition(position);
				// The post id is the only data passed to the detail screen, under the extra key
				// patientcomm_id.
				int patientcomm_id = entity.getPatientcomm_id();
				Intent intent = new Intent(MyNoteActivity.this,
						PatientcommDetailActivity.class);
				intent.putExtra("patientcomm_id", patientcomm_id);
				startActivity(intent);
			}

		});

	}

	/** 删除我的帖子 **/
	private void delPatientcomm(int pId) {
		RequestParams params = new RequestParams();
		params.put("patientcomm_id", pId);
		// The row has already been removed locally, so the reply only drives the message shown to
		// the user.
		HttpUtil.post(Constant.SERVER_PATIENTCOMM_DEL, params,
				new XJsonHttpResponseHandler(MyNoteActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// -3 means the delete failed, -2 that the post does not exist, -1
							// shows the login prompt and 0 confirms; other codes do nothing, and a
							// reply without rbcode throws JSONException, which is only logged.
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case -3:
								MToast.show(MyNoteActivity.this, "删除失败!");
								break;
							case -2:
								MToast.show(MyNoteActivity.this, "帖子不存在!");
								break;
							case -1:
								new LoginToast(MyNoteActivity.this).show();
								break;
							case 0:
								MToast.show(MyNoteActivity.this, "删除成功!");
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

	private void getPatientCommList() {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("seltype", seltype);
		if (seltype == 2) {
			params.put("uid", uid);
		}
		params.put("searchcont", searchcont);
		params.put("last_patientcomm_id", last_patientcomm_id);
		params.put("ordertype", ordertype);
		// Uses a plain JsonHttpResponseHandler, so session expiry is handled here by opening
		// LoginActivity and finishing this screen.
		HttpUtil.get(Constant.SERVER_PATIENTCOMM_LIST, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("我的帖子：" + response.toString());
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case -1:
								MToast.show(MyNoteActivity.this, "会话过期，请重新登录");
								MStartActivity.go(MyNoteActivity.this,
										LoginActivity.class);
								MyNoteActivity.this.finish();
								break;
							case 0:
								// This local hides the field of the same name; only shared
								// preferences receive the new value.
								int last_patientcomm_id = response.getInt("last_patientcomm_id");
								XSharedPreferences.saveIntData(MyNoteActivity.this, "last_patientcomm_id", last_patientcomm_id);
								// The value is not kept, but a reply without totalpages throws
								// here and skips building the list.
								response.getInt("totalpages");
								String list = response.getString("list");
								// list arrives as a string holding a JSON array, so it is parsed
								// again.
								JSONArray array = new JSONArray(list);
								// Each item needs all nine keys; a missing one throws and ends the
								// loop, and entries already added stay in ents without an adapter
								// being set.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									PatientCommEntity entity = new PatientCommEntity();
									entity.setRealname(obj
											.getString("realname"));
									entity.setHeader(obj.getString("header"));
									entity.setCont(obj.getString("cont"));
									entity.setSubject(obj.getString("subject"));
									entity.setAddtime(obj.getString("addtime"));
									entity.setAtts(obj.getString("atts"));
									entity.setUid(obj.getInt("uid"));
									entity.setViews(obj.getInt("views"));
									entity.setPatientcomm_id(obj
											.getInt("patientcomm_id"));
									ents.add(entity);
								}
								// Every successful load builds a new adapter over the shared ents
								// list and replaces the previous one.
								adapter = new PatientCommAdapter(
										MyNoteActivity.this, ents);
								listView.setAdapter(adapter);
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

	@Override
	public void onClick(View v) {
		// Both tabs only show their label as a toast; they do not change seltype or reload the
		// list.
		switch (v.getId()) {
		case R.id.tv_my_publish:
			MToast.show(this, "我发表过的");
			break;
		case R.id.tv_replay:
			MToast.show(this, "我回复过的");
			break;
		default:
			break;
		}
	}

}
