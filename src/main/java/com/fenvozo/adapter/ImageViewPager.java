/*
 * ViewPager that keeps a map from page position to an object given through setObjectForPosition. A
 * later call for the same position replaces the earlier object.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片预览的ViewPager，记录每个位置的页面
 */
public class ImageViewPager extends ViewPager {
	private Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}
