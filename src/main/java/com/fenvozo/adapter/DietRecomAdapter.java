/*
 * Binds recommended-food JSON objects to rows of the foods_recommendation_item layout through the
 * Xadapter base, which hands convert one item at a time with its ViewHolder. Each row first sizes
 * its food image from the screen width, then copies the id, name, four nutrient fields and the
 * cover picture from fixed JSON keys.
 */
package com.fenvozo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenvozo.greenwinter.breath.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 食物推荐类型的Adapter（已实现由具体json解析）
 */
public class DietRecomAdapter extends Xadapter<JSONObject> {

	public DietRecomAdapter(Context context, List<JSONObject> listDatas) {
		super(context, listDatas, R.layout.foods_recommendation_item);
	}

	@Override
	public void convert(ViewHolder holder, JSONObject j) {
		// The context is cast to Activity to reach its WindowManager, so this adapter must be
		// built with an Activity context.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		
		int mWindowWith = display.getWidth();
		// The image is half the screen wide and three quarters of that high: a 1080-pixel-wide
		// display gives 540 by 405.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				mWindowWith/2,
				(mWindowWith/2)*3/4);
		ImageView ivFoodImg = (ImageView) holder.getView(R.id.iv_food_img);
		ivFoodImg.setLayoutParams(lp);
		// getString throws on the first missing key, so fields later in the chain are not set in
		// this call; the exception is only printed.
		try {
			holder.setText(R.id.tv_id, j.getString("food_id"))
				  .setText(R.id.tv_food_name, j.getString("food_name"))
				  .setText(R.id.tv_sweet, j.getString("comp_carbohydrate"))
				  .setText(R.id.tv_fat, j.getString("comp_fat"))
				  .setText(R.id.tv_protein, j.getString("comp_protein"))
				  .setText(R.id.tv_vitamine, j.getString("comp_vitaminD"))
				  .setPic(R.id.iv_food_img, j.getString("cover"));
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
