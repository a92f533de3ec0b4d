/*
 * Lists drug names in a popup, one pop_drugname_item row each, and keeps each row's delete button
 * in a list so hideAllBtn can hide them together. convert writes the name, then removes and
 * re-adds the row's button so a rebound row is listed once.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import fenvozo.greenwinter.breath.R;

import java.util.ArrayList;
import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 药名弹窗列表的Adapter
 */
public class PopDrugnameAdapter extends Xadapter<String> {
	/** 保存Button的List */
	private List<Button> btns = new ArrayList<Button>();
	
	public PopDrugnameAdapter(Context context, List<String> listDatas) {
		super(context, listDatas, R.layout.pop_drugname_item);
	}

	@Override
	public void convert(ViewHolder holder, String s) {
		holder.setText(R.id.tv_pop_drugname_text, s);
		// Each button of this adapter is kept once; hideAllBtn hides all of them.
		btns.remove(holder.getView(R.id.btn_pop_drugname_del));
		btns.add((Button) holder.getView(R.id.btn_pop_drugname_del));
	}
	
	/** 设置所有Button都不可见 */
	public void hideAllBtn() {
		for(int i = 0; i < btns.size(); i++) {
			btns.get(i).setVisibility(View.GONE);
		}
	}
}
