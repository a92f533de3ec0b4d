/*
 * Shows a three-day meal recommendation screen with today, tomorrow and the day after, each split
 * into breakfast, lunch and dinner. onCreate looks up the views and the screen size, builds the
 * details popup, wires the click handlers, and then requests the recommendations over HTTP. On a
 * successful reply, setFoodRec walks the JSON from days to meals and hands each food array to
 * setFoodData, which builds one image-and-text row per food in the matching container. Each
 * checkbox shows or hides its own meal container.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.anim.Anim;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.IOSToast;
import com.custom.view.LoginToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodActivity extends Activity implements View.OnClickListener {
	private ImageView leftBack;
	private TextView foodTitle, foodRight;

	/**
	 * Each checkbox is paired by id in onClick with the LinearLayout of the same day and meal
	 * below, so a checkbox and its layout must be renamed or moved together.
	 */
	private CheckBox cbTodayBreakfast, cbTodayLunch, cbTodayDinner,
			cbTomBreakfast, cbTomLunch, cbTomDinner, cbAfterTomBreakfast,
			cbAfterTomLunch, cbAfterTomDinner;
	private LinearLayout layoutToday1, layoutToday2, layoutToday3, layoutTom1,
			layoutTom2, layoutTom3, layoutAfterTom1, layoutAfterTom2,
			layoutAfterTom3;

	private PopupWindow popFoodDetails;
	/**
	 * Screen size in pixels. It is set in initView and read in initSharePopWindow, so initView
	 * must run first.
	 */
	private int width, height;
	private ImageView ivClose;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_info);
		initView();
		initAnim();
		initSharePopWindow();
		initEvent();
		getMealrecomRec();
	}

	private void getMealrecomRec() {
		HttpUtil.get(Constant.SERVER_MEALRECOM_REC,
				new XJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							// Only three codes are handled. -1 shows the login toast, -2 sends the
							// user to PersonalStatusActivity and closes this screen, and 0 fills
							// the lists. Any other code leaves the lists empty with no message.
							switch (rbcode) {
							case -1:
								new LoginToast(FoodActivity.this).show();
								break;
							case -2:
								MToast.show(FoodActivity.this, "先做营养评估吧！");
								MStartActivity.go(FoodActivity.this,
										PersonalStatusActivity.class);
								FoodActivity.this.finish();
								break;
							case 0:
								System.out.println("食物推荐：" + response);
								FoodActivity.this.setFoodRec(response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * All three day objects are read before any layout is filled. If any one of the keys is
	 * missing, the JSONException skips all three days, not just the missing one.
	 */
	private void setFoodRec(JSONObject response) {
		try {
			JSONObject todayrec = response.getJSONObject("todayrec");
			JSONObject tomorrowrec = response.getJSONObject("tomorrowrec");
			JSONObject aftertomorrowrec = response
					.getJSONObject("thedayaftertomorrowrec");

			setFoodRec(todayrec, layoutToday1, layoutToday2, layoutToday3);
			setFoodRec(tomorrowrec, layoutTom1, layoutTom2, layoutTom3);
			setFoodRec(aftertomorrowrec, layoutAfterTom1, layoutAfterTom2,
					layoutAfterTom3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three layouts must be passed in breakfast, lunch, dinner order, because the arrays are
	 * read under those keys in that order. A missing meal key skips the whole day, since all three
	 * arrays are read before any rows are added.
	 */
	private void setFoodRec(JSONObject jsonRec, LinearLayout layout1,
			LinearLayout layout2, LinearLayout layout3) {
		try {
			JSONArray todayBreakfastArray = jsonRec.getJSONArray("breakfast");
			JSONArray todayLunchArray = jsonRec.getJSONArray("lunch");
			JSONArray todayDinnerArray = jsonRec.getJSONArray("dinner");

			setFoodData(todayBreakfastArray, layout1);
			setFoodData(todayLunchArray, layout2);
			setFoodData(todayDinnerArray, layout3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one row per array element to loaderLayout and never clears it first, so running it
	 * twice on the same layout would show each food twice. If an element lacks a key, the rows
	 * added before it stay and the rest are dropped.
	 */
	private void setFoodData(JSONArray array, LinearLayout loaderLayout) {
		try {
			// These LayoutParams objects are created once per call and shared by every row built
			// in the loop below.
			LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					200, 200);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			System.out.println("早餐：" + array.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject bFood = array.getJSONObject(i);
				final int bFoodId = bFood.getInt("food_id");
				final String bFoodName = bFood.getString("food_name");
				final String bFoodDes = bFood.getString("food_des");
				String bFoodCover = bFood.getString("cover");

				LinearLayout layoutRoot = new LinearLayout(this);
				LinearLayout layoutRight = new LinearLayout(this);

				ImageView imageView = new ImageView(this);

				TextView tvName = new TextView(this);
				TextView tvDes = new TextView(this);
				// The view id comes from the server's food_id, so it could match an id that
				// onClick switches on.
				tvDes.setId(bFoodId);
				tvName.setText(bFoodName);
				tvDes.setText(bFoodDes);
				// The image loads asynchronously into the view, using the in-memory and disk
				// caching and rounded display set up in initView.
				imageLoader.displayImage(bFoodCover, imageView, options,
						new MyImageLoadListener());
				// This sets the same 8-pixel margins on the shared rootParams every time through
				// the loop, so every row gets identical spacing.
				rootParams.setMargins(8, 8, 8, 8);

				layoutRoot.setLayoutParams(rootParams);
				layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
				layoutRoot.setGravity(Gravity.CENTER_VERTICAL);

				layoutRight.setLayoutParams(rightParams);
				layoutRight.setOrientation(LinearLayout.VERTICAL);

				imageView.setLayoutParams(imageParams);

				tvName.setLayoutParams(nameParams);
				tvDes.setLayoutParams(desParams);
				tvName.setTextSize(18);

				layoutRight.addView(tvName);
				layoutRight.addView(tvDes);
				layoutRoot.addView(imageView);
				layoutRoot.addView(layoutRight);

				loaderLayout.addView(layoutRoot);

				// Tapping a food image shows that food's description in an IOSToast. bFoodDes is
				// final so this anonymous listener can capture it.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new IOSToast(FoodActivity.this, bFoodDes).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// Reads the full display size in pixels, which initSharePopWindow uses to size the popup.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;

		leftBack = (ImageView) findViewById(R.id.food_back_title);
		foodTitle = (TextView) findViewById(R.id.tv_food_title);
		foodRight = (TextView) findViewById(R.id.food_right);

		cbTodayBreakfast = (CheckBox) findViewById(R.id.cb_today_breakfast);
		cbTodayLunch = (CheckBox) findViewById(R.id.cb_today_lunch);
		cbTodayDinner = (CheckBox) findViewById(R.id.cb_today_dinner);

		layoutToday1 = (LinearLayout) findViewById(R.id.layout_today_breakfast);
		layoutToday2 = (LinearLayout) findViewById(R.id.layout_today_lunch);
		layoutToday3 = (LinearLayout) findViewById(R.id.layout_today_dinner);

		cbTomBreakfast = (CheckBox) findViewById(R.id.cb_tom_breakfast);
		cbTomLunch = (CheckBox) findViewById(R.id.cb_tom_lunch);
		cbTomDinner = (CheckBox) findViewById(R.id.cb_tom_dinner);

		layoutTom1 = (LinearLayout) findViewById(R.id.layout_tom_breakfast);
		layoutTom2 = (LinearLayout) findViewById(R.id.layout_tom_lunch);
		layoutTom3 = (LinearLayout) findViewById(R.id.layout_tom_dinner);

		cbAfterTomBreakfast = (CheckBox) findViewById(R.id.cb_aftertom_breakfast);
		cbAfterTomLunch = (CheckBox) findViewById(R.id.cb_aftertom_lunch);
		cbAfterTomDinner = (CheckBox) findViewById(R.id.cb_aftertom_dinner);

		layoutAfterTom1 = (LinearLayout) findViewById(R.id.layout_aftertom_breakfast);
		layoutAfterTom2 = (LinearLayout) findViewById(R.id.layout_aftertom_lunch);
		layoutAfterTom3 = (LinearLayout) findViewById(R.id.layout_aftertom_dinner);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The corner radius of 1000 is far larger than the 200-pixel image views, so the covers
		// appear fully rounded.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1000))
				.build();
	}

	private void initAnim() {
		Anim.inFromLeft(leftBack);
		Anim.popText(foodTitle);
		Anim.inFromRight(foodRight);
	}

	private void initEvent() {
		leftBack.setOnClickListener(this);
		// ivClose belongs to the popup layout, not to the activity content, so it is only non-null
		// after initSharePopWindow has run.
		ivClose.setOnClickListener(this);

		cbTodayBreakfast.setOnClickListener(this);
		cbTodayLunch.setOnClickListener(this);
		cbTodayDinner.setOnClickListener(this);

		cbTomBreakfast.setOnClickListener(this);
		cbTomLunch.setOnClickListener(this);
		cbTomDinner.setOnClickListener(this);

		cbAfterTomBreakfast.setOnClickListener(this);
		cbAfterTomLunch.setOnClickListener(this);
		cbAfterTomDinner.setOnClickListener(this);
	}

	private void initSharePopWindow() {

		// The popup view is inflated with a null parent because the PopupWindow, not the activity,
		// hosts it.
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.pop_food_details, null);
		ivClose = (ImageView) popupWindow_view.findViewById(R.id.iv_close);

		// The popup is 64 pixels narrower than the screen and two-thirds of its height. For
		// example, a 1080 by 1920 screen gives a 1016 by 1280 popup. The true argument makes it
		// focusable.
		popFoodDetails = new PopupWindow(popupWindow_view, width - 64,
				(int) (height / 1.5), true);
		popFoodDetails.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Changes the alpha of the whole activity window. A value of 1.0f makes it fully opaque again.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void closePopFoodDetails() {
		// Dismisses the popup only if it exists and is currently showing, so calling this more
		// than once is harmless.
		if (popFoodDetails != null && popFoodDetails.isShowing()) {
			popFoodDetails.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Each checkbox case follows the same pattern. When it is checked, the meal layout is
		// animated and shown. When it is unchecked, the layout becomes GONE, so it takes up no
		// space.
		switch (v.getId()) {
		case R.id.food_back_title:
			finish();
			break;
		case R.id.cb_today_breakfast:
			if (cbTodayBreakfast.isChecked()) {
				Anim.on(layoutToday1);
				layoutToday1.setVisibility(View.VISIBLE);
			} else {
				layoutToday1.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_today_lunch:
			if (cbTodayLunch.isChecked()) {
				Anim.on(layoutToday2);
				layoutToday2.setVisibility(View.VISIBLE);
			} else {
				layoutToday2.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_today_dinner:
			if (cbTodayDinner.isChecked()) {
				Anim.on(layoutToday3);
				layoutToday3.setVisibility(View.VISIBLE);
			} else {
				layoutToday3.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_tom_breakfast:
			if (cbTomBreakfast.isChecked()) {
				Anim.on(layoutTom1);
				layoutTom1.setVisibility(View.VISIBLE);
			} else {
				layoutTom1.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_tom_lunch:
			if (cbTomLunch.isChecked()) {
				Anim.on(layoutTom2);
				layoutTom2.setVisibility(View.VISIBLE);
			} else {
				layoutTom2.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_tom_dinner:
			if (cbTomDinner.isChecked()) {
				Anim.on(layoutTom3);
				layoutTom3.setVisibility(View.VISIBLE);
			} else {
				layoutTom3.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_aftertom_breakfast:
			if (cbAfterTomBreakfast.isChecked()) {
				Anim.on(layoutAfterTom1);
				layoutAfterTom1.setVisibility(View.VISIBLE);
			} else {
				layoutAfterTom1.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_aftertom_lunch:
			if (cbAfterTomLunch.isChecked()) {
				Anim.on(layoutAfterTom2);
				layoutAfterTom2.setVisibility(View.VISIBLE);
			} else {
				layoutAfterTom2.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_aftertom_dinner:
			if (cbAfterTomDinner.isChecked()) {
				Anim.on(layoutAfterTom3);
				layoutAfterTom3.setVisibility(View.VISIBLE);
			} else {
				layoutAfterTom3.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_close:
			// Closing the popup also restores the window alpha to 1.0f.
			closePopFoodDetails();
			backgroundAlpha(1.0f);
			break;
		default:
			break;
		}
	}

	/**
	 * Used as the listener for every food image. All four callbacks are empty, so a failed or
	 * cancelled load leaves the ImageView as the loader left it, with no extra handling.
	 */
	class MyImageLoadListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	}
}
