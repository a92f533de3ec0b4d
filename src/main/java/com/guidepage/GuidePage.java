/*
 * The page list and the dot row are filled in the same loop, so dot i always belongs to page i.
 * The adapter adds and removes those same prebuilt views instead of inflating new ones. Selecting
 * a page recolours the dots through setDots, which compares each dot's index with the page
 * position.
 */
package com.guidepage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.main.FirstActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：四页可滑动，下方圆点标出当前页，点击最后一页进入FirstActivity
 */
public class GuidePage extends Activity {
	private List<View> pages = new ArrayList<View>();
	private LinearLayout dotsTipBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		dotsTipBox = (LinearLayout) findViewById(R.id.dotsTipBox);
		int[] layouts = { R.layout.fragment_page1, R.layout.fragment_page2, R.layout.fragment_page3, R.layout.fragment_page4 };
		for (int layout : layouts) {
			pages.add(LayoutInflater.from(this).inflate(layout, null));
			// These sizes are raw pixels, not dp: each dot is 20 by 20 px, with 10 px of margin on
			// every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(10, 10, 10, 10);
			dotsTipBox.addView(new View(this), params);
		}
		// The listener goes on the last inflated view, so it still follows the last entry if pages
		// are added or removed.
		pages.get(pages.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MStartActivity.go(GuidePage.this, FirstActivity.class);
				// finish takes the guide off the back stack, so Back on FirstActivity does not
				// come back here.
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// An identity check is enough because instantiateItem returns the exact view it
				// added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
		});
		// onPageSelected is not called for the starting page, so the first dot is coloured here by
		// hand.
		setDots(0);
	}

	/** 当前页的圆点为黄色，其余为灰色 */
	private void setDots(int position) {
		for (int i = 0; i < dotsTipBox.getChildCount(); i++) {
			dotsTipBox.getChildAt(i).setBackgroundColor(i == position ? Color.YELLOW : Color.GRAY);
		}
	}
}
