/*
 * Binds NoteEntity items to list_note_item rows, copying name, date, floor number and content into
 * the matching text views through the Xadapter base.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.NoteEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 笔记
 */
public class NoteAdapter extends Xadapter<NoteEntity> {

	public NoteAdapter(Context context, List<NoteEntity> listDatas) {
		super(context, listDatas, R.layout.list_note_item);
	}

	@Override
	public void convert(ViewHolder holder, NoteEntity t) {
		holder.setText(R.id.tv_name, t.getName())
			  .setText(R.id.tv_date, t.getDate())
			  .setText(R.id.tv_floor_num, t.getFloorNum())
			  .setText(R.id.tv_content, t.getContent());
	}

}
