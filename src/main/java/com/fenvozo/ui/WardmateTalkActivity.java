/*
 * Lists patient-community posts with sorting by time or by popularity, keyword search, and links
 * to write a post, open the user's own posts or open one post's detail. getPatientCommList builds
 * each request from the fields page, seltype, uid and ordertype, plus a last_patientcomm_id kept
 * in shared preferences. onCreate resets that stored id to 0 before the first load. Each
 * successful response stores the id the server returns for the next request, then replaces the
 * list adapter with the newly parsed posts.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.adapter.PatientCommAdapter;
import com.fenvozo.entity.MyNoteEntity;
import com.fenvozo.entity.PatientCommEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.loopj.android.http.RequestParams;
import com.main.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 病友交流
 */
public class WardmateTalkActivity extends Activity implements View.OnClickListener{
	//按时间排序
	private LinearLayout layoutTime;
	//按热度排序
	private LinearLayout layoutHeat;
	//按时间排序
	private TextView timeOrder;
	//按热度排序
	private TextView heatOrder;
	//搜索帖子
	private ImageView ivNoteSearch;	
	//写帖子
	private LinearLayout btnWriteNote;
	//我的帖子
	private LinearLayout btnMyNote;
	//帖子列表
	private ListView listView;
	//我的帖子
	private List<MyNoteEntity> ents;
	
	//搜索关键字
	private LinearLayout layoutSearch;
	private ImageView ivSearch;
	private EditText etSearchStr;
	
	int  page=1;
	/**
	 * The uid is sent only when this equals 2; in the code here it stays 0.
	 */
	int  seltype=0;
	int  uid=0;
	String searchcont="";
	int  ordertype=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wardmate_talk);
		initView();
		initEvent();
		
		//设置最新帖子id
		XSharedPreferences.saveIntData(this, "last_patientcomm_id", 0);
		// The first load passes an empty keyword, so no searchcont parameter is sent.
		getPatientCommList("");
	}
	
	/**
	 * 获取帖子列表
	 * @param searchcont  关键字
	 */
	private void getPatientCommList(String searchcont){
		RequestParams params=new RequestParams();
		params.put("page", page);
		params.put("seltype", seltype);
		System.out.println("帖子类型："+seltype);
		if(seltype==2){
			params.put("uid", uid);
			System.out.println("他人帖子id:"+uid);
		}
		// TextUtils.isEmpty is true for both null and "", and in either case the search parameter
		// is left out.
		if(!TextUtils.isEmpty(searchcont)){
			params.put("searchcont", searchcont);
		}
		// Sends the value most recently saved under this key: 0 after onCreate, and afterwards the
		// value from the previous successful response.
		params.put("last_patientcomm_id", XSharedPreferences.getIntData(this, "last_patientcomm_id"));
		params.put("ordertype", ordertype);
		HttpUtil.get(Constant.SERVER_PATIENTCOMM_LIST, params,new XJsonHttpResponseHandler(WardmateTalkActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("病友交流帖子："+response.toString());
				try {
					int rbcode=response.getInt("rbcode");
					switch (rbcode) {
					case 0:  //成功
						// The id is stored before the list is parsed, so a parse failure later
						// still leaves the new id in place for the next request.
						int last_patientcomm_id=response.getInt("last_patientcomm_id");
						XSharedPreferences.saveIntData(WardmateTalkActivity.this, "last_patientcomm_id", last_patientcomm_id);
						// The value is not kept, but getInt still throws if the key is missing,
						// which stops processing before the list is parsed.
						response.getInt("totalpages");
						String list=response.getString("list");
						List<PatientCommEntity> ents=new ArrayList<>();
						// The list is read as a string and parsed again; getString on an array
						// value returns its JSON text, which JSONArray accepts.
						JSONArray array=new JSONArray(list);
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							PatientCommEntity entity=new PatientCommEntity();
							entity.setRealname(obj.getString("realname"));
							entity.setHeader(obj.getString("header"));
							entity.setCont(obj.getString("cont"));
							entity.setSubject(obj.getString("subject"));
							entity.setAddtime(obj.getString("addtime"));
							entity.setAtts(obj.getString("atts"));
							entity.setUid(obj.getInt("uid"));
							entity.setViews(obj.getInt("views"));
							entity.setPatientcomm_id(obj.getInt("patientcomm_id"));
							ents.add(entity);
						}
						// A new adapter replaces the previous rows rather than adding to them, so
						// each sort or search shows only the latest response.
						listView.setAdapter(new PatientCommAdapter(WardmateTalkActivity.this,ents));
						break;
					case -1:  //会话过期
						// An expired session sends the user to login and closes this screen, so it
						// is not left behind in the back stack.
						MToast.show(WardmateTalkActivity.this, "会话过期，请重新登录");
						MStartActivity.go(WardmateTalkActivity.this, LoginActivity.class);
						finish();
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
	
	private void initView(){
		layoutTime=(LinearLayout)findViewById(R.id.layout_timeorder);
		layoutHeat=(LinearLayout)findViewById(R.id.layout_heatorder);
		timeOrder=(TextView)findViewById(R.id.tv_timeorder);
		heatOrder=(TextView)findViewById(R.id.tv_heatorder);
		ivNoteSearch=(ImageView)findViewById(R.id.iv_note_search);
		btnWriteNote=(LinearLayout)findViewById(R.id.btn_write_note);
		btnMyNote=(LinearLayout)findViewById(R.id.btn_my_note);
		listView=(ListView)findViewById(R.id.lv_wardmate_talk);
		layoutSearch=(LinearLayout)findViewById(R.id.layout_search);
		ivSearch=(ImageView)findViewById(R.id.iv_search);
		etSearchStr=(EditText)findViewById(R.id.et_search_str);
	}
	private void initEvent(){
		ivSearch.setOnClickListener(this);
		timeOrder.setOnClickListener(this);
		heatOrder.setOnClickListener(this);
		ivNoteSearch.setOnClickListener(this);
		btnWriteNote.setOnClickListener(this);
		btnMyNote.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast needs the adapter's item at that position to be a PatientCommEntity;
				// anything else throws ClassCastException.
				PatientCommEntity entity=(PatientCommEntity)parent.getItemAtPosition(position);
				int patientcomm_id=entity.getPatientcomm_id();
				Intent intent=new Intent(WardmateTalkActivity.this,PatientcommDetailActivity.class);
				intent.putExtra("patientcomm_id", patientcomm_id);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	@Override
	public void onClick(View v) {
		// Both colors are looked up on every click, even for buttons that do not use them.
		ColorStateList white=getResources().getColorStateList(R.color.white);
		ColorStateList blue=getResources().getColorStateList(R.color.blue);
		switch (v.getId()) {
		case R.id.tv_timeorder:
			MToast.show(this, "按时间排序");
			// The chosen sort button gets white text and the other gets blue, with the matching
			// half-round backgrounds swapped.
			timeOrder.setTextColor(white);
			layoutTime.setBackgroundResource(R.drawable.left_halfround_btn);
			heatOrder.setTextColor(blue);
			layoutHeat.setBackgroundResource(R.drawable.right_halfround_btn_sel);
			ordertype=0;
			// Changing the sort reloads with an empty keyword, so any earlier search filter is
			// dropped.
			getPatientCommList("");
			break;
		case R.id.tv_heatorder:
			MToast.show(this, "按热度排序"); 
			timeOrder.setTextColor(blue);
			layoutTime.setBackgroundResource(R.drawable.left_halfround_btn_sel);
			heatOrder.setTextColor(white);
			layoutHeat.setBackgroundResource(R.drawable.right_halfround_btn);
			ordertype=1;
			getPatientCommList("");
			break;	
		case R.id.iv_note_search:
			// This only shows the search bar; the search itself starts from the iv_search button.
			layoutSearch.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_search:
			// The bar is hidden before the keyword is checked, so an empty entry closes the bar
			// and only shows a toast, without sending a request.
			layoutSearch.setVisibility(View.GONE);
			String keyword=etSearchStr.getText().toString();
			if(!TextUtils.isEmpty(keyword)){
				getPatientCommList(keyword);
			}else{
				MToast.show(this, "未输入任何关键字！");
			}
			break;
		case R.id.btn_write_note:
			MStartActivity.go(this, WriteNoteActivity.class);
			// Called right after starting the next screen so that its slide-in animation replaces
			// the default one.
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.hold);
			// Finishing here drops this list from the back stack when the user goes to write a
			// post; opening My Notes keeps it.
			this.finish();
			break;
		case R.id.btn_my_note:
			MStartActivity.go(this, MyNoteActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.hold);
			break;
		default:
			break;
		}
	}

}
