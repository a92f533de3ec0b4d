/*
 * Plays a breathing-exercise video on a SurfaceView through a MediaPlayer, reports the start and
 * end of each exercise to the server, and shows popups for audio settings, finishing and sharing.
 * onCreate builds the views first, then the popups, then registers listeners, then fetches the
 * saved record; listener registration needs the views that the popup builders look up. The first
 * play tap creates the player from the local file or the online URL and prepares it
 * asynchronously. On prepare, a background thread copies the playback position into the seek bar
 * every 500 ms while isPlaying stays true. Completion reports the end, dims the window and shows
 * the finish popup, from which the screen can be captured and shared.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.fenvozo.util.Player;
import com.custom.view.LoginToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view registered in initEvent and dispatches on the view
 * id.
 */
public class StartSportActivity2 extends Activity implements OnClickListener {
	protected static final String TAG = "StartSportActivity";
	/** 是否正在播放 */
	private volatile boolean isPlaying = false;
	/**
	 * Playback position in ms saved by surfaceDestroyed; 0 means there is nothing to resume when
	 * the surface is created again.
	 */
	private int currentPosition = 0;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private SurfaceView surface;
	private SeekBar skbProgress;
	private ToggleButton audioSwitch;
	private AudioManager audioManager;
	private PopupWindow popupWindow;
	private LayoutParams lp;
	private ImageView ivAudioPlay;
	private ImageView ivAudioPause;
	private ImageView ivRewind;
	private ImageView ivSpeed;
	boolean isPause;
	/**
	 * Stays 0 until the first play tap has created the MediaPlayer. Rewind, speed and resume act
	 * only when it is above 0, and back resets it to 0.
	 */
	private int isFirst = 0;
	private ImageView closeAudioSwitch;
	private SurfaceView surfaceView;
	private Player player;
	private TextView tvRecord;
	private PopupWindow finishSportPop;
	private TextView tvFinishOk;
	private TextView tvDown;
	/**
	 * Screen size in pixels read in initView, which must run before the popup builders size their
	 * windows from it.
	 */
	private int mWindowWith;
	private int mWindowHeight;
	private PopupWindow sharePop;
	private TextView tvShare;
	private ImageView ivCloseShare;

	// 播放地址
	private String videoUrl = "http://www.app-server.example/data/mp4/breath.mp4";
	/**
	 * Streamed when no local file is found, and also the URL that ClickEvent passes to Player.
	 */
	private String videoMinUrl = "http://www.app-server.example/data/mp4/minbreath.mp4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_sport);
		initView();
		initAudioPopWindow();
		initFinishPopWindow();
		initSharePopWindow();
		initEvent();
		getRecord();
	}

	/**
	 * GETs the stored record. rbcode -1 shows the login prompt, 0 fills tvRecord, and -2 shows a
	 * toast; any other code is ignored.
	 */
	private void getRecord() {
		HttpUtil.get(Constant.SERVER_EXERCISERECORD_GETRECORD, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						new LoginToast(StartSportActivity2.this).show();
						break;
					case 0:
						MToast.show(StartSportActivity2.this, "已获取做操记录");
						JSONObject info = response.getJSONObject("info");
						setRecord(info);
						break;
					case -2:
						MToast.show(StartSportActivity2.this, "做操记录不存在");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Builds the summary from three string fields, e.g. stat_day "3", stat_time "2" and
	 * stat_number "10" give 已做操：3天2小时10次. A missing key throws JSONException and leaves the text
	 * unchanged.
	 */
	private void setRecord(JSONObject info) {
		try {
			String statDay = info.getString("stat_day");
			String statTime = info.getString("stat_time");
			String statNumber = info.getString("stat_number");
			tvRecord.setText("已做操：" + statDay + "天" + statTime + "小时" + statNumber + "次");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		mWindowWith = display.getWidth();
		mWindowHeight = display.getHeight();
		audioSwitch = (ToggleButton) findViewById(R.id.tb_audio_switch);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ivAudioPlay = (ImageView) findViewById(R.id.iv_audio_play);
		ivAudioPause = (ImageView) findViewById(R.id.iv_audio_pause);
		ivRewind = (ImageView) findViewById(R.id.iv_rewind);
		ivSpeed = (ImageView) findViewById(R.id.iv_speed);
		// Looks up the same R.id.seekBar and R.id.surface views that are fetched again below into
		// skbProgress and surfaceView, so seekBar and skbProgress are one widget.
		initPlayer();
		tvRecord = (TextView) findViewById(R.id.tv_day_record);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		skbProgress = (SeekBar) findViewById(R.id.seekBar);

		// This Player wraps the same surface and seek bar and is driven only from ClickEvent.
		player = new Player(surfaceView, skbProgress);
		tvDown = (TextView) findViewById(R.id.tv_down);

	}

	private void initEvent() {
		tvDown.setOnClickListener(this);
		audioSwitch.setOnClickListener(this);
		closeAudioSwitch.setOnClickListener(this);
		ivAudioPlay.setOnClickListener(this);
		ivAudioPause.setOnClickListener(this);
		ivRewind.setOnClickListener(this);
		ivSpeed.setOnClickListener(this);
		tvFinishOk.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		ivCloseShare.setOnClickListener(this);
		// Long press opens the audio settings popup 50 px below the top. Returning true consumes
		// the press, so the toggle's short-click mute handling does not also run.
		audioSwitch.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				popupWindow.showAtLocation(audioSwitch, Gravity.TOP, 0, 50);
				return true;
			}
		});
	}

	private void initPlayer() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		surface = (SurfaceView) findViewById(R.id.surface);
		// Lets playback stop when the surface goes away and resume at the saved position when it
		// returns.
		surface.getHolder().addCallback(callback);
		seekBar.setOnSeekBarChangeListener(change);
	}

	private void initAudioPopWindow() {
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_set_audio, null);
		// Full width, and height divided by 1.3 and truncated, e.g. 1920 / 1.3 = 1476. The popup
		// is focusable, so back dismisses it.
		popupWindow = new PopupWindow(popupWindow_view, mWindowWith, (int) (mWindowHeight / 1.3), true);
		closeAudioSwitch = (ImageView) popupWindow_view.findViewById(R.id.iv_close_audio_switch);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	private void initFinishPopWindow() {
		// lp is the window's attributes; the finish and share paths change its alpha to dim and
		// restore the activity behind the popups.
		lp = getWindow().getAttributes();
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_finish_sport, null);
		tvFinishOk = (TextView) popupWindow_view.findViewById(R.id.tv_finish_sport_ok);
		tvShare = (TextView) popupWindow_view.findViewById(R.id.tv_share);
		// Width minus 64 px and height / 1.5, e.g. on 1080x1920 the popup is 1016x1280.
		finishSportPop = new PopupWindow(popupWindow_view, mWindowWith - 64, (int) (mWindowHeight / 1.5), true);
		finishSportPop.setAnimationStyle(R.style.PopupAnimation);
	}

	private void initSharePopWindow() {
		lp = getWindow().getAttributes();
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
		ivCloseShare = (ImageView) popupWindow_view.findViewById(R.id.iv_close_share);
		// On 1080x1920 this popup is 1016x960.
		sharePop = new PopupWindow(popupWindow_view, mWindowWith - 64, mWindowHeight / 2, true);
		sharePop.setAnimationStyle(R.style.PopupAnimation);
	}

	private void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void closeFinishSportPop() {
		if (finishSportPop != null && finishSportPop.isShowing()) {
			finishSportPop.dismiss();
			// Restores the full opacity that onCompletion lowered to 0.5 when it opened this
			// popup.
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}

	private void closeShareSportPop() {
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * 退出当前的activity，返回到原来的界面
	 * 
	 * @param view
	 */
	public void back(View view) {
		System.out.println("执行了back方法");
		// Unmutes the music stream because the toggle's mute applies to the whole stream, not just
		// this player.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		// Clearing isPlaying ends the position-polling loop on its next pass.
		isPlaying = false;
		isFirst = 0;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (finishSportPop != null && finishSportPop.isShowing()) {
			finishSportPop.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports the end "1" on every destroy, even if playback never started.
		updateRecord("1");
		System.out.println("执行了onDestroy方法");
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (finishSportPop != null) {
			finishSportPop.dismiss();
			finishSportPop = null;
		}
		sharePop.dismiss();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Unmutes again so a mute set by the toggle does not outlive the activity.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			closeFinishSportPop();
			// Captures the root of the window's view hierarchy as a bitmap and passes it to
			// shareMsg with fixed title and text.
			shareMsg("益呼吸", "益呼吸", "益呼吸，关注你的呼吸健康！", captureRootView(getWindow().getDecorView()));
			break;
		case R.id.tv_finish_sport_ok:
			closeFinishSportPop();
			break;
		case R.id.iv_close_audio_switch:
			closePopupWindow();
			break;
		case R.id.iv_close_share:
			closeShareSportPop();
			break;
		case R.id.tb_audio_switch:
			// After the tap, checked means muted and unchecked means sound on.
			if (audioSwitch.isChecked()) {
				MToast.show(StartSportActivity2.this, "关闭声音，长按设置声音");
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				MToast.show(StartSportActivity2.this, "开启声音，长按设置声音");
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
			break;
		case R.id.tv_down:
			// Finishing here runs onDestroy, which reports "1".
			MStartActivity.go(this, DownLoadActivity2.class);
			finish();
			break;
		case R.id.iv_rewind:
			if (isFirst > 0) {
				int audioProgress = seekBar.getProgress();
				System.out.println("当前进度" + audioProgress);
				// Step is 2% of the duration set as max in onPrepared. Integer division comes
				// first, e.g. max 300000 ms gives 3000 * 2 = 6000 ms, and any max under 100 gives
				// 0.
				int seekStep = (seekBar.getMax() / 100) * 2;
				mediaPlayer.seekTo(audioProgress - seekStep);
			}
			break;
		case R.id.iv_audio_play:
			Log.i(TAG, "点击了播放按钮");
			// Reports a start "0" on every play tap, resumes included.
			updateRecord("0");
			ivAudioPlay.setVisibility(View.GONE);
			ivAudioPause.setVisibility(View.VISIBLE);
			// The first tap builds and prepares a new player; later taps resume the existing one.
			if (isFirst <= 0) {
				play(0);
				isFirst++;
			} else if (isFirst > 0) {
				mediaPlayer.start();
			}
			break;
		case R.id.iv_audio_pause:
			Log.i(TAG, "点击了暂停按钮");
			ivAudioPlay.setVisibility(View.VISIBLE);
			ivAudioPause.setVisibility(View.GONE);
			pause();
			break;
		case R.id.iv_speed:
			if (isFirst > 0) {
				int audioProgress = seekBar.getProgress();
				System.out.println("当前进度" + audioProgress);
				int seekStep = (seekBar.getMax() / 100) * 2;
				mediaPlayer.seekTo(audioProgress + seekStep);
			}
			break;
		}
	}

	/**
	 * 停止播放
	 */
	protected void stop() {
		// Acts only while playing, so a paused player is neither stopped nor released here.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			ivAudioPlay.setEnabled(true);
			isPlaying = false;
		}
	}

	protected void play(final int msec) {
		// Whether this relative path exists decides between local playback and streaming.
		String path = "sdcard//breath.mp4";
		File file = new File(path);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (!file.exists()) {
				MToast.show(StartSportActivity2.this, "本地视频暂无，开启在线播放,请耐心等待。。。");
				mediaPlayer.setDataSource(videoMinUrl); // 设置视频源
				// Streaming shows the download link, which opens DownLoadActivity2.
				tvDown.setVisibility(View.VISIBLE);
			} else {
				try {
					mediaPlayer.setDataSource(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					MToast.show(StartSportActivity2.this, "文件不完整，建议删除后，下载完整再播放！");
				}
			}
			mediaPlayer.setDisplay(surface.getHolder()); // 设置video影片以surfaceviwe播放

			Log.i(TAG, "开始装载");
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i(TAG, "装载完成");
					// Starts and then seeks to msec, so surfaceCreated can resume from the saved
					// position.
					mediaPlayer.start();
					mediaPlayer.seekTo(msec);
					// Max is set in ms so progress values can be passed straight to seekTo.
					seekBar.setMax(mediaPlayer.getDuration());
					// Polls the position every 500 ms until isPlaying is cleared by back, stop,
					// replay, the error listener or surfaceDestroyed, or until an exception ends the loop.
					new Thread() {
						public void run() {
							try {
								// Set inside the thread; back, stop, replay, the error listener
								// and surfaceDestroyed clear it to end the loop.
								isPlaying = true;
								while (isPlaying) {
									int current = mediaPlayer.getCurrentPosition();
									seekBar.setProgress(current);
									sleep(500);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
					ivAudioPlay.setVisibility(View.GONE);
					ivAudioPause.setVisibility(View.VISIBLE);
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reports the end, shows the play button, dims the window to 50% and centres
					// the finish popup.
					updateRecord("1");
					ivAudioPlay.setVisibility(View.VISIBLE);
					ivAudioPause.setVisibility(View.GONE);
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);
					if (finishSportPop != null) {
						finishSportPop.showAtLocation(ivAudioPlay, Gravity.CENTER, 0, 0);
					}
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Ends the polling loop. Returning false makes MediaPlayer also call the
					// completion listener, so an error still reports "1" and shows the finish
					// popup.
					isPlaying = false;
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新做操的数据
	 * 1代表结束，0代表开始
	 */
	public void updateRecord(String stat) {
		// stat "0" marks a start and "1" an end. The rbcode handling matches getRecord, except
		// success only logs.
		RequestParams params = new RequestParams();
		params.put("stat", stat);
		HttpUtil.post(Constant.SERVER_EXERCISERECORD_UPDATERECORD, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						new LoginToast(StartSportActivity2.this).show();
						break;
					case 0:
						System.out.println("更新做操记录成功");
						break;
					case -2:
						MToast.show(StartSportActivity2.this, "不存在做操记录,无法更新");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重播 如果已经播放，就从0开始播放 如果没有播放，就调用play播放
	 */
	protected void replay() {
		// While playing, only rewinds to 0; otherwise it stops polling and builds a fresh player.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			Toast.makeText(this, "重新播放", Toast.LENGTH_SHORT).show();
			return;
		}
		isPlaying = false;
		play(0);
	}

	/**
	 * 暂停
	 */
	protected void pause() {
		// Reports the end before pausing, even when nothing is playing. isPlaying stays true, so
		// polling continues while paused.
		updateRecord("1");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Sends plain text through ACTION_SEND.
	 */
	private void sendUrl(String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * The returned bitmap comes from the root view's drawing cache, which is enabled and built
	 * just before.
	 */
	private Bitmap captureRootView(View v) {
		// Captures the root of the given view's hierarchy from its drawing cache.
		View view = v.getRootView();
		view.setDrawingCacheEnabled(true); // 启用DrawingCache并创建位图
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * 分享
	 * 
	 * @param activityTitle
	 *            Activity的名字 *
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容 *
	 * @param bitmap
	 *            分享的图片
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// insertImage stores the bitmap in the media store and returns its content URI string, or
		// null on failure.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, msgTitle, msgText);
		if (path == null) {
			MToast.show(this, "图片保存失败，无法分享");
			return;
		}
		Uri uri = Uri.parse(path);

		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Alternative listener that toggles the two buttons and drives Player instead of mediaPlayer,
	 * streaming videoMinUrl on play.
	 */
	class ClickEvent implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0 == ivAudioPause) {
				player.pause();
				ivAudioPause.setVisibility(View.GONE);
				ivAudioPlay.setVisibility(View.VISIBLE);
			} else if (arg0 == ivAudioPlay) {
				player.playUrl(videoMinUrl);
				ivAudioPlay.setVisibility(View.GONE);
				ivAudioPause.setVisibility(View.VISIBLE);
			}
		}
	}

	private Callback callback = new Callback() {

		// SurfaceView大小发生改变的时候调用
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "SurfaceHolder 大小被改变");
		}

		// SurfaceView被创建时调用
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder 被创建");
			// Above 0 only when surfaceDestroyed saved a position during playback. The stopped
			// player is released and rebuilt at that position, and the position is reset so a
			// later recreation does not resume again.
			if (currentPosition > 0) {
				mediaPlayer.release();
				play(currentPosition);
				currentPosition = 0;
			}
		}

		// SurfaceView被销毁的时候调用
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder 被销毁");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// The player is stopped rather than paused, which is why surfaceCreated must
				// rebuild it.
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				isPlaying = false;
			}
		}
	};

	private OnSeekBarChangeListener change = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only while playing. When paused the drag is not applied, and because polling
			// continues while paused, the thumb returns to the real position within about 500 ms.
			int progress = seekBar.getProgress();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				System.out.println("拖动到的位置：" + progress);
				mediaPlayer.seekTo(progress);
			}
		}
	};
}
