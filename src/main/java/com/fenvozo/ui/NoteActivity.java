/*
 * Shows a post thread built from 30 local sample entries and lets the user add a reply under a
 * chosen floor. Tapping a row stores that row's view and gives its reply button a listener that
 * reveals the reply bar. The send button hides the bar, adds the typed text as a new TextView to
 * the stored row and clears the input.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.adapter.NoteAdapter;
import com.fenvozo.entity.NoteEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 帖子 **/
public class NoteActivity extends Activity {
	private ListView lvNote;
	private List<NoteEntity> ents;
	private LinearLayout layoutReplay;
	private EditText etReplay;
	private Button btnReplay;
	/**
	 * Row view from the most recent item tap; the send button appends replies to it.
	 */
	private LinearLayout listItemView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);

		initView();
		initEvent();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("帖子");

		lvNote = (ListView) findViewById(R.id.lv_note);
		layoutReplay = (LinearLayout) findViewById(R.id.layout_replay);
		btnReplay = (Button) findViewById(R.id.btn_replay);
		etReplay = (EditText) findViewById(R.id.et_replay);

		ents = new ArrayList<NoteEntity>();
		DateFormat dFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);
		// Index 0 is labeled as the original poster and later entries as 1楼, 2楼 and so on; every
		// entry uses the current time.
		for (int i = 0; i < 30; i++) {
			NoteEntity m = new NoteEntity();
			m.setName("益生有你");
			m.setDate(dFormat.format(new Date()));
			if (i == 0) {
				m.setFloorNum("楼主");
			} else {
				m.setFloorNum(i + "楼");
			}
			m.setContent("合理的膳食对于健康很重要，早餐的营养更是不可或缺！");
			ents.add(m);
		}

		NoteAdapter adapter = new NoteAdapter(NoteActivity.this, ents);
		lvNote.setAdapter(adapter);
	}

	private void initEvent() {
		lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires the adapter's row root to be a LinearLayout.
				listItemView = (LinearLayout) view;// 获取整个ItemView.

				TextView btnReplayItem = (TextView) view
						.findViewById(R.id.btn_reply_item);
				// The reply button gets its listener only after its row has been tapped, so the
				// reply bar opens on a button tap after that.
				btnReplayItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutReplay.setVisibility(View.VISIBLE);
					}
				});
			}

		});

		btnReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutReplay.setVisibility(View.GONE);
				String replayStr = etReplay.getText().toString();
				TextView text = new TextView(NoteActivity.this);
				text.setText(replayStr);
				// The reply goes into the row view itself, not into ents, so the adapter's data
				// does not include it.
				listItemView.addView(text);
				etReplay.setText("");
			}
		});
	}

	public void back(View view) {
		finish();
	}

}
