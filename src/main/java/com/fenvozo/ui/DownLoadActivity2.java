/*
 * Lets the user start and stop a download of one fixed video through DownloadService and shows its
 * progress. Start and stop send intents carrying the same FileInfo to the service. A receiver
 * registered in initEvent handles ACTION_START by setting the bar's maximum and ACTION_UPDATE by
 * setting the progress and its text. Leaving the screen unregisters the receiver and sends a stop.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.fenvozo.entity.FileInfo;
import com.fenvozo.util.DownloadService;

/**
 * 文件下载
 * 
 */
public class DownLoadActivity2 extends Activity implements View.OnClickListener {
	private TextView tvFileName;
	private TextView tvProgress;
	private ProgressBar progress;
	private Button btnStart;
	private Button btnStop;
	private String videoUrl = "http://www.app-server.example/data/mp4/breath.mp4";
	private FileInfo fileInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download2);
		initView();
		initEvent();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("文件下载");
		
		tvFileName = (TextView) findViewById(R.id.tv_file_name);

		tvProgress = (TextView) findViewById(R.id.tv_progress);

		progress = (ProgressBar) findViewById(R.id.progress);

		btnStart = (Button) findViewById(R.id.btn_start);

		btnStop = (Button) findViewById(R.id.btn_stop);
		// Stop cannot be clicked until start is pressed; after that the two buttons swap
		// clickability on each press.
		btnStop.setClickable(false);

		// One FileInfo is built here and reused for every start and stop intent; its name is the
		// URL text after the last slash.
		fileInfo = new FileInfo(0, videoUrl, getUrlFileName(videoUrl), 0, 0);
	}

	private void initEvent() {
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		/**定义IntentFilter对象**/
		IntentFilter filter = new IntentFilter();
		// Only these two plain action strings are handled, and the receiver stays registered until
		// onDestroy.
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_START");
		/**动态注册广播**/
		registerReceiver(mBroadcastReceiver, filter);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**开始下载了，设置进度条最大值**/
			if ("ACTION_START".equals(intent.getAction())) {
				// Missing extras default to 0, so the bar's maximum stays 0 until a length
				// arrives.
				int length = intent.getIntExtra("length", 0);
				progress.setMax(length);
				System.out.println(length);
			}
			/**更新界面进度**/
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				int finished = intent.getIntExtra("finished", 0);
				String finishedStr = intent.getStringExtra("finishedStr");

				progress.setProgress(finished);

				tvProgress.setText(finishedStr);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**退出界面时，取消广播的注册**/
		unregisterReceiver(mBroadcastReceiver);

		/**停止下载**/
		Intent stopIntent = new Intent(this, DownloadService.class);
		// A stop intent is sent on destroy even if no download was ever started.
		stopIntent.setAction("ACTION_STOP");
		stopIntent.putExtra("fileInfo", fileInfo);
		startService(stopIntent);
	}
	
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			/**开始下载之后，开始按钮不可点击，结束按钮可点击**/
			btnStart.setClickable(false);
			btnStop.setClickable(true);

			Intent startIntent = new Intent(this, DownloadService.class);
			startIntent.setAction("ACTION_START");
			startIntent.putExtra("fileInfo", fileInfo);
			startService(startIntent);
			break;
		case R.id.btn_stop:
			btnStart.setClickable(true);
			btnStop.setClickable(false);

			Intent stopIntent = new Intent(this, DownloadService.class);
			stopIntent.setAction("ACTION_STOP");
			stopIntent.putExtra("fileInfo", fileInfo);
			startService(stopIntent);
			break;
		default:
			break;
		}
	}

	/** 获取url中文件名 **/
	private String getUrlFileName(String url) {

		// Returns the text after the last slash, so "a/b/file.mp4" gives "file.mp4"; with no
		// slash, lastIndexOf returns -1 and the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

}
