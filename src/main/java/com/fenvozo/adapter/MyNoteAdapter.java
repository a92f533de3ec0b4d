/*
 * Lists the user's own notes in list_my_note_item rows, writing title, name, date and comment
 * count for each MyNoteEntity.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.MyNoteEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 我的笔记Adapter(查看自己曾经发表了那些评论)
 */
public class MyNoteAdapter extends Xadapter<MyNoteEntity> {
	
	public MyNoteAdapter(Context context, List<MyNoteEntity> listDatas) {
		super(context, listDatas, R.layout.list_my_note_item);
	}

	@Override
	public void convert(ViewHolder holder, MyNoteEntity t) {
		// The comment count is turned into text by string concatenation before setText, e.g. 12
		// shows as "12".
		holder.setText(R.id.tv_title, t.getTitle())
			  .setText(R.id.tv_name, t.getName())
			  .setText(R.id.tv_date, t.getDate())
			  .setText(R.id.tv_comment_num, "" + t.getCommentNum());
	}

}
