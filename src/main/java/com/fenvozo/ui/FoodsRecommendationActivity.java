/*
 * Shows a grid of food entries, with two nutrient-sort checkboxes, a search button and a filter
 * checkbox that drops a popup below the bar. onCreate must call initView before initPop, because
 * the popup is sized from the window dimensions initView reads. The grid is filled from twenty
 * locally built FoodsEntity objects, and the sort checkboxes only show toasts naming the chosen
 * order. Checking the filter box shows the popup and unchecking closes it, while dismissing the
 * popup in any way unchecks the box.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.adapter.FoodsRecommendationAdapter;
import com.fenvozo.entity.FoodsEntity;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物推荐
 */
public class FoodsRecommendationActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox cbProteinOrder;
    private CheckBox cbFatOrder;
    private CheckBox cbFoodsSelect;

    /**
     * Created once in initPop and reused; its dismiss listener keeps cbFoodsSelect in step with
     * it.
     */
    private PopupWindow popFoodsSelect;

    private View viewFoods;
    private GridView gvFoods;

    private List<FoodsEntity> ents;

    /**
     * Window size in pixels read in initView; both are zero until then, which would make the popup
     * 0×0.
     */
    private int mWindowWith;
    private int mWindowHeight;

    private TextView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foods_recommendation);
        initView();
        initPop();
        initEvent();
    }

    /**
     * Sizes the popup to a third of each window dimension, for example 360×640 on a 1080×1920
     * window.
     */
    private void initPop() {
        // 获取自定义布局文件pop_foods_select.xml的视图
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_foods_select, null);
        // 创建PopupWindow实例,宽和高分别为屏幕的1/3
        popFoodsSelect = new PopupWindow(popupWindow_view, mWindowWith / 3, mWindowHeight / 3, true);
        // 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.food_select_bg);
        // 将BitMap 转换成 Drawable
        Drawable drawable = new BitmapDrawable(bitmap);
        // 设置背景
        popFoodsSelect.setBackgroundDrawable(drawable);
        popFoodsSelect.setOutsideTouchable(true);// 点击外部空白处弹框消失
        // 设置动画效果
        popFoodsSelect.setAnimationStyle(R.style.PopupAnimation);
        // Whether the popup closes from an outside tap or from closePop, dismissal clears
        // isOpenPop and unchecks the filter box, which fires onCheckedChanged with false.
        popFoodsSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                System.out.println("关闭");
                isOpenPop = false;
                cbFoodsSelect.setChecked(false);
            }
        });
    }

    /**
     * Does nothing when the popup is missing or already hidden, so it can be called in any state.
     */
    private void closePop() {
        // 关闭popupWindow
        if (popFoodsSelect != null && popFoodsSelect.isShowing()) {
            System.out.println("关闭");
            popFoodsSelect.dismiss();
        }
    }

    private void initView() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        mWindowWith = display.getWidth();
        mWindowHeight = display.getHeight();

        ((TextView) findViewById(R.id.tv_title)).setText("饮食推荐");
        searchView = (TextView) findViewById(R.id.tv_common_right);
        searchView.setBackgroundResource(R.drawable.search_white_icon);
        cbProteinOrder = (CheckBox) findViewById(R.id.cb_protein_order);
        cbFatOrder = (CheckBox) findViewById(R.id.cb_fat_order);
        cbFoodsSelect = (CheckBox) findViewById(R.id.cb_foods_select);
        viewFoods = findViewById(R.id.view_foods);

        gvFoods = (GridView) findViewById(R.id.gv_foods);
        // Twenty sample entries named with the indices 0 to 19 and identical fixed nutrient
        // percentages; the adapter receives this list as is.
        ents = new ArrayList<FoodsEntity>();
        for (int i = 0; i < 20; i++) {
            FoodsEntity f = new FoodsEntity();
            f.setName("小玉米"+i+"号");
            f.setSweet(" 56%");
            f.setFat("  24%");
            f.setProtein("  16%");
            f.setVitamine("  4%");
            ents.add(f);
        }
        FoodsRecommendationAdapter adapter = new FoodsRecommendationAdapter(this, ents);
        gvFoods.setAdapter(adapter);
    }

    private void initEvent() {
        searchView.setOnClickListener(this);
        cbProteinOrder.setOnCheckedChangeListener(this);
        cbFatOrder.setOnCheckedChangeListener(this);
        cbFoodsSelect.setOnCheckedChangeListener(this);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Both flags start false; onClick toggles isOpenFoods and the dismiss listener resets
     * isOpenPop.
     */
    boolean isOpenFoods;
    boolean isOpenPop;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_right:
                // Opens the search screen without finishing this one.
                MStartActivity.go(this, FoodsSearchActivity.class);
                break;
            case R.id.cb_foods_select:
                System.out.println("----" + isOpenFoods);
                // Alternates: one call shows the popup under the checkbox and the next call closes
                // it.
                if (!isOpenFoods) {
                    popFoodsSelect.showAsDropDown(cbFoodsSelect);
                    isOpenFoods = true;
                } else {
                    closePop();
                    isOpenFoods = false;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_protein_order:
                // Sorting is only announced by toast, with checked meaning descending and
                // unchecked ascending; ents is not reordered here.
                if (isChecked) {
                    MToast.show(this, "按蛋白质排序[降序]");
                } else {
                    MToast.show(this, "按蛋白质排序[升序]");
                }
                break;
            case R.id.cb_fat_order:
                if (isChecked) {
                    MToast.show(this, "按脂肪排序[降序]");
                } else {
                    MToast.show(this, "按脂肪排序[升序]");
                }
                break;
            case R.id.cb_foods_select:
                // Checked shows the popup under viewFoods. Unchecking calls closePop, and that
                // includes the uncheck done by the dismiss listener, so an outside tap also shows
                // the closing toast.
                if (isChecked) {
                    MToast.show(this, "弹出蔬菜选择");
                    //弹出蔬菜选择界面
                    popFoodsSelect.showAsDropDown(viewFoods);
                } else {
                    MToast.show(this, "关闭蔬菜选择");
                    //关闭蔬菜选择界面
                    closePop();
                }
                break;
        }
    }
}
