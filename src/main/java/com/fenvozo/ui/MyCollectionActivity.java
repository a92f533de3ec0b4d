/*
 * Shows the user's saved patient-class favourites in a swipe-to-delete list, opens a detail screen
 * when a row is tapped, and removes a favourite on the server after a swipe. onCreate looks up the
 * views, attaches the listeners, then posts the list request. That request's success handler turns
 * each returned item into an entity in ents and installs an adapter. A swipe first copies the
 * row's id into patientclass_id, drops the row from ents and refreshes the list, then delUserfave
 * sends that id. The patientclass_id field is the hand-off between the swipe listener and the
 * delete request.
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

import com.fenvozo.adapter.PatientClassAdapter;
import com.fenvozo.entity.PatientClassEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.LoginToast;
import com.custom.view.SidleDelListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的收藏界面
 */
public class MyCollectionActivity extends Activity{
	
	private SidleDelListView listView;
	private PatientClassAdapter adapter;
	/**
	 * Backing rows for the list; the index passed to onItemDelete is used directly against this
	 * list.
	 */
	List<PatientClassEntity> ents = new ArrayList<PatientClassEntity>();
	
	/**
	 * Sent as bid by delUserfave. The list handler also writes each parsed id here, so the swipe
	 * listener must set it right before the delete request.
	 */
	private int patientclass_id;
	
	/**
	 * Paging inputs sent with every list request; in this class both keep their start values of
	 * page 1 and last id 0.
	 */
	int page = 1;
	int last_patientclass_id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);
		// initView must run first: initEvent attaches listeners to the listView it looks up, and
		// the list handler sets that view's adapter.
		initView();
		initEvent();
		getUserfaveList();
	}

	/**
	 * 获取我的收藏
	 */
	private void getUserfaveList() {
		RequestParams params = new RequestParams();
		params.put("favetype", "0");
		params.put("page", page);
		params.put("searchcont", "");
		params.put("last_patientclass_id", last_patientclass_id);
		HttpUtil.post(Constant.SERVER_USERFAVE_LIST, params, new XJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0://操作成功
						// These values are read only for the check: getInt throws if the key is
						// absent or not numeric, sending control to the catch so no rows are
						// added.
						response.getInt("totalpages");
						response.getInt("last_patientclass_id");
						JSONArray list=response.getJSONArray("list");
						// An empty list sets no adapter, so the screen stays blank.
						if(list.length()>0){
							for(int i=0;i<list.length();i++){
								PatientClassEntity entity=new PatientClassEntity();
								JSONObject object=list.getJSONObject(i);
								entity.setCover(object.getString("cover"));
								entity.setSubject(object.getString("subject"));
								entity.setAdstract(object.getString("adstract"));
								entity.setPubtime(object.getString("pubtime"));
								entity.setPatientclass_id(object.getInt("patientclass_id"));
								patientclass_id=object.getInt("patientclass_id");
								entity.setViews(object.getInt("views"));
								ents.add(entity);
							}
							// The adapter is built after every row is parsed, so one load shows
							// all items at once.
							adapter=new PatientClassAdapter(MyCollectionActivity.this, ents);
							listView.setAdapter(adapter);
						}
						break;
					case -1://未登录
						new LoginToast(MyCollectionActivity.this).show();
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

	
	
	private void initEvent() {
		listView.setOnItemDeleteListener(new SidleDelListView.OnItemDeleteListener() {

			public void onItemDelete(int index) {
				// 删除的是被滑动的那一项
				patientclass_id = ents.get(index).getPatientclass_id();
				// The id is read before the row is removed so that get still sees the swiped row.
				// The row disappears locally whatever the server later answers.
				ents.remove(index);
				adapter.notifyDataSetChanged();
				
				//网络请求
				delUserfave();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row object comes from the adapter at that position and only its id is passed
				// on; the detail screen fetches everything else again.
				PatientClassEntity entity=(PatientClassEntity) parent.getItemAtPosition(position);
				Intent intent=new Intent(MyCollectionActivity.this, MyCollectionInfoActivity.class);
				intent.putExtra("patientclass_id", entity.getPatientclass_id());
				startActivity(intent);
				
			}
		});
	}

	/**
	 * 删除我的收藏
	 */
	private void delUserfave() {
		RequestParams params = new RequestParams();
		// bid comes from the field the swipe listener just set; favetype "0" is the same type the
		// list request asks for.
		params.put("bid", patientclass_id);
		params.put("favetype", "0");
		HttpUtil.post(Constant.SERVER_USERFAVE_DEL, params, new XJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0://操作成功
						MToast.show(MyCollectionActivity.this, "删除成功！");
						break;
					case -1://未登录
						new LoginToast(MyCollectionActivity.this).show();
						break;
					case -2://参数错误
						MToast.show(MyCollectionActivity.this, "参数错误！");
						break;
					case -3://删除失败
						MToast.show(MyCollectionActivity.this, "删除失败！");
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
	private void initView() {
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的收藏");
		listView = (SidleDelListView) findViewById(R.id.lv_my_collention);
		
	}

	public void back(View view){
		finish();
	}
	
}
