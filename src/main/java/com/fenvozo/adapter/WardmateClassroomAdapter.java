/*
 * Fills each row of the caller-supplied layout with the entity's time, title and content text;
 * that layout must contain views with the tv_time, tv_title and tv_content ids.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.WardmateClassroomEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

public class WardmateClassroomAdapter extends Xadapter<WardmateClassroomEntity> {

	public WardmateClassroomAdapter(Context contexts,
			List<WardmateClassroomEntity> listDatas, int layoutId) {
		super(contexts, listDatas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, WardmateClassroomEntity w) {
		holder.setText(R.id.tv_time, w.getTime())
				.setText(R.id.tv_title, w.getTitle())
				.setText(R.id.tv_content, w.getContent());
	}

}
