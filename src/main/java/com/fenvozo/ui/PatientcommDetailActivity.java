/*
 * Shows one forum post with its replies and lets the user post a reply. On creation it reads the
 * post id from the launching Intent. It then sends two independent GET requests: one result fills
 * the header fields and attachment thumbnails, the other sets a new PatientCommAdapter on the
 * list. Each handler, including the one for the reply POST, branches on the server's "rbcode": 0
 * means success, -1 shows a login prompt and -2 reports that the post does not exist. A successful
 * reply re-requests the reply list so the new reply appears.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.adapter.PatientCommAdapter;
import com.fenvozo.entity.PatientCommEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.custom.view.LoginToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情<br>
 * 
 */
public class PatientcommDetailActivity extends Activity implements View.OnClickListener{
	private LinearLayout layoutReplay, layoutAtts;
	private EditText etReplay;
	private Button btnReplay, btnSend;
	private TextView tvRealname, tvCont, tvSubject, tvAddtime, tvUid, tvViews, tvPatientcommId; 
	private ImageView ivHeader;
	private ListView listView;
	/**
	 * Post id read from the launching Intent in initView and sent as "patientcomm_id" with every
	 * request made here.
	 */
	private int patientcomm_id;
	// 圆角显示options
	private DisplayImageOptions optionsRound;
	// 方形显示options
	private DisplayImageOptions optionsSquare;
	// 异步加载图片实例
	private ImageLoader imageLoader;
	/**
	 * Set to this activity in onCreate; the thumbnail click listeners use it to start the preview
	 * screen.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientcomm_detail);
		mContext = this;
		// initView must run first, because it reads patientcomm_id and sets up imageLoader, and
		// both requests below use them.
		initView();
		initEvent();
		// The two requests go out back to back without waiting on each other, and each handler
		// updates only its own views, so they may finish in either order.
		getPatientcommDetailData();//加载帖子详情数据
		getPatientcommReplayData();//加载回复列表数据
	}
	
	/**
	 * 设置控件事件监听
	 */
	private void initEvent() {
		btnReplay.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}
	/**
	 * initialize view component
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("帖子详情");
		tvRealname = (TextView) findViewById(R.id.tv_realname);
		tvCont = (TextView) findViewById(R.id.tv_cont);
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvAddtime = (TextView) findViewById(R.id.tv_addtime);
		tvUid = (TextView) findViewById(R.id.tv_uid);
		tvViews = (TextView) findViewById(R.id.tv_views);
		tvPatientcommId = (TextView) findViewById(R.id.tv_patientcomm_id);
		ivHeader = (ImageView) findViewById(R.id.iv_header);
		btnReplay = (Button) findViewById(R.id.btn_replay);
		btnSend = (Button) findViewById(R.id.btn_send);
		layoutAtts = (LinearLayout) findViewById(R.id.layout_atts);
		layoutReplay = (LinearLayout) findViewById(R.id.layout_replay);
		etReplay = (EditText) findViewById(R.id.et_replay);
		listView = (ListView) findViewById(R.id.lv_patientcomm_detail);
		
		// Avatar options use RoundedBitmapDisplayer with a 1000 px radius, large enough to round
		// the header image fully.
		optionsRound = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(1000)) // 设置成圆角图片
		.build(); // 构建完成
		
		// Attachment options keep the same caching and EXIF handling but set no displayer, so
		// thumbnails keep square corners.
		optionsSquare = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build(); // 构建完成
		
		// 使用前必须初始化
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		Intent intent = getIntent();
		// Defaults to 0 when the caller passed no id; the requests are still sent with that value.
		patientcomm_id = intent.getIntExtra("patientcomm_id", 0);
	}
	
	/** 
	 * 获得回帖列表
	 */
	private void getPatientcommReplayData() {
		RequestParams params = new RequestParams();
		params.put("patientcomm_id", patientcomm_id);
		HttpUtil.get(Constant.SERVER_PATIENTCOMM_REPLY_LIST, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						int rbcode;
						try {
							// A code other than 0, -1 or -2 matches no case, so the response is
							// ignored.
							rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								//正常处理，在这里可以取出其它数据
								int lastcreply_id = response.getInt("lastcreply_id");//最后回帖id
								int totalpages = response.getInt("totalpages");//总页数
								JSONArray list = response.getJSONArray("list");
								// An empty list leaves the current adapter in place, so replies
								// shown earlier stay visible.
								if(list.length()>0){
									List<PatientCommEntity> ents = new ArrayList<PatientCommEntity>();
									for(int i = 0; i < list.length(); i++) {
										JSONObject json = list.getJSONObject(i);
										PatientCommEntity ent = new PatientCommEntity(); 
										ent.setUid(json.getInt("uid"));
										ent.setPatientcomm_id(json.getInt("patientcomm_id"));
										ent.setCreply_id(json.getInt("creply_id"));
										ent.setAddtime(json.getString("addtime"));
										ent.setRealname(json.getString("realname"));
										ent.setCont(json.getString("cont"));
										ent.setHeader(json.getString("header"));
										ent.setAtts(json.getString("atts"));
										ents.add(ent);
									}
									// Each successful load replaces the adapter with a new one,
									// which is how the list refreshes after replay() succeeds.
									listView.setAdapter(new PatientCommAdapter(PatientcommDetailActivity.this, ents));
								}
								break;
							case -1:
								// manual login
								new LoginToast(PatientcommDetailActivity.this).show();
								break;
							case -2:
								MToast.show(PatientcommDetailActivity.this, "帖子不存在！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获得帖子详情数据
	 */
	private void getPatientcommDetailData() {
		RequestParams params = new RequestParams();
		params.put("patientcomm_id", patientcomm_id);
		HttpUtil.get(Constant.SERVER_PATIENTCOMM_DETAIL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						int rbcode;
						try {
							rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								// 正常处理，在这里可以取出其它数据
								JSONObject json = response.getJSONObject("info");
								// Only the "info" object is passed on; if that key is missing,
								// getJSONObject throws and no detail is shown.
								setDetailData(json);
								break;
							case -1:
								// manual login
								new LoginToast(PatientcommDetailActivity.this).show();
								break;
							case -2:
								MToast.show(PatientcommDetailActivity.this, "帖子不存在！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 设置帖子详细信息
	 * @param json
	 */
	private void setDetailData(JSONObject json) {
		// One try block covers every field, so the first missing key stops filling the remaining
		// views, including the header image and attachments.
		try {
			tvRealname.setText(json.getString("realname"));
			tvCont.setText(json.getString("cont"));
			String subject = json.getString("subject");
			// An empty subject hides the TextView entirely instead of leaving a blank line.
			if(!TextUtils.isEmpty(subject)){
				tvSubject.setText(json.getString("subject"));
			}else{
				tvSubject.setVisibility(View.GONE);
			}
			tvAddtime.setText(json.getString("addtime"));
			tvUid.setText(json.getString("uid"));
			tvViews.setText(json.getString("views"));
			tvPatientcommId.setText(json.getString("patientcomm_id"));
			imageLoader.displayImage(json.getString("header"), ivHeader, optionsRound, new MyImageLoadListener());
			// Declared final so the click listeners created below can capture it.
			final JSONArray picPaths = json.getJSONArray("atts");
			if (picPaths.length()>0) {
				// One LayoutParams instance is shared by every thumbnail: 180 by 180 raw pixels
				// with a 4-pixel margin on each side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(4, 4, 4, 4);
				params.height = 180;
				params.width = 180;
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				// For example, an array of three paths adds three thumbnails in array order, each
				// loaded asynchronously into its own ImageView.
				for (int i = 0; i < picPaths.length(); i++) {
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(params);
					imageLoader.displayImage(picPaths.getString(i), iv, optionsSquare, new MyImageLoadListener());
					layoutAtts.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 预览图片
							Intent intent = new Intent(mContext,PreviewImageListActivity.class);
							Bundle bundle = new Bundle();
							// Every thumbnail sends the whole attachment array as a JSON string
							// under "photos", not the position of the tapped image.
							bundle.putString("photos", picPaths.toString());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
				}
				// The attachment row is made visible only when there is at least one attachment.
				layoutAtts.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passed to every displayImage call; all four callbacks are empty, so load start, completion
	 * and failure trigger nothing extra.
	 */
	class MyImageLoadListener implements ImageLoadingListener{

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		// Public with a single View parameter, the signature Android requires for a handler named
		// in a layout's onClick attribute.
		finish();
	}

	@Override
	public void onClick(View v) {
		// btn_replay only reveals the input area; btn_send hides it again before sending, even
		// when the text turns out to be empty.
		switch (v.getId()) {
		case R.id.btn_replay:
			layoutReplay.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send:
			layoutReplay.setVisibility(View.GONE);
			replay();
			break;
		}
	}
	/**
	 * 回帖
	 */
	private void replay() {
		// Only a zero-length string is rejected, so text made only of spaces is still sent.
		String cont = etReplay.getText().toString();
		if(TextUtils.isEmpty(cont)){
			MToast.show(this, "回帖内容不能为空！");
		}else{
			RequestParams params = new RequestParams();
			params.put("patientcomm_id", patientcomm_id);
			params.put("cont", cont);
			// Code 0 refetches the reply list so the new reply shows, -3 reports a failed post,
			// and any other code does nothing.
			HttpUtil.post(Constant.SERVER_PATIENTCOMM_REPLY, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					//解析response
					try {
						int rbcode = response.getInt("rbcode");
						switch (rbcode) {
							case 0://成功
								MToast.show(PatientcommDetailActivity.this, "回复成功！");
								getPatientcommReplayData();
								break;
							case -1:
								new LoginToast(PatientcommDetailActivity.this).show();
								break;
							case -2://帖子不存在
								MToast.show(PatientcommDetailActivity.this, "帖子不存在！");
								break;
							case -3:
								MToast.show(PatientcommDetailActivity.this, "回帖失败！");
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
	}
}
