// Stand-in for the list-adapter helper library: a small working replacement with only the members this app calls.
// A BaseAdapter over a list: each row is inflated once from layoutId and bound by convert.
package org.x.adapter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class Xadapter<T> extends BaseAdapter {
	protected Context context;
	private final List<T> datas;
	private final int layoutId;

	public Xadapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Reuses convertView's holder, sets the position, binds the item and returns the row's root. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = convertView == null
				? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
				: (ViewHolder) convertView.getTag();
		holder.position = position;
		convert(holder, getItem(position));
		return holder.root;
	}

	public abstract void convert(ViewHolder holder, T item);
}
