// Stand-in for the sorted-list widget library: a small working replacement with only the members this app calls.
// Rows are built in code: the letter header (shown on the first row of each letter) above the name.
package com.sort.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private final Context context;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first position whose sort letter begins with section (a char), or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (10 * density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView header = new TextView(context);
			header.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
			header.setTextColor(Color.DKGRAY);
			header.setPadding(pad, pad / 4, pad, pad / 4);
			TextView title = new TextView(context);
			title.setTextColor(Color.BLACK);
			title.setTextSize(16);
			title.setPadding(pad, pad, pad, pad);
			row.addView(header);
			row.addView(title);
		}
		SortModel model = list.get(position);
		TextView header = (TextView) row.getChildAt(0);
		header.setText(model.getSortLetter());
		header.setVisibility(position == getPositionForSection(model.getSortLetter().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(model.getName());
		return row;
	}
}
