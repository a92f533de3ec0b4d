/*
 * Builds the home screen: three stacked cards (weather, meal recommendation, exercise record)
 * slide in one after another, each card is filled by its own HTTP request, and a slide-out side
 * menu launches other screens. The order in onCreate matters: initView looks up the views and sets
 * the base card height, initParams pads that height and builds layout params from it, listeners
 * are attached, and restoreLayoutHeight applies the params before the cards animate. Location
 * fixes feed the city name into the weather request. Dragging the first card down stretches it and
 * reveals a summary line; releasing it snaps the card back.
 */
package com.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvozo.anim.Anim;
import com.fenvozo.entity.MyInfoDataEntity;
import com.fenvozo.ui.DietRecomActivity;
import com.fenvozo.ui.DrugreMinderActivity;
import com.fenvozo.ui.FoodActivity2;
import com.fenvozo.ui.MyInfomationActivity;
import com.fenvozo.ui.MyNutritionActivity;
import com.fenvozo.ui.PersonalStatusActivity;
import com.fenvozo.ui.SportActivity;
import com.fenvozo.ui.SportClockActivity;
import com.fenvozo.ui.StartSportActivity2;
import com.fenvozo.ui.SystemSetActivity;
import com.fenvozo.ui.WardmateClassroomActivity;
import com.fenvozo.ui.WardmateTalkActivity;
import com.fenvozo.ui.WeatherActivity;
import com.fenvozo.util.BitmapTools;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.LoginToast;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.x.sildemenu.view.SidleMenu;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	
	private SidleMenu sidleMenu;
	private ImageView ivLeftMenu;
	private TextView tvRecommend,tvSportDay,tvSportNum,tvAddress;
	private LinearLayout layoutRoot,layout1, layout2, layout3,layout2Food,layout2Assess;
	private LinearLayout layout3StartSport,layout3SportRecord;
	private Button btnStartAssess,btnStartTrip,btnStartSport;
	/**
	 * These layout params are shared between restoreLayoutHeight and the drag handlers and are
	 * changed in place, so a drag's height or margin change stays until restoreLayoutHeight
	 * reapplies the base values.
	 */
	LinearLayout.LayoutParams airParams, sportParams, airContentParams,paramsTop_10;
	private TextView tvAirContent,airDu,tvAirQuality;
	private ImageView ivAirQuality,ivWeatherImg;
	/**
	 * dx/dy hold the ACTION_DOWN touch point and mx/my the latest move point; the vertical
	 * distance my-dy drives the card sizes in both drag handlers.
	 */
	float dx = 0, dy = 0, mx = 0, my = 0;
	//左侧菜单
	private RadioGroup groupLeft;
	private RadioButton leftMenu1,leftMenu2,leftMenu3,leftMenu4,leftMenu5,leftMenu6,leftMenu7;
	
	private RelativeLayout leftMenuHead;
	private ImageView headImg;
	private TextView tvUserName,tvPhoneNum;
	
	//图片请求类
	private ImageLoader imageLoader ;
	//圆形图片显示配置
	private DisplayImageOptions options;
	
	
	/**
	 * Base card height in pixels: a third of the screen height minus 130, plus 10 added in
	 * initParams. For a 1280 px screen, (1280-130)/3 = 383 by integer division, then 393.
	 */
	private int layoutHeight;
	
	//百度定位初始化
	private LocationClient client;
	//天气图片
	private int [] wImgs=new int [32];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();//初始化布局
		initParams();//初始化布局属性
		initEvent();//初始化事件
		// Must run after initParams, because it assigns airParams and paramsTop_10, which are only
		// created there.
		restoreLayoutHeight();//初始化显示的布局
		//主1对主布局的第二个控件添加动画效果
		showAnim(layout1).addListener(new ObjectAnimListener(layout2) {
			@Override
			void callBack(ObjectAnimator anim) {
				//主1对主布局第二个控件执行完动画后，对第二个控件设置可见，并为第二个控件添加动画，执行并返回动画 
				anim.addListener(new ObjectAnimListener(layout3) {

					@Override
					void callBack(ObjectAnimator anim) {}
				});
			}
		});
		// These four requests run asynchronously, so their responses can arrive in any order; each
		// response handler only touches its own card's views.
		getMyInfo();//获取个人的资料信息并显示
		initBaiDuMapLocation();//百度地图定位
		getMealrecomRec();//饮食建议
		getRecord();//运动记录
		
		checkVersion();
	}

	/**
	 * 检查更新
	 */
	private void checkVersion() {
		PackageManager manager = getPackageManager();
		// If the package lookup fails, the request is sent with an empty version string.
		String appVersion="";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		RequestParams params=new RequestParams();
		params.put("version", appVersion);
		params.put("fromclient", 1);
		HttpUtil.get(Constant.SERVER_WEB_VERSION, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed request only falls through to the library's default handling, so the
				// user sees nothing.
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					// Only rbcode 0 is acted on. An update opens the settings screen with the
					// "ceckversion" extra set to "1"; otherwise a "no new version" toast shows,
					// which happens on every launch when the app is up to date.
					switch (rbcode) {
					case 0:
						String path=response.getString("url");
						int needupdate=response.getInt("needupdate");
						if(needupdate>0&&!path.equals("")){
							Intent intent=new Intent(MainActivity.this,SystemSetActivity.class);
							intent.putExtra("ceckversion", "1");
							startActivity(intent);
						}else{
							MToast.show(MainActivity.this, R.string.no_new_version);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 百度定位
	 */
	private void initBaiDuMapLocation() {
		// The application context is used so the client does not hold this activity; the client is
		// stopped in onDestroy.
		client=new LocationClient(this.getApplicationContext());
		client.registerLocationListener(new MyBDLocationListener());
		client.setLocOption(getLocationClientOption());
		// From here, each location fix produced under the options below is delivered to
		// MyBDLocationListener.
		client.start();
	}
	
	/**
	 * Each fix, the first one and then one every scan span, updates the city label and requests
	 * the weather again, so the weather card refreshes with every fix.
	 */
	class MyBDLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
				tvAddress.setText(location.getCity());//获取城市
				getWeatherData(location.getCity());
			}
		}
	}
	
	/**
	 * 百度地图定位配置
	 * @return
	 */
	private LocationClientOption getLocationClientOption() {
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置BD09LL
		option.setCoorType("bd09ll");
		//10分钟更新一次定位数据 0:只定位一次
		option.setScanSpan(600000);
		//需要地址信息
		option.setIsNeedAddress(true);
		//返回的定位结果包含地址信息
		option.setAddrType("all");
		//返回的定位结果包含手机朝向
		option.setNeedDeviceDirect(true);
		//使用gps
		option.setOpenGps(true);
		return option;
	}
	/**
	 * 获取或更新天气信息
	 * @param city 城市
	 */
	private void getWeatherData(String city) {
		RequestParams params=new RequestParams();
		params.put("city", city);
		// rbcode 0 fills the weather card, -1 shows the login prompt and -2 reports that the
		// request quota is used up. A missing JSON field throws JSONException, which skips the
		// rest of the update.
		HttpUtil.get(Constant.SERVER_WEATHER_GETINFO, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.err.println("错误信息："+responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode){
					case 0:
						JSONObject json=response.getJSONObject("weatherdata");
						System.out.println("首页天气数据--"+json.toString());
						System.out.println("首页天气图片id--"+json.getInt("weather_img"));
						tvAirContent.setText("今天天气晴，最高气温"+json.getString("max_temperature")+"度，最低气温"+json.getString("min_temperature")+"度！");
						int weatherImg=json.getInt("weather_img");
						
						String spiroindex=json.getString("spiroindex");
						String curTemperature=json.getString("cur_temperature");
						airDu.setText(curTemperature+"°");
						tvAirQuality.setText(spiroindex);
						//设置图片id  
						if(weatherImg>=0&&weatherImg<wImgs.length){
							ivWeatherImg.setImageResource(wImgs[weatherImg]);
						}else{
							ivWeatherImg.setImageResource(R.drawable.wd53);
						}
						// The air-quality icon spins in while the temperature, the quality text
						// and the weather icon fade in together.
						rotate(ivAirQuality);
						//空气质量，气温，及气温图表显示动画
						on(airDu,tvAirQuality,ivWeatherImg);
						
						break;
					case -1:
						new LoginToast(MainActivity.this).show();
						break;
					case -2:
						MToast.show(MainActivity.this, "请求次数已用完！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * 天气动画
	 * @param view 
	 */
	public void on(View ...view){
		// Each view gets its own 1-second fade from fully transparent to opaque, and all of them
		// start at the same moment.
		for (int i = 0; i < view.length; i++) {
			ObjectAnimator.ofFloat(view[i], "alpha", 0f, 1f).setDuration(1000).start();
		}
	}
	/**
	 * 旋转动画
	 */
	public void rotate(View view){
		// The view is made visible first so the fade and spin are seen even when the view starts
		// out hidden.
		view.setVisibility(View.VISIBLE);
		PropertyValuesHolder alpha=PropertyValuesHolder.ofFloat("alpha", 0,1);
		PropertyValuesHolder rotation=PropertyValuesHolder.ofFloat("rotation", 0, 360);
		ObjectAnimator.ofPropertyValuesHolder(view, alpha,rotation).setDuration(800).start();
	}
	
	/**
	 * 获取个人资料
	 */
	private void getMyInfo() {
		// The request is posted with no parameters.
		HttpUtil.post(Constant.SERVER_USER_INFO_GET, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode){
					case 0:
						String myinfo=response.getString("info");
						System.out.println("我的资料："+myinfo);
						// Gson maps the "info" string onto MyInfoDataEntity. The header value is
						// the avatar image address, loaded with the rounded options, and the phone
						// number is read from local preferences rather than from the response.
						MyInfoDataEntity mInfoDataEntity=new Gson().fromJson(myinfo, MyInfoDataEntity.class);
						String header=mInfoDataEntity.getHeader();
						String realname=mInfoDataEntity.getRealname();
						String fenvozoPhone=XSharedPreferences.getStringData(MainActivity.this, "fenvozo_phone");
						//设置头像和相关个人信息
						imageLoader.displayImage(header, headImg, options,new MyImageLoadListener());
						tvUserName.setText(realname);
						tvPhoneNum.setText(fenvozoPhone);
						break;
					case -1:
						MToast.show(MainActivity.this, "请重新登录");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 获取饮食建议数据
	 */
	private void getMealrecomRec(){
		
		// rbcode 0 reveals the heading and the food row, while -2 reveals the assessment entry
		// instead, so only one of the two panels becomes visible.
		HttpUtil.get(Constant.SERVER_MEALRECOM_REC, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode){
					case 0:
						System.out.println("食物推荐："+response);
						tvRecommend.setVisibility(View.VISIBLE);
						layout2Food.setVisibility(View.VISIBLE);
						setFoodRec(response);
						break;
					case -1:
						MToast.show(MainActivity.this, "请重新登录");
						break;
					case -2:
						//没有饮食推荐，显示评估入口
						layout2Assess.setVisibility(View.VISIBLE);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Chooses the meal from the device's local hour: before 9 it is breakfast, 9 to 12 lunch, and
	 * 13 to 23 dinner. For example, at 10:30 the hour is 10, so lunch is shown. The hour is always
	 * below 24, so the last branch covers every remaining case.
	 */
	private void setFoodRec(JSONObject response) {
	
		try {
			JSONObject todayrec=response.getJSONObject("todayrec");
			Date date = new Date();    
			int hour = date.getHours();    
			
			if(hour<9){//早
				JSONArray todayBreakfastArray=todayrec.getJSONArray("breakfast");
				setFood(todayBreakfastArray,"早餐推荐");
			}else if(hour<13){//中
				JSONArray todayLunchArray=todayrec.getJSONArray("lunch");
				setFood(todayLunchArray,"午餐推荐");
			}else if(hour<24){//晚
				JSONArray todayDinnerArray=todayrec.getJSONArray("dinner"); 
				setFood(todayDinnerArray,"晚餐推荐");
			}
		
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 根据时间显示推荐食物
	 * @param foodArray
	 * @param title 
	 */
	private void setFood(JSONArray foodArray, String title) {
		// Appends one equal-weight column per food to layout2Food. Each column is a vertical
		// image-plus-name pair, and all columns share the same layoutParams instance.
		tvRecommend.setText(title);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight=1;
		// Food images are fixed at 200 by 200 pixels.
		LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(200, 200);
		LinearLayout.LayoutParams nameParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//动态设置控件（3个）
		
		try {
			for (int i = 0; i < foodArray.length(); i++) {
				// The loop still walks the whole array, but only the first three items get a
				// column; any later items are ignored.
				if(i<3){
					LinearLayout layout=new LinearLayout(this);
					ImageView imageView=new ImageView(this);
					TextView tvName=new TextView(this);
					layout.setLayoutParams(layoutParams);
					layout.setGravity(Gravity.CENTER);
					layout.setOrientation(LinearLayout.VERTICAL);
					imageView.setLayoutParams(imageParams);
					tvName.setLayoutParams(nameParams);
					tvName.setTextSize(18);
					tvName.setTextColor(this.getResources().getColorStateList(R.color.white));
					// A malformed item throws JSONException, which stops the remaining columns;
					// columns already added stay in place.
					JSONObject b_Food=foodArray.getJSONObject(i);
					String bFoodName=b_Food.getString("food_name");
					String bFoodCover=b_Food.getString("cover");
					tvName.setText(bFoodName);
					System.out.println("图片地址："+bFoodCover);
					// The food images use the same rounded display options as the avatar.
					imageLoader.displayImage(bFoodCover, imageView, options,new MyImageLoadListener());
					
					layout.addView(imageView);
					layout.addView(tvName);
					layout2Food.addView(layout);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/***
	 * 获取最近一次活动记录
	 * 
	 */
	private void getRecord(){
		// rbcode 0 shows the last-exercise panel, while -2 shows the start-exercise entry instead.
		HttpUtil.get(Constant.SERVER_EXERCISERECORD_GETRECORD, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch(rbcode){
					case 0:
						JSONObject info=response.getJSONObject("info");
						System.out.println("做操记录："+info.toString());
						//显示最后一次活动信息
						layout3SportRecord.setVisibility(View.VISIBLE);
						setRecord(info);
						break;
					case -1:
						MToast.show(MainActivity.this, "请重新登录！");
						break;
					case -2:
						//没有活动记录，显示开始运动
						layout3StartSport.setVisibility(View.VISIBLE);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setRecord(JSONObject info) {
		try {
			// All three stats are read as strings; the second line reads "total time: ... total
			// count: ...".
			String statDay=info.getString("stat_day");
			String statTime=info.getString("stat_time");
			String statNumber=info.getString("stat_number");
			tvSportDay.setText(statDay);
			tvSportNum.setText("总时间："+statTime+"  总次数："+statNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		//获取天气的getIdentifier方法根据图片名称获取图片的资源id
		for(int i=0;i<32;i++){  
			// getIdentifier returns 0 when no drawable has that name, so a missing icon leaves a 0
			// in the table.
			int id = getResources().getIdentifier("wd"+i, "drawable", getPackageName());  
			wImgs[i]=id;
		}
		
		WindowManager manager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int mWindowHeight = manager.getDefaultDisplay().getHeight(); //获取屏幕高度
		int mWindowWidth = manager.getDefaultDisplay().getWidth(); //获取屏幕宽度
		
		layoutRoot=(LinearLayout)findViewById(R.id.layout_root);
		// The menu background is decoded with a requested size of 720 by 1280 before it is set on
		// the root layout.
		Bitmap bitmap=BitmapTools.decodeBitmap(getResources(), R.drawable.left_menu_bg, 720, 1280);
		layoutRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout2Food=(LinearLayout)findViewById(R.id.layout_food_recommend);
		layout2Assess=(LinearLayout)findViewById(R.id.layout_assess);
		tvRecommend=(TextView)findViewById(R.id.tv_recommed);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout3StartSport=(LinearLayout)findViewById(R.id.layout3_sport_start);
		layout3SportRecord=(LinearLayout)findViewById(R.id.layout3_sport_record);
		tvSportDay=(TextView)findViewById(R.id.tv_sport_day);
		tvSportNum=(TextView)findViewById(R.id.tv_sport_num);
		tvAddress=(TextView)findViewById(R.id.tv_address);
		airDu=(TextView)findViewById(R.id.air_du);
		ivWeatherImg=(ImageView)findViewById(R.id.iv_weather_img);
		tvAirContent = (TextView) findViewById(R.id.tv_air_content);
		tvAirQuality= (TextView) findViewById(R.id.tv_air_quality);
		ivAirQuality=(ImageView)findViewById(R.id.iv_air_quality);
		btnStartAssess = (Button) findViewById(R.id.btn_start_assess);
		btnStartTrip = (Button) findViewById(R.id.btn_start_trip);
		btnStartSport = (Button) findViewById(R.id.btn_start_sport);
		sidleMenu = (SidleMenu) findViewById(R.id.sidle_menu);
		ivLeftMenu = (ImageView) findViewById(R.id.iv_left_menu);
		
		// Later padded by 10 in initParams; see the layoutHeight field for a worked example.
		layoutHeight = (mWindowHeight - 130) / 3;//主界面每个布局的高度
		
		//左侧菜单
		headImg=(ImageView)findViewById(R.id.head_img);
		tvUserName=(TextView)findViewById(R.id.tv_user_name);
		tvPhoneNum=(TextView)findViewById(R.id.tv_phone_num);
		leftMenuHead=(RelativeLayout)findViewById(R.id.menu_head);
		groupLeft=(RadioGroup)findViewById(R.id.group_leftmenu);
		// The menu items are taken by their position in the group, so the child order in the
		// layout decides which field is which; onClick tells them apart by their ids menu1 to
		// menu7.
		leftMenu1=(RadioButton)groupLeft.getChildAt(0);
		leftMenu2=(RadioButton)groupLeft.getChildAt(1);
		leftMenu3=(RadioButton)groupLeft.getChildAt(2);
		leftMenu4=(RadioButton)groupLeft.getChildAt(3);
		leftMenu5=(RadioButton)groupLeft.getChildAt(4);
		leftMenu6=(RadioButton)groupLeft.getChildAt(5);
		leftMenu7=(RadioButton)groupLeft.getChildAt(6);
		//实例化图片请求
		imageLoader = ImageLoader.getInstance();
		//获取图片请求初始化配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Images are cached in memory and on disk and rotated by their EXIF data. The rounded
		// displayer with radius 1000 is used for both the avatar and the food images.
		options=new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .displayer(new RoundedBitmapDisplayer(1000))//设置圆角
	    .build();
	}
	
	/**
	 * 添加点击事件
	 */
	private void initEvent() {
		// Touches on layout1 are consumed. The parent is told not to intercept them, so vertical
		// drags reach showAirDetail instead of being taken over by the container.
		layout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				showAirDetail(layout1,event);
				return true;
			}
		});
		// All of these views route to onClick, which tells them apart by view id.
		layout2Assess.setOnClickListener(this);
		layout2Food.setOnClickListener(this);
		ivLeftMenu.setOnClickListener(this);
		tvAirQuality.setOnClickListener(this);
		btnStartAssess.setOnClickListener(this);
		btnStartTrip.setOnClickListener(this);
		btnStartSport.setOnClickListener(this);
		leftMenuHead.setOnClickListener(this);
		leftMenu1.setOnClickListener(this);
		leftMenu2.setOnClickListener(this);
		leftMenu3.setOnClickListener(this);
		leftMenu4.setOnClickListener(this);
		leftMenu5.setOnClickListener(this);
		leftMenu6.setOnClickListener(this);
		leftMenu7.setOnClickListener(this);
	}
	/**
	 * 初始化布局对象属性
	 */
	private void initParams() {
		// Adds 10 px to the base card height.
		layoutHeight = layoutHeight + 10;
		//第一个布局参数最终大小
		airParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		sportParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		//空气内容参数
		airContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		airContentParams.setMargins(16, 32, 16, 32);
		paramsTop_10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		// Cards 2 and 3 share one params object with a -40 top margin, so each overlaps the card
		// above it by 40 px.
		paramsTop_10.setMargins(0, -40, 0, 0);
		
	}
	/**
	 * 显示主界面控件1,2,3
	 */
	public void restoreLayoutHeight(){
		// Puts card 1 back to the base height with no margins and gives cards 2 and 3 the overlap
		// params again; both drag handlers call this on release.
		airParams.height = layoutHeight;
		airParams.setMargins(0, 0, 0, 0);
		layout1.setLayoutParams(airParams);
		layout2.setLayoutParams(paramsTop_10);
		layout3.setLayoutParams(paramsTop_10);
	}
	/**
	 * 主界面控件动画 
	 * @param view
	 */
	private ObjectAnimator showAnim(View view) {
		// Fades in while sliding from 360 px left of its place over 600 ms. It is returned already
		// started; a listener the caller adds afterwards still gets the end event, because that
		// event comes later on the UI thread.
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1F);
		PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationX", -360, 0);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translation);
		animator.setDuration(600).start();
		return animator;
	}
	/**
	 * 显示天气数据
	 */
	public void showAirDetail(View view,MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// On release, the card goes back to its base size and the summary collapses to zero
			// height with no margins.
			restoreLayoutHeight();
			airContentParams.height = 0;
			airContentParams.setMargins(0, 0, 0, 0);
			tvAirContent.setLayoutParams(airContentParams);
			break;
		case MotionEvent.ACTION_MOVE:
			mx = event.getX();
			my = event.getY();
			//最终布局高度=起始到移动的距离+布局起始高度
			float layout1Height=layoutHeight+(my-dy);
			//控件最大高度
			float maxHeight=(float) (layoutHeight*1.5);
			// Both bounds are strict, so upward drags and drags past 1.5 times the base height are
			// ignored; the card keeps the last size applied instead of being clamped.
			if(layout1Height<maxHeight&&layout1Height>layoutHeight){
				airParams.height=(int) layout1Height;
				float airWh= layout1Height/maxHeight;//（最终控件大小/控件最大大小）
				airContentParams.height=(int)(layout1Height/maxHeight*40);//最终控件文本大小/控件大小比例，再*内容文本大小
				airContentParams.setMargins((int)(16*airWh), (int)(32*airWh), (int)(16*airWh), (int)(32*airWh));//动态Margins
				view.setLayoutParams(airParams);//设置布局属性
				tvAirContent.setAlpha(airWh);//文本透明度=airWh
				tvAirContent.setLayoutParams(airContentParams);//设置文本布局属性
			}
			break;
		}
	}
	/**
	 * Mirror of showAirDetail for the exercise card. Dragging up grows layout3 and pulls layout1
	 * up through a negative top margin. For example, a 50 px drag up with base 393 gives layout3
	 * 443 and a top margin of -50. It shares dx/dy with showAirDetail.
	 */
	public void showSportDetail(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			restoreLayoutHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			mx = event.getX();
			my = event.getY();
			int layout1Height=(int) (layoutHeight+(my-dy));//空气质量布局最终高度
			int layout3Height=(int) (layoutHeight+(dy-my));//运动布局最终高度
			int maxHeight=(int) (layoutHeight*1.5);//最大高度
			
			System.out.println("layout1----"+layout1Height);
			// As in showAirDetail, sizes outside the strict bounds are skipped rather than
			// clamped.
			if(layout3Height<maxHeight&&layout3Height>layoutHeight){
				airParams.setMargins(0, (int)(my-dy), 0, 0);//控件A 高：1.5-》0.5   margin :0---》my-dy
				layout1.setLayoutParams(airParams);
				sportParams.height=layout3Height;//控件B 高：0.5---》1.5
				layout3.setLayoutParams(sportParams);
			}
			break;
		}
	}

	/**
	 * 添加点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.btn_start_sport:
			//启动活动
			MStartActivity.go(this,StartSportActivity2.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			break;
		/************************左侧菜单**************************/
		case R.id.menu_head:
			// Only the profile entry finishes this screen after opening the next one; the other
			// entries leave it on the back stack.
			MStartActivity.go(MainActivity.this,MyInfomationActivity.class);
			finish();
			break;
		case R.id.menu1:
			MStartActivity.go(MainActivity.this,DrugreMinderActivity.class);
			break;
		case R.id.menu2:
			MStartActivity.go(MainActivity.this,SportClockActivity.class);
			break;
		case R.id.menu3:
			MStartActivity.go(MainActivity.this,MyNutritionActivity.class);
			break;
		case R.id.menu4:
			MStartActivity.go(MainActivity.this,WardmateClassroomActivity.class);
			break;
		case R.id.menu5:
			MStartActivity.go(MainActivity.this,DietRecomActivity.class);
			break;
		case R.id.menu6:
			MStartActivity.go(MainActivity.this,WardmateTalkActivity.class);
			break;
		case R.id.menu7:
			MStartActivity.go(MainActivity.this,SystemSetActivity.class);
			break;
		/***********************以下是主界面**********************/
		case R.id.iv_left_menu:
			sidleMenu.toggle();
			break;
		case R.id.tv_air_quality:
			// The weather detail screen opens only when the icon's rotation has finished.
			Anim.rotate(ivAirQuality).addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					//启动天气详情页面
					MStartActivity.go(MainActivity.this, WeatherActivity.class);
					overridePendingTransition(R.anim.fade, R.anim.push_up_to_bottom_out);
				}
			});
			break;
		case R.id.btn_start_assess:
			MStartActivity.go(MainActivity.this, PersonalStatusActivity.class);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
			break;
		case R.id.layout_food_recommend:
			MStartActivity.go(MainActivity.this, FoodActivity2.class);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
			break;
		case R.id.btn_start_trip:
			MStartActivity.go(MainActivity.this, SportActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime=0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Only the first down event counts (no repeats), so holding
		// the key does not count as a second press.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
				exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出程序
	 */
	private void exitApp() {
		// Two presses within 2000 ms finish the screen. For example, presses at t and t+1500 exit;
		// a second press at t+2500 shows the hint again and restarts the timer.
		if(System.currentTimeMillis()-exitTime>2000){
			MToast.show(MainActivity.this, "再按一次退出程序");
			exitTime=System.currentTimeMillis();
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		client.stop();//停止定位，不再持有已结束的页面
	}
	/**
	 * 对图片请求添加监听
	 *
	 */
	class MyImageLoadListener implements ImageLoadingListener{

		/**
		 * Every image loading callback is empty; images are only displayed, with no progress or
		 * error handling.
		 */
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
	 * 对ObjectAnimator 添加动画监听
	 */
	abstract class ObjectAnimListener extends AnimatorListenerAdapter {
		/**
		 * The card this listener reveals when the previous card's animation ends.
		 */
		View view;
		public ObjectAnimListener(View view) {
			this.view = view;
		}
		/**
		 * Reveals the card, starts its own slide-in, and hands that new animator to callBack so a
		 * subclass can chain the next card.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			view.setVisibility(View.VISIBLE);
			callBack(showAnim(view));
		}
		abstract void callBack(ObjectAnimator anim);
	}
}
