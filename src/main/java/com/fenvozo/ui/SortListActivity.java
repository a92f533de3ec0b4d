/*
 * Base activity for picking one name from a string-array resource, shown sorted by pinyin with a
 * letter side bar and a filter box. onCreate turns each array entry into a SortModel keyed by its
 * first pinyin letter, sorts SourceDateList once and hands it to SortAdapter. Filtering always
 * starts from that full list, while the adapter may hold a filtered subset. Subclasses pass the
 * layout, list id, array and title to the constructor, and may override onPick.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.ClearEditText;
import com.sort.view.CharacterParser;
import com.sort.view.PinyinComparator;
import com.sort.view.SideBar;
import com.sort.view.SortAdapter;
import com.sort.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按拼音排序、可筛选、带字母索引的选择列表（同WeatherActivity的城市选择）。子类给出布局、列表id、
 * 字符串数组和标题；选中一项默认带着名称（extra "name"）返回并关闭。
 */
public abstract class SortListActivity extends Activity {
	private int layoutId, listId, arrayId;
	private String title;
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Full sorted list. filterData always builds from it, so clearing the filter brings back every
	 * entry.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private SortAdapter adapter;
	private ListView sortListView;

	protected SortListActivity(int layoutId, int listId, int arrayId, String title) {
		this.layoutId = layoutId;
		this.listId = listId;
		this.arrayId = arrayId;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		sortListView = (ListView) findViewById(listId);
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));// 中间展示的所选字母

		for (String name : getResources().getStringArray(arrayId)) {
			SortModel sortModel = new SortModel();
			sortModel.setName(name);
			// 拼音首字母，非A-Z的归入#
			String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
			// For example, pinyin starting with b gets the letter B, while pinyin starting with a
			// digit or other symbol gets #.
			sortModel.setSortLetter(sortString.matches("[A-Z]") ? sortString : "#");
			SourceDateList.add(sortModel);
		}
		Collections.sort(SourceDateList, new PinyinComparator());
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection receives the letter as a char. A result of -1 is treated
				// as no matching row, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions refer to the adapter's current list, which may be filtered, so the
				// item is read from the adapter rather than from SourceDateList.
				onPick(adapter.getItem(position).getName());
			}
		});
		((ClearEditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Upper-casing the query matches the upper-cased name and pinyin compared in
				// filterData.
				filterData(s.toString().toUpperCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 名称含筛选字或拼音以其开头的项，保持排序；空串时为全部
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		for (SortModel sortModel : SourceDateList) {
			String name = sortModel.getName();
			// The name test finds the filter anywhere in the name, while the pinyin test matches
			// only at the start. Either test is enough, and kept entries stay in sorted order.
			if (name.toUpperCase().indexOf(filterStr) != -1
					|| characterParser.getSelling(name).toUpperCase().startsWith(filterStr)) {
				filterDateList.add(sortModel);
			}
		}
		adapter.updateListView(filterDateList);
	}

	/** 选中一项：带着名称返回（EditorRemindActivity读取药名），关闭本页 */
	protected void onPick(String name) {
		setResult(RESULT_OK, new Intent().putExtra("name", name));
		finish();
	}

	public void back(View view) {
		finish();
	}
}
