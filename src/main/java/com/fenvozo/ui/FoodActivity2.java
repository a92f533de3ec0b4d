/*
 * Shows recommended foods for today, tomorrow and the day after, each split into breakfast, lunch
 * and dinner panels that the user opens or closes with checkboxes. onCreate runs a fixed sequence:
 * initView finds the views, stores the screen size and sets up the image loader; initAnim animates
 * the title bar; initSharePopWindow builds a details popup sized from that screen size; initEvent
 * wires the clicks; getMealrecomRec requests the recommendations; and showEat opens the panel for
 * the current meal. When the reply arrives, setFoodRec splits it by day, its four-argument
 * overload splits each day by meal, and setFoodData builds a scrolling row of image-and-name tiles
 * in each panel. onClick shows or hides each panel from its checkbox.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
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

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the back arrow, the popup's close icon and all nine meal checkboxes are
 * routed to onClick.
 */
public class FoodActivity2 extends Activity implements View.OnClickListener{


    /**
     * Screen size in pixels, filled by initView and read by initSharePopWindow to size the popup;
     * both stay zero until initView runs.
     */
    private int width, height;
    private ImageView leftBack;
    private TextView foodTitle;
    private TextView foodRight;

    /**
     * Today's meal checkboxes and the panels they show or hide; layouts 1, 2 and 3 are breakfast,
     * lunch and dinner, the same order setFoodRec fills them in.
     */
    private CheckBox cbTodayBreakfast, cbTodayLunch, cbTodayDinner;
    private LinearLayout layoutToday1, layoutToday2, layoutToday3;

    /**
     * Tomorrow's checkboxes and panels, paired with each other the same way as today's.
     */
    private CheckBox cbTomBreakfast, cbTomLunch, cbTomDinner;
    private LinearLayout layoutTom1, layoutTom2, layoutTom3;

    /**
     * Checkboxes and panels for the day after tomorrow, again ordered breakfast, lunch, dinner.
     */
    private CheckBox cbAfterTomBreakfast, cbAfterTomLunch, cbAfterTomDinner;
    private LinearLayout layoutAfterTom1, layoutAfterTom2, layoutAfterTom3;

    /**
     * ivClose sits inside the popup layout, so it is only set once initSharePopWindow has inflated
     * that layout.
     */
    private ImageView ivClose;
    private PopupWindow popFoodDetails;

    // 声明ImageLoader对象
    private ImageLoader imageLoader;
    //声明DisplayImageOptions对象,用于显示图片
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_food_info);
        // Order matters here: initView must come before initSharePopWindow, which sizes the popup
        // from width and height, and initSharePopWindow must come before initEvent, which attaches
        // a listener to ivClose.
        initView();
        initAnim();
        initSharePopWindow();
        initEvent();
        // The request completes asynchronously, so showEat runs before any food data arrives;
        // panels are filled later in whatever visibility state they are in by then.
        getMealrecomRec();
        showEat();
    }

    /**
     * 根据时间显示哪个食物备选详情
     */
    private void showEat() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        System.out.println("当前小时：" + hour);
        // These lookups return the same views initView already stored in these fields.
        cbTodayBreakfast = (CheckBox)findViewById(R.id.cb_today_breakfast);
        cbTodayLunch = (CheckBox)findViewById(R.id.cb_today_lunch);
        cbTodayDinner = (CheckBox)findViewById(R.id.cb_today_dinner);
        layoutToday1 = (LinearLayout)findViewById(R.id.layout_today_breakfast);
        layoutToday2 = (LinearLayout)findViewById(R.id.layout_today_lunch);
        layoutToday3 = (LinearLayout)findViewById(R.id.layout_today_dinner);

        // Chooses one panel from the hour of day (0–23): before 9 is breakfast, 9 to 12 is lunch,
        // and 13 onward is dinner. For example, at 10:30 the hour is 10, so lunch is checked and
        // shown. The last branch covers every remaining hour.
        if(hour < 9){
            cbTodayBreakfast.setChecked(true);
            layoutToday1.setVisibility(View.VISIBLE);
        }else if(hour <13){
            cbTodayLunch.setChecked(true);
            layoutToday2.setVisibility(View.VISIBLE);
        }else if(hour <24){
            cbTodayDinner.setChecked(true);
            layoutToday3.setVisibility(View.VISIBLE);
        }
    }

    private void getMealrecomRec() {
        // Reads rbcode from the JSON reply. A value of -2 sends the user to the personal status
        // screen, -1 shows the login prompt, 0 fills the panels, and any other value does nothing.
        // A reply without rbcode throws JSONException, which is only logged.
        HttpUtil.get(Constant.SERVER_MEALRECOM_REC, new XJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int rbcode = response.getInt("rbcode");
                    switch (rbcode) {
                        case -2://还没有做营养评估
                            MToast.show(FoodActivity2.this, "先做营养评估吧！");
                            MStartActivity.go(FoodActivity2.this, PersonalStatusActivity.class);
                            // Finishing right after starting the status screen removes this
                            // activity from the back stack, so Back from that screen does not
                            // return here.
                            FoodActivity2.this.finish();
                            break;
                        case -1://登陆错误
                            new LoginToast(FoodActivity2.this).show();
                            break;
                        case 0:
                            System.out.println("食物推荐：" + response);
                            setFoodRec(response);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setFoodRec(JSONObject response) {
        try {
            // All three day objects are read before any panel is filled, so if any of these keys
            // is missing the exception skips the whole fill and every panel stays empty.
            JSONObject todayrec = response.getJSONObject("todayrec");
            JSONObject tomorrowrec = response.getJSONObject("tomorrowrec");
            JSONObject aftertomorrowrec = response.getJSONObject("thedayaftertomorrowrec");
            setFoodRec(todayrec, layoutToday1, layoutToday2, layoutToday3);
            setFoodRec(tomorrowrec, layoutTom1, layoutTom2, layoutTom3);
            setFoodRec(aftertomorrowrec, layoutAfterTom1, layoutAfterTom2, layoutAfterTom3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the breakfast, lunch and dinner arrays into layout1, layout2 and layout3. All three
     * arrays are fetched first, so a missing one leaves that whole day unfilled. The exception is
     * caught here, so the caller still goes on to the next day.
     */
    private void setFoodRec(JSONObject jsonRec, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3) {
        JSONArray todayBreakfastArray;
        try {
            todayBreakfastArray = jsonRec.getJSONArray("breakfast");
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
     * Builds one HorizontalScrollView holding a horizontal row of tiles, one per array element,
     * and appends it to loaderLayout. Each element needs food_id, food_name, food_des and cover. A
     * missing field throws before the row is attached, so tiles already built for earlier elements
     * are dropped and the panel gets nothing. An empty array still appends an empty scroll view.
     */
    private void setFoodData(JSONArray array, LinearLayout loaderLayout) {
        try {

            // root HorizontalScrollView
            HorizontalScrollView scrollView = new HorizontalScrollView(this);
            // 设置滚动条是否可用
            scrollView.setHorizontalScrollBarEnabled(false);

            // available horizontal一行显示
            LinearLayout layoutRoot = new LinearLayout(this);

            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 控件(LinearLayout-ImageView-TextView)
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Tile images are a fixed 200 by 200 pixels whatever the screen density. With the
            // 16-pixel margins set on rightParams, adjacent images start 232 pixels apart when the
            // name is no wider than the image.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(200, 200);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            rightParams.setMargins(16, 16, 16, 16);

            System.out.println("推荐食物：" + array.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject bFood = array.getJSONObject(i);
                // Only checks that food_id exists as an int; the value is not kept.
                bFood.getInt("food_id");
                String bFoodName = bFood.getString("food_name");
                // bFoodDes must be final because the image's click listener below captures it.
                final String bFoodDes = bFood.getString("food_des");
                final String bFoodCover = bFood.getString("cover");

                //子布局（LinearLayout-ImageView-TextView）
                final LinearLayout layoutRight = new LinearLayout(this);
                ImageView imageView = new ImageView(this);
                TextView tvName = new TextView(this);
                tvName.setText(bFoodName);

                // Loads the cover URL asynchronously, using the caching and rounding options built
                // in initView.
                imageLoader.displayImage(bFoodCover, imageView, options, new MyImageLoadListener());

                layoutRight.setLayoutParams(rightParams);
                layoutRight.setOrientation(LinearLayout.VERTICAL);
                layoutRight.setGravity(Gravity.CENTER);
                imageView.setLayoutParams(imageParams);
                tvName.setLayoutParams(nameParams);
                tvName.setTextSize(18);
                tvName.setTextColor(getResources().getColorStateList(R.color.white));

                layoutRight.addView(imageView);
                layoutRight.addView(tvName);

                layoutRoot.addView(layoutRight);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tile's image shows its description in an IOSToast, or a short
                        // notice when the description is empty.
                        if (TextUtils.isEmpty(bFoodDes)) {
                            MToast.show(FoodActivity2.this, "暂无描述！");
                        } else {
                            new IOSToast(FoodActivity2.this, bFoodDes).show();
                        }
                    }
                });
            }
            // The row and its scroll view are attached only after every element has parsed, which
            // is why an error mid-loop leaves the panel untouched.
            layoutRoot.setLayoutParams(rootParams);
            layoutRoot.setOrientation(LinearLayout.HORIZONTAL);

            scrollView.addView(layoutRoot);
            loaderLayout.addView(scrollView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to every displayImage call; all four callbacks have empty bodies, so loading progress
     * and failures trigger nothing in this activity.
     */
    class MyImageLoadListener implements ImageLoadingListener{

        /** 开始加载图片时会被调用 **/
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        /** 异步加载图片失败时会被调用 **/
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        /** 异步加载图片成功时会被调用 **/
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        /** 异步加载图片被取消时会被调用 **/
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Stores the screen size first because initSharePopWindow depends on it, then looks up the
     * title views and every checkbox and panel for the three days.
     */
    private void initView(){
        /** get width and height of the screen **/
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;

        leftBack = (ImageView) findViewById(R.id.food_back_title);
        foodTitle = (TextView) findViewById(R.id.tv_food_title);
        foodRight = (TextView) findViewById(R.id.food_right);

        cbTodayBreakfast = (CheckBox)findViewById(R.id.cb_today_breakfast);
        cbTodayLunch = (CheckBox)findViewById(R.id.cb_today_lunch);
        cbTodayDinner = (CheckBox)findViewById(R.id.cb_today_dinner);
        layoutToday1 = (LinearLayout)findViewById(R.id.layout_today_breakfast);
        layoutToday2 = (LinearLayout)findViewById(R.id.layout_today_lunch);
        layoutToday3 = (LinearLayout)findViewById(R.id.layout_today_dinner);

        cbTomBreakfast = (CheckBox)findViewById(R.id.cb_tom_breakfast);
        cbTomLunch = (CheckBox)findViewById(R.id.cb_tom_lunch);
        cbTomDinner = (CheckBox)findViewById(R.id.cb_tom_dinner);
        layoutTom1 = (LinearLayout)findViewById(R.id.layout_tom_breakfast);
        layoutTom2 = (LinearLayout)findViewById(R.id.layout_tom_lunch);
        layoutTom3 = (LinearLayout)findViewById(R.id.layout_tom_dinner);

        cbAfterTomBreakfast = (CheckBox)findViewById(R.id.cb_aftertom_breakfast);
        cbAfterTomLunch = (CheckBox)findViewById(R.id.cb_aftertom_lunch);
        cbAfterTomDinner = (CheckBox)findViewById(R.id.cb_aftertom_dinner);
        layoutAfterTom1 = (LinearLayout)findViewById(R.id.layout_aftertom_breakfast);
        layoutAfterTom2 = (LinearLayout)findViewById(R.id.layout_aftertom_lunch);
        layoutAfterTom3 = (LinearLayout)findViewById(R.id.layout_aftertom_dinner);

        // Initialises the shared ImageLoader with its default configuration. Images are cached in
        // memory and on disk, EXIF orientation is honoured, and RoundedBitmapDisplayer gets a
        // radius of 1000, far beyond half of a 200-pixel tile.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }

    /**
     * Plays entrance animations on the three title-bar views, so initView must already have found
     * them.
     */
    private void initAnim(){
        Anim.inFromLeft(leftBack);
        Anim.popText(foodTitle);
        Anim.inFromRight(foodRight);
    }

    private void initEvent(){
        leftBack.setOnClickListener(this);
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
        // 获取自定义布局文件pop_food_details.xml的视图
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_food_details, null);
        ivClose = (ImageView) popupWindow_view.findViewById(R.id.iv_close);
        // 创建PopupWindow实例,宽为屏幕宽度减64,高为屏幕高度的2/3
        popFoodDetails = new PopupWindow(popupWindow_view, width - 64, (int) (height/1.5), true);
        // 设置动画效果
        popFoodDetails.setAnimationStyle(R.style.PopupAnimation);
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha){
        // Fades the whole activity window: 1f is fully opaque and smaller values make it more
        // transparent. The change takes effect when the attributes are written back.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Does nothing if the popup was never created or is not showing.
     */
    private void closePopFoodDetails() {
        // 关闭popupWindow
        if (popFoodDetails != null && popFoodDetails.isShowing()) {
            popFoodDetails.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.food_back_title:
                finish();
                break;

            case R.id.cb_today_breakfast:
                // Clicks arrive after a CheckBox has already toggled itself, so isChecked() is the
                // new state. Checked plays Anim.on and then shows the panel; unchecked hides it
                // with GONE, so it takes no space. The other eight cases follow the same pattern.
                if(cbTodayBreakfast.isChecked()){
                    Anim.on(layoutToday1);
                    layoutToday1.setVisibility(View.VISIBLE);
                }else {
                    layoutToday1.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_today_lunch:
                if(cbTodayLunch.isChecked()){
                    Anim.on(layoutToday2);
                    layoutToday2.setVisibility(View.VISIBLE);
                }else {
                    layoutToday2.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_today_dinner:
                if(cbTodayDinner.isChecked()){
                    Anim.on(layoutToday3);
                    layoutToday3.setVisibility(View.VISIBLE);
                }else {
                    layoutToday3.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_tom_breakfast:
                if(cbTomBreakfast.isChecked()){
                    Anim.on(layoutTom1);
                    layoutTom1.setVisibility(View.VISIBLE);
                }else {
                    layoutTom1.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_tom_lunch:
                if(cbTomLunch.isChecked()){
                    Anim.on(layoutTom2);
                    layoutTom2.setVisibility(View.VISIBLE);
                }else {
                    layoutTom2.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_tom_dinner:
                if(cbTomDinner.isChecked()){
                    Anim.on(layoutTom3);
                    layoutTom3.setVisibility(View.VISIBLE);
                }else {
                    layoutTom3.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_aftertom_breakfast:
                if(cbAfterTomBreakfast.isChecked()){
                    Anim.on(layoutAfterTom1);
                    layoutAfterTom1.setVisibility(View.VISIBLE);
                }else {
                    layoutAfterTom1.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_aftertom_lunch:
                if(cbAfterTomLunch.isChecked()){
                    Anim.on(layoutAfterTom2);
                    layoutAfterTom2.setVisibility(View.VISIBLE);
                }else {
                    layoutAfterTom2.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_aftertom_dinner:
                if(cbAfterTomDinner.isChecked()){
                    Anim.on(layoutAfterTom3);
                    layoutAfterTom3.setVisibility(View.VISIBLE);
                }else {
                    layoutAfterTom3.setVisibility(View.GONE);
                }
                break;

            // The close icon dismisses the details popup and brings the window back to full
            // opacity.
            case R.id.iv_close:
                closePopFoodDetails();
                backgroundAlpha(1f);
                break;
        }
    }
}
