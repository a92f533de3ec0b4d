/*
 * Shows saved collection entries as rows of my_collection_item: the Xadapter base supplies a
 * ViewHolder per row and convert writes the entry's time and content into it. getItem is
 * overridden to record the requested position before returning the base class's item.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.MyCollectionEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 我的收藏（关于block） Adapter
 */
public class MyCollectionAdapter extends Xadapter<MyCollectionEntity> {
	private int lastPosition;
	public MyCollectionAdapter(Context context,
			List<MyCollectionEntity> listDatas) {
		super(context, listDatas, R.layout.my_collection_item);
	}

	@Override
	public void convert(ViewHolder holder, MyCollectionEntity m) {
		holder.setText(R.id.tv_time, m.getTime())
			  .setText(R.id.tv_content, m.getContent());
	}

	@Override
	public MyCollectionEntity getItem(int position) {
		// lastPosition holds the most recently requested position and is overwritten on every getItem
		// call.
		lastPosition = position;
		return super.getItem(position);
	}
	
}
