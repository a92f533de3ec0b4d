/*
 * Shows one patient-class item fetched from the server and lets the user add it to favorites. The
 * item id comes from the launching intent in initView, and the detail request and the favorite
 * request both send that id, so initView must run before either one. On success with rbcode 0 and
 * a non-empty info object, setPatientClassDetail fills the text views and either loads the cover
 * image or hides it; other codes show a toast.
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

/**
 * Description: 病友课堂详情
 */
public class WardmateClassroomInfoActivity extends Activity implements View.OnClickListener{
	private TextView tvRight;  //收藏
	private TextView tvSubject;  //标题
	private TextView tvAdstract;  //简介
	private TextView tvPubtime;  //发布时间
	private TextView tvPatientclassId;  //ID
	private TextView tvViews;  //浏览次数
	private TextView tvCont;  //内容
	private ImageView ivCover;
	
	/**
	 * Set from the intent extra in initView; it falls back to 0 when the extra is absent, and that
	 * 0 is then sent as the id.
	 */
	private int patientclass_id;
	private List<PatientClassEntity> ents=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wardmate_classroom_info);
		initView();
		initEvent();
		
		getPatientClassDetail();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_title)).setText("病友课堂详情");
		tvRight=(TextView)findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_star_selector);
		tvSubject=(TextView)findViewById(R.id.tv_subject);
		tvAdstract=(TextView)findViewById(R.id.tv_adstract);
		tvPubtime=(TextView)findViewById(R.id.tv_pubtime);
		tvPatientclassId=(TextView)findViewById(R.id.tv_patientclass_id);
		tvViews=(TextView)findViewById(R.id.tv_views);
		tvCont=(TextView)findViewById(R.id.tv_cont);
		ivCover=(ImageView)findViewById(R.id.iv_cover);
		// Read here rather than in onCreate, so anything that sends the id must run after
		// initView.
		patientclass_id=getIntent().getIntExtra("patientclass_id", 0);
	}
	
	/**
	 * 获取病友课堂详情
	 */
	private void getPatientClassDetail(){
		RequestParams params=new RequestParams();
		params.put("patientclass_id", patientclass_id);
		HttpUtil.get(Constant.SERVER_PATIENTCLASS_DETAIL,params, new XJsonHttpResponseHandler(WardmateClassroomInfoActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch (rbcode) {
					case 0:
						// getJSONObject throws JSONException when info is missing or is not an
						// object; the catch below only prints the stack trace, so the screen stays
						// blank.
						JSONObject info=response.getJSONObject("info");
						// length() counts keys, so an empty info object {} leaves every view
						// unchanged.
						if(info.length()>0){
							System.out.println("知识列表："+info);
							setPatientClassDetail(info);
						}
						break;
					case -1:
						// rbcode -1 shows the login prompt instead of a message toast.
						new LoginToast(WardmateClassroomInfoActivity.this).show();
						break;
					case -2:
						MToast.show(WardmateClassroomInfoActivity.this, "参数错误！");
						break;
					case -3:
						MToast.show(WardmateClassroomInfoActivity.this, "数据不存在！");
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
	 * 收藏
	 */
	private void addUserfave(){
		RequestParams params=new RequestParams();
		// The favorite is keyed by the same id that the detail request used.
		params.put("bid", patientclass_id);
		// Sent as the string "0", not as an int.
		params.put("favetype", "0");
		HttpUtil.post(Constant.SERVER_USERFAVE_ADD,params, new XJsonHttpResponseHandler(WardmateClassroomInfoActivity.this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					// Each tap sends a new request; a repeated favorite is reported by the server
					// as -3 and shown as a toast.
					switch (rbcode) {
					case 0:
						MToast.show(WardmateClassroomInfoActivity.this, "收藏成功！");
						break;
					case -1:
						new LoginToast(WardmateClassroomInfoActivity.this).show();
						break;
					case -2:
						MToast.show(WardmateClassroomInfoActivity.this, "参数错误！");
						break;
					case -3:
						MToast.show(WardmateClassroomInfoActivity.this, "已经收藏过了！");
						break;	
					case -4:
						MToast.show(WardmateClassroomInfoActivity.this, "收藏失败！");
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
	 * 设置病友课堂详情
	 * @param info
	 */
	private void setPatientClassDetail(JSONObject info){
		try {
			tvSubject.setText(info.getString("subject"));
			tvAdstract.setText(info.getString("adstract"));
			tvPubtime.setText(info.getString("pubtime"));
			// getInt also accepts a numeric string, for example "42" becomes 42, and then it is
			// shown as text again.
			tvPatientclassId.setText(String.valueOf(info.getInt("patientclass_id")));
			// With views 12, the label reads "12次浏览".
			tvViews.setText(info.getInt("views")+"次浏览");
			// Html.fromHtml turns the HTML body into styled text, so tags such as bold or line
			// breaks are rendered rather than shown raw.
			tvCont.setText(Html.fromHtml(info.getString("cont")));
			// getString throws when "cover" is missing; by then the text fields are already set,
			// so only the image step is skipped.
			if(!TextUtils.isEmpty(info.getString("cover"))){
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				// Caching in memory and on disk lets a reopened screen reuse the downloaded cover;
				// considerExifParams applies the photo's EXIF orientation.
				DisplayImageOptions options=new DisplayImageOptions
						.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
				imageLoader.displayImage(info.getString("cover") , ivCover , options  , new MyImageLoadListener() );
			}else if(TextUtils.isEmpty(info.getString("cover"))){
				// With no cover URL, the image view is removed from the layout so it takes no
				// space.
				ivCover.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initEvent(){
		// Only the star button is wired here; the back button uses the public back(View) method.
		tvRight.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.tv_common_right:  //收藏
			addUserfave();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every callback is empty, so the image view shows whatever the loader puts into it, including
	 * on failure.
	 */
	class MyImageLoadListener implements ImageLoadingListener{

        @Override
        public void onLoadingCancelled(String imageUri , View view) {
        	
        }

        @Override
        public void onLoadingComplete(String imageUri , View view ,
                                      Bitmap loadedImage) {
        }

        @Override
        public void onLoadingFailed(String imageUri , View view ,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingStarted(String imageUri , View view) {

        }

    }

}
