/*
 * Shows the signed-in user's profile (name, gender, height, weight, country, religion and avatar)
 * and lets each field be edited. onCreate builds the views, the avatar popup and the two wheel
 * panels, wires every click to onClick, then fetches the profile from the server and fills the
 * text views. Name, gender, country and religion are edited in other activities, which this one
 * starts before finishing itself. Height and weight are picked on wheel panels, and the avatar
 * comes from the camera or the gallery; it is compressed, uploaded, and the returned src is saved.
 * All of these saves go through the static saveMyInfo, which on success hands this class to
 * MStartActivity.go and finishes the calling activity.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.anim.Anim;
import com.fenvozo.entity.MyInfoDataEntity;
import com.fenvozo.util.BitmapTools;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.RoundImageView;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.custom.view.IOSDialog;
import com.custom.view.LoginToast;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.main.LoginActivity;
import com.main.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves every clickable view, including the popup's text views and the wheel
 * panels' buttons; onClick tells them apart by view id.
 */
public class MyInfomationActivity extends Activity implements View.OnClickListener {

	private RelativeLayout btnHeadImg;
	private RelativeLayout btnNickName;
	private RelativeLayout btnSex;
	private RelativeLayout btnStature;

	private RelativeLayout btnWeight;
	private RelativeLayout btnCountry;
	private RelativeLayout btnReligion;

	private Button btnExitLogin;

	private LinearLayout setStature;
	private LinearLayout setWeight;

	private WheelView stature;
	private WheelView weight;
	/**
	 * Last chosen height in cm and weight in kg. They are overwritten by the server response, by
	 * the end of a wheel scroll and by the OK buttons.
	 */
	private int mySelectStature = 0;
	private int mySelectWeight = 0;

	private Button btnStatureCancle;
	private Button btnStatureOk;
	private Button btnWeightCancle;
	private Button btnWeightOk;
	private PopupWindow popupWindow;

	private TextView selectPhoto;
	private TextView tackPhoto;
	private TextView cancleSetHead;
	
	private RoundImageView ivHeadPic;
	private WindowManager.LayoutParams lp;
	private ImageLoader imageLoader;
	
	/**
	 * Screen size in pixels, read in initView. The popup and both wheel panels are half this
	 * height, so it must be set before initPopuptWindow and the adapter methods run.
	 */
	private int mWindowWith;
	private int mWindowHeight;
	private String realName;
	/**
	 * Defaults until the server replies: gender 0 shows as unset and religion 4 as no religion.
	 * They are passed as extras to the gender and religion screens.
	 */
	private int genderInt=0;
	private int religionInt=4;
	private TextView tvRealName;

	private TextView tvGender;

	private TextView tvWeight;

	private TextView tvHeight;

	private TextView tvCountry;

	private TextView tvReligion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_infomation);
		// The order matters. initPopuptWindow needs the screen size from initView, and initEvent
		// needs the popup views and the wheel buttons that the three calls before it create.
		initView();
		initPopuptWindow();
		setHeightAdapter();
		setWeightAdapter();
		initEvent();
		// Restores the camera output path so that a result with code 1001 arriving after
		// recreation still finds the photo file.
		if (savedInstanceState != null) {
			picPath = savedInstanceState.getString("picPath");
		}
		getMyInfoData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开时界面可能被重建，保留照片路径
		outState.putString("picPath", picPath);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的资料");
		
		//获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();  
		// Reads the full display metrics of the default display. For example, a 1080x1920 screen
		// gives a popup and panels 960 pixels tall.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mWindowWith = dm.widthPixels;
		mWindowHeight = dm.heightPixels;
		
		//我的信息初始化
		ivHeadPic = (RoundImageView) findViewById(R.id.iv_head_pic);
		tvRealName = (TextView) findViewById(R.id.tv_realname);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvCountry = (TextView) findViewById(R.id.tv_country);
		tvReligion = (TextView) findViewById(R.id.tv_religion);
		
		btnHeadImg = (RelativeLayout) findViewById(R.id.btn_headimg);
		btnNickName = (RelativeLayout) findViewById(R.id.btn_nickname);
		btnSex = (RelativeLayout) findViewById(R.id.btn_sex);
		btnWeight = (RelativeLayout) findViewById(R.id.btn_set_weight);
		btnCountry = (RelativeLayout) findViewById(R.id.btn_country);
		btnReligion = (RelativeLayout) findViewById(R.id.btn_religion);
		btnStature = (RelativeLayout) findViewById(R.id.btn_set_stature);
		btnExitLogin = (Button) findViewById(R.id.btn_exit_login);
		
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with the library's default configuration
		// before setMyInfoData uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	private void initEvent() {
		btnHeadImg.setOnClickListener(this);
		btnNickName.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		btnWeight.setOnClickListener(this);
		btnStature.setOnClickListener(this);
		btnCountry.setOnClickListener(this);
		btnReligion.setOnClickListener(this);
		btnExitLogin.setOnClickListener(this);
		// These views exist only after initPopuptWindow and the two adapter methods have run.
		// Calling initEvent earlier would dereference null fields.
		tackPhoto.setOnClickListener(this);
		selectPhoto.setOnClickListener(this);
		cancleSetHead.setOnClickListener(this);
		btnStatureCancle.setOnClickListener(this);
		btnStatureOk.setOnClickListener(this);
		btnWeightCancle.setOnClickListener(this);
		btnWeightOk.setOnClickListener(this);
	}

	/**
	 * 初始化 弹窗
	 */
	protected void initPopuptWindow() {

		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.pop_get_heading, null);

		tackPhoto = (TextView) popupWindow_view.findViewById(R.id.tv_tack_photo);
		selectPhoto = (TextView) popupWindow_view.findViewById(R.id.tv_select_photo);
		cancleSetHead = (TextView) popupWindow_view
				.findViewById(R.id.tv_cancle);

		// Keeps the activity window's attribute object. onClick sets its alpha to 0.5 to dim the
		// screen when the popup opens, and closePopupWindow puts it back to 1.
		lp = getWindow().getAttributes();

		// Full screen width and half screen height; the fourth argument makes the popup focusable.
		popupWindow = new PopupWindow(popupWindow_view, mWindowWith, mWindowHeight/2, true); // 设置整个页面的一部分

		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		// Any touch that reaches the popup's root view closes it. Returning false leaves the event
		// unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}
		});

	}

	private void closePopupWindow() {
		// The null check covers the time after onDestroy, and isShowing keeps the alpha from being
		// reset when the popup is not open.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}
	
	/**
	 * 获取后台个人信息
	 */
	public void getMyInfoData(){
		// Sends no parameters. A failed request leaves the views at their layout defaults.
		HttpUtil.post(Constant.SERVER_USER_INFO_GET, null, new XJsonHttpResponseHandler(MyInfomationActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Code -1 shows a LoginToast and 0 carries the profile as a JSON string in
					// "info". Any other code is ignored.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						LoginToast tLoginToast = new LoginToast(MyInfomationActivity.this);
						tLoginToast.show();
						break;

					case 0:
						String myinfo = response.getString("info");
						System.out.println("我的资料："+myinfo);
						Gson gson = new Gson();
						MyInfoDataEntity entity = gson.fromJson(myinfo, MyInfoDataEntity.class);
						// Keeps the values that later clicks pass on as extras or show again,
						// before the views are filled.
						realName = entity.getRealname();
						genderInt = entity.getGender();
						mySelectStature = entity.getHeight();
						mySelectWeight = entity.getWeight();
						religionInt = entity.getReligion();
						setMyInfoData(entity);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 保存个人信息
	 * @param ptype（信息类型选择表）
	 * @param value
	 */
	public static void saveMyInfo(int ptype,String value,final Context context){
		// Static so other screens can save with their own context. That context must be an
		// Activity, because the success branch casts it and finishes it.
		RequestParams params = new RequestParams();
		params.put("ptype", String.valueOf(ptype));
		String key = "";
		// Maps ptype to the form field that carries the value. For example, ptype 2 with "175"
		// posts ptype=2 and height=175.
		switch (ptype) {
		case 0://0  昵称
			key = "realname";
			break;
		case 1://1  性别
			key = "gender";
			break;
		case 2://2  身高
			key = "height";
			break;	
		case 3://3  体重 
			key = "weight";
			break;
		case 4://4  宗教 
			key = "religion";
			break;
		case 5://5  国家 
			key = "country";
			break;	
		case 6://6  头像 
			key = "header";
			break;
		}
		params.put(key, value);
		
		HttpUtil.post(Constant.SERVER_USER_INFO_SAVE, params, new XJsonHttpResponseHandler(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Codes -1 and -2 to -4 each show a message; unlisted codes do nothing.
					// Exceptions are only printed.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						LoginToast tLoginToast = new LoginToast(context);
						tLoginToast.show();
						break;
						
					case 0:
						MToast.show(context, "保存数据成功");
						// When the caller is this activity (height, weight or avatar), the
						// instance is finished, and a newly created one fetches the data again in
						// onCreate.
						MStartActivity.go(context, MyInfomationActivity.class);
						((Activity)context).finish();
						break;
						
					case -2:
						MToast.show(context, "参数错误");
						break;
					case -3:
						MToast.show(context, "新密码长度为6-16位字符串");
						break;
					case -4:
						MToast.show(context, "旧密码输入错误");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 设置界面个人数据
	 * @param entity
	 */
	private void setMyInfoData(MyInfoDataEntity entity) {
		// Height and weight get unit suffixes, so 175 becomes "175cm". The avatar URL is loaded
		// asynchronously into the round image view.
		tvRealName.setText(entity.getRealname());
		tvGender.setText(getGenderName(entity.getGender()));
		tvHeight.setText(entity.getHeight()+"cm");
		tvWeight.setText(entity.getWeight()+"kg");
		tvCountry.setText(entity.getCountry());
		tvReligion.setText(getReligionName(entity.getReligion()));
		imageLoader.loadImage(entity.getHeader(), new XImageLoadListener(ivHeadPic));
	}

	/**
	 * Codes 1 and 2 get a gender name; 0 and any unknown code return the unset text.
	 */
	public String getGenderName(int genderInt) {
		String genderString = "未设置";
		switch (genderInt) {
		case 0:
			genderString = "未设置";
			break;
		case 1:
			genderString = "男";
			break;
		case 2:
			genderString = "女";
			break;
		}
		return genderString;
	}
	
	/**
	 * Codes 0 to 4 each have a name; any other code falls back to the unset text.
	 */
	public String getReligionName(int religionInt){
	
		String religionString = "未设置";
		switch (religionInt) {
		case 0:
			religionString = "佛教";
			break;
		case 1:
			religionString = "基督教";
			break;
		case 2:
			religionString = "伊斯兰教";
			break;
		case 3:
			religionString = "其他";
			break;
		case 4:
			religionString = "无宗教信仰";
			break;
		}
		return religionString;
	}

	private void setWeightAdapter() {
		setWeight = (LinearLayout) findViewById(R.id.layout_set_weight);
		// The panel fills the parent's width and is half the screen tall, with a negative top
		// margin equal to its height. On a 1920-pixel screen that is 960 tall with a top margin of
		// -960.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mWindowHeight / 2);
		params.setMargins(0, -mWindowHeight / 2, 0, 0);
		setWeight.setLayoutParams(params);

		btnWeightCancle = (Button) findViewById(R.id.btn_weight_cancle);
		btnWeightOk = (Button) findViewById(R.id.btn_weight_ok);
		weight = (WheelView) findViewById(R.id.wheelview_weight);
		// Values run from 0 to 300 kg. Because the range starts at 0, an item index equals its
		// value, so getCurrentItem gives kilograms directly.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, 0, 300);
		numericWheelAdapter1.setLabel("kg");
		numericWheelAdapter1.setTextSize(30);
		weight.setViewAdapter(numericWheelAdapter1);
		// Cyclic, so scrolling past 300 wraps round to 0.
		weight.setCyclic(true);
		weight.addScrollingListener(weightScrollListener);
		weight.setVisibleItems(7);
		// Starts at 70 kg. The wheel is not moved to the weight loaded from the server.
		weight.setCurrentItem(70);

	}

	private void setHeightAdapter() {
		setStature = (LinearLayout) findViewById(R.id.layout_set_stature);
		LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mWindowHeight / 2);
		// Same half-height layout and negative margin as the weight panel.
		sLayoutParams.setMargins(0, -mWindowHeight / 2, 0, 0);
		setStature.setLayoutParams(sLayoutParams);
		

		btnStatureCancle = (Button) findViewById(R.id.btn_stature_cancle);
		btnStatureOk = (Button) findViewById(R.id.btn_stature_ok);

		stature = (WheelView) findViewById(R.id.wheelview_stature);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, 0, 300);
		numericWheelAdapter1.setLabel("cm");
		numericWheelAdapter1.setTextSize(30);
		stature.setViewAdapter(numericWheelAdapter1);
		stature.setCyclic(true);
		stature.addScrollingListener(statureScrollListener);
		stature.setVisibleItems(7);
		// Starts at 175 cm, and an index again equals its value. The loaded height does not move
		// it.
		stature.setCurrentItem(175);

	}

	OnWheelScrollListener statureScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Records the height only once a scroll has settled. The OK button reads the wheel
			// again before saving.
			mySelectStature = stature.getCurrentItem();
		}
	};

	OnWheelScrollListener weightScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			mySelectWeight = weight.getCurrentItem();
		}
	};

	public void tackPhoto() {
		// The camera is launched only when external storage is mounted; otherwise a toast says
		// there is no storage card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 设置启动相机的意图
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 设置照片所放的文件位置
			String file_path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
			// 设置文件名字
			String photo_path = file_path + File.separator + getPhotoFileName();
			File file_go = new File(photo_path);//photo_path 路径+名字
			// Stored before launching, because with EXTRA_OUTPUT the full image is written to this
			// file. onActivityResult reads picPath rather than the returned intent.
			picPath = photo_path;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_go));// 将此文件交给此意图去处理
			// 跳转到相机
			startActivityForResult(intent, 1001);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}

	}
	private String picPath;
	/*
	 * 动态为文件起名字
	 */
	private String getPhotoFileName() {
		// The name is the current time to the second plus ".jpg". Two calls within the same second
		// give the same name, and the upload in showtackPhoto takes a fresh name of its own.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled camera or gallery leaves the avatar unchanged.
		// 1001 is the camera and 2001 is the gallery.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// 拍照
				showtackPhoto(picPath,ivHeadPic);
				break;
			case 2001:
				// 选择相册
				showSelectPhoto(data,ivHeadPic);
				break;

			default:
				break;
			}
		}
	}

	public void showtackPhoto(String picPath,ImageView imageView) {
		// 建立图片的bitmap对象
		Bitmap bitmap2 = BitmapTools.decodeBitmap2(getResources(), picPath, 480, 800);
		System.out.println("压缩前图片大小:"+bitmap2.getByteCount()/1024+"kb");
		ByteArrayInputStream isBm = BitmapTools.comp(bitmap2);
		// Nothing has been read from the stream yet, so available() equals the full compressed
		// size in bytes.
		long totalSize = isBm.available();
		System.out.println("压缩后图片大小:"+totalSize/1024+"kb");
		// The upload runs asynchronously. The local 120x120 decode below is shown at once,
		// whatever the upload's outcome.
		uploadPic(isBm,getPhotoFileName());
		Bitmap bitmap = BitmapTools.decodeBitmap2(getResources(), picPath, 120, 120);
        //设置图片
		imageView.setImageBitmap(bitmap);
	}
	
	private void selectPhoto() {
		// 设置选择相册的动作意图
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// 进行媒体文件的选择
		intent.setType("image/*");

		startActivityForResult(intent, 2001);
	}
	
	public void showSelectPhoto(Intent data,ImageView imageView){
		// 获取选中的图片的原始路径
		Uri originalUri = data.getData();
		// 生成待查询的字段
		String[] proj = { MediaStore.Images.Media.DATA };
		// 进行媒体文档的查询操作
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		// 获取列的索引值
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// 将指针移到第一条
		boolean found = column_index >= 0 && cursor.moveToFirst();
		// 获取选择照片的实际路径
		String path = found ? cursor.getString(column_index) : null;
		if (path == null) {
			// 没有文件路径（如文档提供者）时，把图片内容复制到缓存文件
			try {
				// Copies the image content into a cache file and uses that path instead. On
				// failure it shows a toast and the avatar stays as it was.
				path = BitmapTools.copyToCache(this, originalUri);
			} catch (IOException e) {
				e.printStackTrace();
				MToast.show(this, "读取图片失败");
				return;
			}
		}
		System.out.println("相册图片路径："+path);
		showtackPhoto(path,imageView);
	}
	
	public void uploadPic(InputStream fileInputStream,String filenName){
		
		// Uses the plain JsonHttpResponseHandler, so a failure is only printed. On code 0,
		// "fileinfo" is itself a JSON string, and its "src" is saved as the avatar with ptype 6.
		HttpUtil.uploadFile(fileInputStream, filenName, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("onFail--" + responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						MToast.show(MyInfomationActivity.this, "失败");
						break;

					case 0:
						String fileinfo = response.getString("fileinfo");
						JSONObject object = new JSONObject(fileinfo);
						String src = object.getString("src");
						saveMyInfo(6,src,MyInfomationActivity.this);//6  头像 
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It goes to MainActivity and finishes this
	 * screen.
	 */
	public void back(View view) {
		MStartActivity.go(this, MainActivity.class);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field makes closePopupWindow's null check skip any later close.
		popupWindow = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nickname:
			// The nickname, gender, country and religion screens are started with the current
			// values, and this activity finishes.
			Intent intent = new Intent(this, UpdateNickName.class);
			intent.putExtra("realname", realName);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_headimg:
			// Shows the avatar popup at the bottom and dims the activity window behind it.
			popupWindow.showAtLocation(btnHeadImg, Gravity.BOTTOM,3000, 0);
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			break;
			
		case R.id.btn_sex:
			Intent intentSex = new Intent(this, SexSetActivity.class);
			intentSex.putExtra("genderInt", genderInt);
			startActivity(intentSex);
			finish();
			break;
			
		case R.id.btn_set_stature:
			setStature.setVisibility(View.VISIBLE);
			Anim.inFromBottom(setStature);
			break;

		case R.id.btn_set_weight:
			setWeight.setVisibility(View.VISIBLE);
			Anim.inFromBottom(setWeight);
			break;
		case R.id.btn_country:
			MStartActivity.go(this, CountrySetActivity.class);
			finish();
			break;
		case R.id.btn_religion:
			Intent religionIntent = new Intent(this, ReligionActivity.class);
			religionIntent.putExtra("religionInt", religionInt);
			startActivity(religionIntent);
			finish();
			break;
		case R.id.btn_exit_login:
			// Logs out only after confirmation. Only code 0 goes to LoginActivity and finishes;
			// any other code shows a failure toast.
			IOSDialog dialog = new IOSDialog(this, "确认退出登陆吗？", new IOSDialog.OnDialogListener() {
				
				@Override
				public void onOkClick() {
					HttpUtil.post(Constant.SERVER_LOGIN_OUT, null, new XJsonHttpResponseHandler(MyInfomationActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if(response.getInt("rbcode")==0){
									MStartActivity.go(MyInfomationActivity.this, LoginActivity.class);
									MyInfomationActivity.this.finish();
								}else{
									MToast.show(MyInfomationActivity.this, "退出失败！");									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void onCancelClick() {
					//取消方法回调
				}
			});
			dialog.show();
			break;

		case R.id.btn_stature_cancle:
			setStature.setVisibility(View.GONE);
			break;
		case R.id.btn_stature_ok:
			// Hides the panel, reads the wheel, shows the value and saves it as ptype 2. The
			// success path of saveMyInfo then finishes this instance.
			setStature.setVisibility(View.GONE);
			mySelectStature = stature.getCurrentItem();
			tvHeight.setText(mySelectStature + "cm");
			saveMyInfo(2,String.valueOf(mySelectStature),this);//2  身高
			break;

		case R.id.btn_weight_cancle:
			setWeight.setVisibility(View.GONE);
			break;

		case R.id.btn_weight_ok:
			setWeight.setVisibility(View.GONE);
			// Same flow as height, saved as ptype 3 in kilograms.
			mySelectWeight = weight.getCurrentItem();
			tvWeight.setText(mySelectWeight + "kg");
			saveMyInfo(3,String.valueOf(mySelectWeight),this);//3  体重
			break;
		case R.id.tv_cancle:
			closePopupWindow();
			MToast.show(this, "取消设置头像");
			break;
			
		case R.id.tv_tack_photo:
			// 跳转到照相界面
			closePopupWindow();
			MToast.show(this, "拍照");
			tackPhoto();
			break;
		case R.id.tv_select_photo:
			closePopupWindow();
			MToast.show(this, "从相册选择");
			selectPhoto();
			break;
		}
	}
	
	/**
	 * Puts the loaded avatar into the given image view. Cancel, start and failure only log, so on
	 * failure the view keeps its current image.
	 */
	class XImageLoadListener implements ImageLoadingListener{
		
		ImageView imageView;
		
		public XImageLoadListener(ImageView imageView) {
			super();
			this.imageView = imageView;
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("ImageLoading", "取消加载图片");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap bitmap) {
			Log.d("ImageLoading", "加载图片完成");
			// The null check guards only the size log. A null bitmap is still passed on and clears
			// the image.
			if (bitmap != null)
				System.out.println("头像图片大小："+bitmap.getByteCount()/1024+"kb");
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.d("ImageLoading", "加载图片失败");

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.d("ImageLoading", "加载图片开始");
		}
	}
}
