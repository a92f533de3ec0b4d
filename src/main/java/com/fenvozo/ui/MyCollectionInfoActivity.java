/*
 * Displays one patient-class entry fetched by its id and offers to add it to the user's
 * favourites. The id arrives as an intent extra read in initView. getPatientClassDetail sends it
 * in a GET whose success handler passes the info object to setPatientClassDetail, which fills the
 * text views and either loads or hides the cover image. The header's right button is wired to
 * addUserfave through onClick but is hidden at start. The rbcode in each response chooses between
 * filling the screen, a login prompt and short error toasts.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.entity.PatientClassEntity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的收藏详情界面
 */
public class MyCollectionInfoActivity extends Activity implements View.OnClickListener{

	private ImageView ivCover;
	private TextView tvSubject;
	private TextView tvAdstract;
	private TextView tvPubtime;
	private TextView tvPatientclassId;
	private TextView tvViews,tvCont;
	private TextView tvRight;
	/**
	 * Id of the entry shown: read from the intent and reused as bid when favouriting.
	 */
	private int patientclass_id;
	
	private List<PatientClassEntity> ents=new ArrayList<PatientClassEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wardmate_classroom_info);
		// initView must come before both calls, because it looks up tvRight for the listener and
		// reads the id that the request sends.
		initView();
		initEvent();
		getPatientClassDetail();
	}
	
	private void initView() {
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的收藏详情");
		tvRight=(TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_star_selector);
		// The star background is set but the button is GONE, so while it stays hidden the user
		// cannot trigger addUserfave.
		tvRight.setVisibility(View.GONE);
		tvSubject=(TextView) findViewById(R.id.tv_subject);
		tvAdstract=(TextView) findViewById(R.id.tv_adstract);
		tvPubtime=(TextView) findViewById(R.id.tv_pubtime);
		tvPatientclassId=(TextView) findViewById(R.id.tv_patientclass_id);
		tvViews=(TextView) findViewById(R.id.tv_views);
		tvCont=(TextView) findViewById(R.id.tv_cont);
		ivCover=(ImageView) findViewById(R.id.iv_cover);
		
		// getIntExtra returns 0 when the caller supplied no id, and that 0 is then sent to the
		// server.
		patientclass_id = getIntent().getIntExtra("patientclass_id", 0);
		
	}
	
	/**
	 * 获取病友课堂信息详情 
	 */
	private void getPatientClassDetail() {
		RequestParams params = new RequestParams();
		params.put("patientclass_id", patientclass_id);
		HttpUtil.get(Constant.SERVER_PATIENTCLASS_DETAIL, params, new XJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0://操作成功
						JSONObject info=response.getJSONObject("info");
						// An info object with no keys is treated as no data, so the views keep
						// their layout defaults.
						if(info.length()>0){
							System.out.println("知识列表："+info);
							
							setPatientClassDetail(info);
							
						}
						
						break;
						
					case -1://未登录
						new LoginToast(MyCollectionInfoActivity.this).show();
						break;
					case -2://参数错误
						MToast.show(MyCollectionInfoActivity.this, "参数错误！");
						break;
					case -3://数据不存在
						MToast.show(MyCollectionInfoActivity.this, "数据不存在！");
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
	
	/**
	 * 收藏病友课堂
	 */
	private void addUserfave() {
		RequestParams params = new RequestParams();
		// Same bid and favetype pair as the delete request on the list screen.
		params.put("bid", patientclass_id);
		params.put("favetype", "0");
		HttpUtil.post(Constant.SERVER_USERFAVE_ADD, params, new XJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0://操作成功
						MToast.show(MyCollectionInfoActivity.this, "收藏成功！");
						break;
					case -1://未登录
						new LoginToast(MyCollectionInfoActivity.this).show();
						break;
					case -2://参数错误
						MToast.show(MyCollectionInfoActivity.this, "参数错误！");
						break;
					case -3://已经收藏了
						MToast.show(MyCollectionInfoActivity.this, "已经收藏过了！");
						break;
					case -4://收藏失败
						MToast.show(MyCollectionInfoActivity.this, "收藏失败！");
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

	private void setPatientClassDetail(JSONObject info) {
		// Each getString or getInt throws if its key is missing. Views set before the failing key
		// keep their new text, and the later ones, including the cover, stay as they were.
		try {
			tvSubject.setText(info.getString("subject"));
			tvAdstract.setText(info.getString("adstract"));
			tvPubtime.setText(info.getString("pubtime"));
			tvPatientclassId.setText(String.valueOf(info.getInt("patientclass_id")));
			// For example, views 42 is shown as "42次浏览".
			tvViews.setText(info.getInt("views")+"次浏览");
			// cont holds HTML, which is rendered into styled text instead of being shown as raw
			// tags.
			tvCont.setText(Html.fromHtml(info.getString("cont")));
			if (!TextUtils.isEmpty(info.getString("cover"))) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(MyCollectionInfoActivity.this));
				// The image is cached in memory and on disk, and EXIF orientation is honoured when
				// decoding.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
				imageLoader.displayImage(info.getString("cover"), ivCover, options, new MyImageLoadListener());
			}else if (TextUtils.isEmpty(info.getString("cover"))) {
				// An empty cover URL collapses the image view so no blank space is left.
				ivCover.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every callback is empty, so loading start, success, cancel and failure change nothing on
	 * screen.
	 */
	class MyImageLoadListener implements ImageLoadingListener{

		public void onLoadingCancelled(String arg0, View arg1) {
			
		}

		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			
		}

		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			
		}

		public void onLoadingStarted(String arg0, View arg1) {
			
		}
		
	}
	
	private void initEvent() {
		// Only tvRight is routed to onClick here, and onClick acts only on that id.
		tvRight.setOnClickListener(this);
	}

	public void back(View view){
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_right:
			addUserfave();
			break;

		default:
			break;
		}
	}
	
}
