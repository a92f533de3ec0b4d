/*
 * Shows a paged list of patient-class articles fetched from the server and opens the detail screen
 * for a tapped item. onCreate requests page 1. Each reply appends its items to ents, the list
 * backing the adapter, and fades out the loading footer. The scroll listener computes the last
 * visible position and, when the list rests at its end, requests the next page while page is below
 * totalpages and no request is in flight. The last_patientclass_id saved in shared preferences
 * from one reply is sent with the next request.
 */
package com.fenvozo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.adapter.PatientClassAdapter;
import com.fenvozo.entity.PatientClassEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WardmateClassroomActivity extends Activity implements
		View.OnClickListener {
	/**
	 * One past the last visible position, computed in onScroll and compared with the adapter count
	 * to detect the end of the list.
	 */
	int lastItem;
	private TextView myCollection;
	private ListView listView;
	private LinearLayout layoutFooterMore;
	private PatientClassAdapter mAdapter;
	private List<PatientClassEntity> ents = new ArrayList<PatientClassEntity>();
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("病友课堂");
		myCollection = (TextView) findViewById(R.id.tv_common_right);
		myCollection.setBackgroundResource(R.drawable.btn_my_collection_selector);
		listView = (ListView) findViewById(R.id.lv_wardmate_classroom);
		layoutFooterMore=(LinearLayout) findViewById(R.id.layout_footer_more);
		mAdapter = new PatientClassAdapter(this, ents);
		listView.setAdapter(mAdapter);// 初始化设置适配器
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wardmate_classroom);
		initView();
		initEvent();
		getPatientclassList();// 请求服务器数据
	}
	/**
	 * Page number of the next request; incremented before each load-more request and never reset.
	 */
	int page = 1;
	String searchcont = "";
	int last_patientclass_id = 0;
	private int totalpages;
	/**
	 * True from request start until onFinish, which runs after success or failure, so scrolling
	 * cannot start a second request while one is pending.
	 */
	boolean loading;// 正在请求一页
	private void getPatientclassList() {
		loading = true;
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("searchcont", searchcont);
		// Sends the id stored from the previous reply; the id in this reply replaces it below.
		params.put("last_patientclass_id", XSharedPreferences
				.getIntData(this, "last_patientclass_id"));
		HttpUtil.get(Constant.SERVER_PATIENTCLASS_LIST, params,
				new XJsonHttpResponseHandler(this) {
					@Override
					public void onFinish() {
						loading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								totalpages = response.getInt("totalpages");// 最大页数
								int last_patientclass_id = response
										.getInt("last_patientclass_id");
								XSharedPreferences.saveIntData(
										WardmateClassroomActivity.this,
										"last_patientclass_id",
										last_patientclass_id);// 最后一条知识id
								System.out.println("最大页数:" + totalpages);
								System.out.println("最大id:" + last_patientclass_id);
								JSONArray list = response.getJSONArray("list");
								if (list.length() > 0) {
									System.out.println("知识列表：" + list);
									for (int i = 0; i < list.length(); i++) {
										JSONObject object = list.getJSONObject(i);
										PatientClassEntity entity = new PatientClassEntity();
										entity.setCover(object.getString("cover"));
										entity.setSubject(object.getString("subject"));
										entity.setAdstract(object.getString("adstract"));
										entity.setPubtime(object.getString("pubtime"));
										entity.setPatientclass_id(object.getInt("patientclass_id"));
										entity.setViews(object.getInt("views"));
										ents.add(entity);
									}
									mAdapter.notifyDataSetChanged();
									// Scrolls to the first item of the page just added: with 10
									// items already shown and 10 received, size is 20 and position
									// 10 is selected.
									listView.setSelection(ents.size() - list.length());
								}
								// Only rbcode 0 and -1 hide the footer; any other code leaves it
								// showing.
								off(layoutFooterMore);
								break;
							case -1:///未登录
								off(layoutFooterMore);
								 new LoginToast(WardmateClassroomActivity.this).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Fades the view from opaque to transparent over 1500 ms, then sets it GONE so it no longer
	 * takes space; the load-more path restores visibility and alpha before reuse.
	 */
	public void off(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);		
		animator.setDuration(1500);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setVisibility(View.GONE);		
			}
		});
		animator.start();
	}

	private void initEvent() {
		myCollection.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				PatientClassEntity entity = (PatientClassEntity) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(WardmateClassroomActivity.this,
						WardmateClassroomInfoActivity.class);
				// The detail screen receives only the item's id.
				intent.putExtra("patientclass_id", entity.getPatientclass_id());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				System.out.println("--数据条数---" + mAdapter.getCount());
				// E.g. first visible 5 plus 10 visible gives lastItem 15, which equals a 15-item
				// count only when the last row is on screen.
				if (lastItem == mAdapter.getCount() // 判断是否加载完了
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 判断是否已停止滚动
					Log.e("并有课堂", "load more");
					if (loading) {// 上一页还在请求
						return;
					}
					// 当加载的页数小于总页数的时候，进行下一次的加载
					if (page < totalpages) {
						page++;
						layoutFooterMore.setVisibility(View.VISIBLE);// 设置loading的文字刷新条目
						// Alpha must be reset because off left the footer fully transparent.
						layoutFooterMore.setAlpha(1.0f);
						getPatientclassList();				
					} else {///加载完成
						MToast.show(WardmateClassroomActivity.this, "已经是最后一页了！");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				Log.i("病友课堂", "firstVisibleItem:" + firstVisibleItem
						+ "visibleItemCount:" + visibleItemCount + " lastItem:"
						+ lastItem);
			}
		});
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_right:
			MStartActivity.go(this, MyCollectionActivity.class);
			break;
		}
	}
}
