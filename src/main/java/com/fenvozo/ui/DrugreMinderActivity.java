/*
 * Lists drug reminders fetched from the server. It opens EditorRemindActivity empty from the add
 * button, or filled from a tapped row. onResume requests the list every time. With rbcode 0, each
 * JSON item goes into a new DrugreMinderAdapter; rbcode -1 shows LoginToast, and any other code
 * leaves the list unchanged. onItemClick reads the row's JSONObject back from the adapter and
 * flattens its arrays into comma-separated extras.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.adapter.DrugreMinderAdapter;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.LoginToast;
import com.main.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药提醒列表：右上角添加，点击一条进入编辑（EditorRemindActivity，其中可保存或删除）
 */
public class DrugreMinderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_remind);
		((TextView) findViewById(R.id.tv_title)).setText("用药提醒");
		TextView tvAdd = (TextView) findViewById(R.id.tv_common_right);
		tvAdd.setBackgroundResource(R.drawable.add_white_icon);
		tvAdd.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_drug_time);
		listView.setOnItemClickListener(this);
	}

	/** 每次回到本页都重新获取列表，编辑页保存或删除后即可看到 */
	@Override
	protected void onResume() {
		super.onResume();
		HttpUtil.get(Constant.SERVER_DRUGREMINDER_LIST, new XJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						new LoginToast(DrugreMinderActivity.this).show();
						break;
					case 0:
						JSONArray list = response.getJSONArray("list");
						List<JSONObject> ents = new ArrayList<JSONObject>();
						// Items are copied one by one into a List. A JSONException part way
						// through skips setAdapter, so the previous adapter stays.
						for (int i = 0; i < list.length(); i++) {
							ents.add(list.getJSONObject(i));
						}
						listView.setAdapter(new DrugreMinderAdapter(DrugreMinderActivity.this, ents));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter's items being the JSONObjects passed to
		// DrugreMinderAdapter.
		JSONObject json = (JSONObject) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, EditorRemindActivity.class);
		try {
			intent.putExtra("drugreminder_id", json.getString("drugreminder_id"));
			intent.putExtra("times", join(json.getJSONArray("times")));
			intent.putExtra("drugs", join(json.getJSONArray("drugs")));
			intent.putExtra("startdate", json.getString("startdate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The editor still starts after a JSONException, but carries only the extras added before
		// the failure.
		startActivity(intent);
	}

	/** ["08:00","20:00"] → "08:00,20:00" */
	private String join(JSONArray array) throws JSONException {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < array.length(); i++) {
			// The separator goes before every element except the first. An empty array gives an
			// empty string, and a single element comes back unchanged.
			buffer.append(i == 0 ? "" : ",").append(array.getString(i));
		}
		return buffer.toString();
	}

	@Override
	public void onClick(View v) {
		MStartActivity.go(this, EditorRemindActivity.class);
	}

	public void back(View view) {
		finish();
	}
}
