/*
 * Binds FoodsEntity items to the same foods_recommendation_item row used for JSON recommendations,
 * filling the name and four nutrient text views through the Xadapter convert callback; no id,
 * image size or cover picture is set here.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.FoodsEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 食物推荐类型的Adapter
 */
public class FoodsRecommendationAdapter extends Xadapter<FoodsEntity> {

	public FoodsRecommendationAdapter(Context context,
			List<FoodsEntity> listDatas) {
		super(context, listDatas, R.layout.foods_recommendation_item);
	}

	@Override
	public void convert(ViewHolder holder, FoodsEntity f) {
		holder.setText(R.id.tv_food_name, f.getName())
			  .setText(R.id.tv_sweet,f.getSweet())
			  .setText(R.id.tv_fat, f.getFat())
			  .setText(R.id.tv_protein, f.getProtein())
			  .setText(R.id.tv_vitamine, f.getVitamine());
	}

}
