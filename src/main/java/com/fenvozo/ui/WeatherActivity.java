/*
 * Shows weather and air readings for one city and lets the user change that city. At start it
 * paints the last saved weather reply from preferences, then starts Baidu location, whose callback
 * sends the located city to getWeatherData. A successful reply fills the text views, a strip of
 * day columns and the PM2.5 view through setWeatherData, and is saved again for the next start. A
 * popup holds a pinyin-sorted city list with a search box and a letter side bar; picking a city
 * runs the same request, and the views and adapter it creates must exist before initEvent attaches
 * listeners to them.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.fenvozo.anim.Anim;
import com.fenvozo.util.ClearEditText;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.LoginToast;
import com.custom.view.MyPm25View;
import com.custom.view.SpiroindexView;
import com.custom.view.WeekView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sort.view.CharacterParser;
import com.sort.view.PinyinComparator;
import com.sort.view.SideBar;
import com.sort.view.SortAdapter;
import com.sort.view.SortModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back arrow and the city label; the list, side bar and search
 * box get anonymous listeners in initEvent.
 */
public class WeatherActivity extends Activity implements View.OnClickListener {

	private ImageView leftBack;
	private TextView airTitle;
	private TextView airRight;
	private TextView tvSpiroIndex;// 呼吸小纸人上面文字
	private TextView tvTemp4;// 4天
	private TextView tvTemp7;// 7天
	private TextView tvTemp30;// 30天
	private ImageView ivWeatherImg;// 天气图片
	private TextView tvTodayTemp;// 今日温度
	private TextView tvMinTemp;// 天气最低温度
	private TextView tvMaxTemp;// 最高温度
	private TextView tvHumidity;// 湿度
	private TextView tvWind;// 风
	private TextView tvSuggest;// 生活指数/建议
	private WeekView weekView;// 柱状图图标
	// 从周一到周日的天气数据
	private LinearLayout layoutWeek; // 初始化循环添加的布局
	private PopupWindow popCity;// 点击右上角设置选择城市pop
	private TextView popTvTitle;// 对应当前定位城市
	private SideBar sideBar;// 右侧字母索引
	private SortAdapter adapter;// 适配器
	private ClearEditText mClearEditText;// 筛选城市访问
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	private ListView sortListView;// 城市列表
	private List<SortModel> SourceDateList;// 在内存中浏览城市列表
	private View lineBottom;// pop城市展示在屏幕最底部
	private LocationClient client;// 百度地图定位
	private SpiroindexView spiro;// 呼吸指数view
	private TextView tvLayout5Humidity;// 第五个布局包含湿度
	private MyPm25View pm25View;// pm25指数view
	/**
	 * Six tables of 32 drawable ids each, filled by initImgs from drawables named by prefix plus
	 * index 0 to 31; a slot holds 0 when no drawable has that name.
	 */
	private int[] graydImgs = new int[32];
	private int[] bluedImgs = new int[32];
	private int[] greendImgs = new int[32];
	private int[] graynImgs = new int[32];
	private int[] bluenImgs = new int[32];
	private int[] greennImgs = new int[32];
	private TextView tvSprio;// 呼吸指数
	private TextView tvAtmos;// 大气压
	private TextView tvPm25;// pm25
	private TextView tvPm10;// pm10
	private TextView tvZi;// 紫外线
	private TextView tvLayout6Pm25;// 空气质量指数
	private TextView tvLayout6Pm25Quality;// 空气质量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is set up before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());//百度地图
		setContentView(R.layout.layout_air_info);
		initView();
		// It also creates popTvTitle, which the location callback writes to, so it must run before
		// location starts below.
		initPopCitySet();// 必须在initEvent之前
		initEvent();
		initAnim();
		// 开启百度定位
		initBaiDuMapLocation();
		try {

			// A malformed cached string makes the JSONObject constructor throw; the catch below
			// only logs it and the views keep their layout defaults.
			String weatherdata = XSharedPreferences.getStringData(
					WeatherActivity.this, "weatherdata");
			if (!TextUtils.isEmpty(weatherdata)) {
				System.out.println("weaData222：" + weatherdata);
				// setWeatherData catches its own JSONException, so the outer catch only sees parse
				// errors from building the JSONObject.
				setWeatherData(new JSONObject(weatherdata));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("没有找到天气相关数据！");
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		initImgs();
		leftBack = (ImageView) findViewById(R.id.air_back_title);
		airTitle = (TextView) findViewById(R.id.tv_air_title);
		airRight = (TextView) findViewById(R.id.tv_air_right);
		tvSpiroIndex = (TextView) findViewById(R.id.tv_spiro_index);
		tvTemp4 = (TextView) findViewById(R.id.tv_temperature4);
		tvTemp7 = (TextView) findViewById(R.id.tv_temperature7);
		tvTemp30 = (TextView) findViewById(R.id.tv_temperature30);
		ivWeatherImg = (ImageView) findViewById(R.id.iv_weather_img);
		tvTodayTemp = (TextView) findViewById(R.id.tv_today_temp_index);
		tvMinTemp = (TextView) findViewById(R.id.tv_min_temp);
		tvMaxTemp = (TextView) findViewById(R.id.tv_max_temp);
		tvHumidity = (TextView) findViewById(R.id.tv_humidity);
		tvWind = (TextView) findViewById(R.id.tv_wind);
		tvSuggest = (TextView) findViewById(R.id.tv_suggest);
		weekView = (WeekView) findViewById(R.id.week_view);
		layoutWeek = (LinearLayout) findViewById(R.id.layout_week);
		tvLayout5Humidity = (TextView) findViewById(R.id.tv_layout5_humidity);
		tvSprio=(TextView)findViewById(R.id.tv_spiro);
		tvAtmos=(TextView)findViewById(R.id.tv_atmos);
		tvPm25=(TextView)findViewById(R.id.tv_pm25);
		tvPm10=(TextView)findViewById(R.id.tv_pm10);
		tvZi=(TextView)findViewById(R.id.tv_zi);
		tvLayout6Pm25=(TextView)findViewById(R.id.tv_layout6_pm25_num);
		tvLayout6Pm25Quality=(TextView)findViewById(R.id.tv_layout6_pm25_quality);
		pm25View=(MyPm25View)findViewById(R.id.pm25_view);
		lineBottom = findViewById(R.id.line_bottom);
	}

	/**
	 * Ids are looked up by name at run time, so the tables follow whatever drawables with these
	 * names the package contains.
	 */
	private void initImgs() {
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("grayd" + i, "drawable",
					getPackageName());
			graydImgs[i] = temp;
		}
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("blued" + i, "drawable",
					getPackageName());
			bluedImgs[i] = temp;
		}
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("greend" + i, "drawable",
					getPackageName());
			greendImgs[i] = temp;
		}
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("grayn" + i, "drawable",
					getPackageName());
			graynImgs[i] = temp;
		}
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("bluen" + i, "drawable",
					getPackageName());
			bluenImgs[i] = temp;
		}
		for (int i = 0; i < 32; i++) {
			int temp = getResources().getIdentifier("greenn" + i, "drawable",
					getPackageName());
			greennImgs[i] = temp;
		}
	}
	/**
	 * 初始化所有事件
	 */
	private void initEvent() {
		leftBack.setOnClickListener(this);
		airRight.setOnClickListener(this);
		// When no city in the list the adapter currently shows begins with the touched letter, the
		// -1 result is skipped and the list does not jump.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item is taken from the adapter rather than SourceDateList, so the position
				// matches the filtered list on screen.
				String city = ((SortModel) adapter.getItem(position)).getName();
				MToast.show(WeatherActivity.this, city);
				System.out.println("选择的城市为：" + city);
				airRight.setText(city);
				// The popup closes at once; the weather request runs asynchronously and updates
				// the views when its reply arrives.
				closePop();
				getWeatherData(city);
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every keystroke, including deletions back to an empty box,
				// which restores the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// A city is kept when the query appears anywhere in its name, or when its full pinyin
		// starts with the query, both ignoring case; typing "sh" keeps a city whose pinyin starts
		// with "sh".
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query reuses SourceDateList itself, so the sort below works on the source
			// list; it is already sorted, so its order stays the same.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1
						|| characterParser.getSelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	// 百度地图定位-----------------------------------------
	private void initBaiDuMapLocation() {
		// The client is built on the application context and stopped in onDestroy.
		client = new LocationClient(this.getApplicationContext());
		client.registerLocationListener(new MyBDLocationListener());
		LocationClientOption option = getLocationClientOption();
		client.setLocOption(option);
		client.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends the periodic fixes that would otherwise keep sending weather
		// requests after the screen is gone.
		client.stop();// 停止定位
	}

	class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The callback repeats every scan span; each fix rewrites the city label and popup
			// title and sends a new request, so it replaces a city the user picked by hand.
			if (location != null) {
				System.out.println("当前省份：" + location.getProvince());
				System.out.println("当前城市：" + location.getCity());
				String city = location.getCity();
				airRight.setText(city);
				popTvTitle.setText("当前城市-" + city);
				getWeatherData(city);
			}
		}
	}

	private LocationClientOption getLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll is Baidu's latitude and longitude coordinate system.
		option.setCoorType("bd09ll");
		// 1800000 milliseconds means one location fix every 30 minutes.
		option.setScanSpan(1800000);
		// Address lookup is what lets the callback read the province and city names.
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		return option;
	}

	/**
	 * 根据城市请求天气获取相关数据
	 */
	private void getWeatherData(String city) {
		// City is the only query parameter; the reply's rbcode decides the action: -1 shows a
		// login prompt, 0 renders and saves weatherdata, -2 reports that requests are used up, and
		// any other code is ignored.
		RequestParams params = new RequestParams();
		params.put("city", city);
		HttpUtil.get(Constant.SERVER_WEATHER_GETINFO,
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Failures are only logged; the views keep the cached or previous data.
						System.err.println("错误信息：" + responseString);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							System.out.println("天气返回：" + response);
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case -1:
								new LoginToast(WeatherActivity.this).show();
								break;
							case 0:
								JSONObject json = response
										.getJSONObject("weatherdata");
								System.out.println("weatherdata--"
										+ json.toString());
								// Because setWeatherData swallows its own JSON errors, the save
								// below runs even when rendering stopped partway.
								setWeatherData(json);
								XSharedPreferences.saveStringData(WeatherActivity.this, "weatherdata", json.toString());
								break;
							case -2:
								MToast.show(WeatherActivity.this, "请求次数已用完！");
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Each getString or getJSONArray throws on a missing key and the single catch ends the method,
	 * so views filled before that key show the new values while later ones keep the old ones.
	 */
	private void setWeatherData(JSONObject json) {
		try {
			String spiroindex = json.getString("spiroindex");
			String curTemperature = json.getString("cur_temperature");

			String temp4 = json.getString("four_days_average_temperature");
			String temp7 = json.getString("week_average_temperature");
			String temp30 = json.getString("month_average_temperature");
			tvSpiroIndex.setText(spiroindex);
			tvTemp4.setText("四天平均气温: " + temp4);
			tvTemp7.setText("周平均气温: " + temp7);
			tvTemp30.setText("月平均气温: " + temp30);
			// 天气图片
			int weatherImg = json.getInt("weather_img");//天气图片编码
			// Only codes 0 to 31 index the table, so 53 and any other out-of-range code keep the
			// previous picture.
			if (weatherImg != 53 && weatherImg >= 0
					&& weatherImg < bluedImgs.length) {// 53：未知
				ivWeatherImg.setImageResource(bluedImgs[weatherImg]);
			}
			tvTodayTemp.setText(curTemperature + "°");
			tvMinTemp.setText(json.getString("min_temperature") + "°");
			tvMaxTemp.setText(json.getString("max_temperature") + "°");
			tvHumidity.setText("湿度：" + json.getString("humidity") + "%");
			tvWind.setText("风速：" + json.getString("wind_direct") + " "
					+ json.getString("win_power"));
			tvSuggest.setText(json.getString("suggest"));
			// 设置总容器LinearLayout中显示
			if (layoutWeek.getChildCount() > 0) {
				layoutWeek.removeAllViews();
			}
			JSONArray arrayFuture = json.getJSONArray("futureweather");
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			// Width 0 with weight 1 gives each day column an equal share of the strip's width;
			// these params objects are shared by every column.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			for (int i = 0; i < arrayFuture.length(); i++) {
				JSONObject obj = arrayFuture.getJSONObject(i);
				// 定义子线性布局，并且放在总线性的容器布局中
				LinearLayout layout = new LinearLayout(this);
				TextView tvWeek = new TextView(this);
				ImageView ivImg = new ImageView(this);
				TextView tvNum = new TextView(this);
				View view = new View(this);

				layoutParams.setMargins(8, 0, 8, 0);

				layout.setLayoutParams(layoutParams);
				layout.setGravity(Gravity.CENTER);// 文字中央显示
				layout.setOrientation(LinearLayout.VERTICAL);

				tvWeek.setLayoutParams(nameParams);
				tvNum.setLayoutParams(numParams);

				tvWeek.setTextSize(12);
				tvWeek.setPadding(8, 0, 8, 0);
				tvWeek.setGravity(Gravity.CENTER);
				tvWeek.setTextColor(Color.rgb(133, 133, 133));
				tvNum.setTextSize(16);
				tvNum.setTextColor(Color.rgb(103, 103, 103));
				view.setLayoutParams(viewParams);
				view.setBackgroundColor(Color.GRAY);

				// 设置相关属性
				String weekname = obj.getString("weekname");
				obj.getString("day_info");
				String dayInfoImg = obj.getString("day_info_img");
				String dayTemp = obj.getString("day_temperature");
				// A non-numeric day_info_img gives -1, so the day shows no picture.
				int dayImgIndex = obj.optInt("day_info_img", -1);
				// The index must fit both tables because the column uses the green or gray
				// picture: "7" shows drawable 7 from one of them, while "40" shows no picture.
				boolean hasDayImg = dayImgIndex >= 0
						&& dayImgIndex < greendImgs.length
						&& dayImgIndex < graydImgs.length;
				tvWeek.setText(weekname);
				tvNum.setText(dayTemp + "°");
				// Today's column is found by comparing the server's weekname with getWeekName's
				// label, so the names must use the same 周一 to 周日 form; on a Wednesday only "周三" is
				// highlighted.
				if (weekname.equals(getWeekName())) {// 如果是当天点亮颜色
					tvWeek.setTextColor(getResources().getColorStateList(
							R.color.white));
					tvNum.setTextColor(getResources().getColorStateList(
							R.color.green));
					tvWeek.setBackgroundResource(R.drawable.tv_green_bg);
					if (hasDayImg) {
						ivImg.setImageResource(greendImgs[dayImgIndex]);
					}
				} else {
					tvWeek.setBackgroundResource(R.drawable.tv_white_bg);
					if (hasDayImg) {
						ivImg.setImageResource(graydImgs[dayImgIndex]);
					}
				}
				// 添加到父布局中
				layout.addView(tvWeek);
				layout.addView(ivImg);
				layout.addView(tvNum);
				layoutWeek.addView(layout);
				// Separators go only between columns, so seven days give seven columns and six
				// separators, thirteen children in all.
				if (i != arrayFuture.length() - 1) {
					layoutWeek.addView(view);
				}
			}

			// These fields fill the detail rows and the air quality block further down the screen.
			String humidity = json.getString("humidity");//湿度
			String sprio = json.getString("spiroindex");//呼吸指数
			String atmosPhericPressure = json.getString("atmosphericpressure");//大气压
			String pm25 = json.getString("pm25");//pm25
			String pm25Quality = json.getString("pm25_quality");//pm25质量
			String pm10 = json.getString("pm10");//pm10
			String ziwaixian = json.getString("ziwaixian");//紫外线
			tvLayout5Humidity.setText("相对湿度：" + humidity + "%");
			tvSprio.setText("呼吸指数："+sprio);//呼吸指数
			tvAtmos.setText("大气压："+atmosPhericPressure+"百帕");//大气压
			tvPm25.setText("pm25："+pm25);//pm25
			tvPm10.setText("pm10："+pm10);//pm10
			tvZi.setText("紫外线："+ziwaixian);//紫外线
			tvLayout6Pm25.setText(pm25);
			tvLayout6Pm25Quality.setText(pm25Quality);//pm25质量
			// A non-numeric pm25 puts the marker at 0.
			pm25View.setSpiroIndex(json.optInt("pm25"));
			// The view is redrawn so the new PM2.5 value takes effect at once.
			pm25View.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initAnim() {
		Anim.inFromLeft(leftBack);
		Anim.popText(airTitle);
	}

	/**
	 * 设置点击右上角城市设置Pop框
	 */
	private void initPopCitySet() {
		// The popup spans the full screen width and the screen height minus 45 pixels; the true
		// argument makes it focusable so the search box can take typing.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.pop_city_set, null);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int mWindowWith = display.getWidth();
		int mWindowHeight = display.getHeight();
		popCity = new PopupWindow(popView, mWindowWith, mWindowHeight - 45,
				true);
		// 获取顶部textview用于设置具体城市
		popTvTitle = (TextView) popView.findViewById(R.id.pop_tv_title);
		sortListView = (ListView) popView.findViewById(R.id.pop_lv_city);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) popView.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) popView.findViewById(R.id.dialog);// 中间展示的所选字母
		sideBar.setTextView(dialog);

		// City names come from a string array resource, each gets a section letter, and the list
		// is sorted once; the adapter shows this same list until a filter replaces it.
		SourceDateList = filledData(getResources().getStringArray(
				R.array.city_data));
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		System.out.println(adapter == null);
		System.out.println(sortListView == null);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) popView.findViewById(R.id.filter_edit);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_corner);
		Drawable drawable = new BitmapDrawable(bitmap);
		popCity.setBackgroundDrawable(drawable);
		// With outside touches off, the popup closes through a city pick that calls closePop.
		popCity.setOutsideTouchable(false);// 设置点击外部是否可以消失
		popCity.setAnimationStyle(R.style.PopupAnimation);
		popCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("关闭");
			}
		});
	}

	/**
	 * 关闭正在显示的城市选择pop
	 */
	private void closePop() {
		// Both checks make the call harmless when the popup was never built or is already hidden.
		if (popCity != null && popCity.isShowing()) {
			popCity.dismiss();
		}
	}

	/**
	 * 为listview填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// The first pinyin character picks the section: a pinyin starting with "s" gives "S",
			// and a first character outside A to Z gives "#". Each name needs a non-empty pinyin,
			// since substring(0, 1) throws on an empty string.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetter(sortString.toUpperCase());
			} else {
				sortModel.setSortLetter("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}
	private String getWeekName() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());

		// DAY_OF_WEEK for the current time in the default time zone always matches one of the
		// seven constants, so the trailing "周一" is only a formal fallback.
		final int weekDay = c.get(Calendar.DAY_OF_WEEK);
		return weekDay == Calendar.MONDAY ? "周一" : weekDay == Calendar.TUESDAY ? "周二"
				: weekDay == Calendar.WEDNESDAY ? "周三" : weekDay == Calendar.THURSDAY ? "周四"
						: weekDay == Calendar.FRIDAY ? "周五" : weekDay == Calendar.SATURDAY ? "周六"
								: weekDay == Calendar.SUNDAY ? "周日" : "周一";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_back_title:
			finish();
			break;
		case R.id.tv_air_right:
			// The popup is shown at the bottom of the window, anchored to the line view, so it
			// rises from the screen's lower edge.
			popCity.showAtLocation(lineBottom, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}

	}

}
