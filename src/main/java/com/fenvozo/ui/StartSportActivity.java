/*
 * Plays a video from a local file on a SurfaceView with play, pause, step-seek and drag-seek
 * controls, mutes or unmutes the system music stream, and reports exercise records to the server.
 * onCreate must build the views and the three popups before initEvent, because initEvent attaches
 * listeners to views that live inside the popups. play() creates a MediaPlayer that starts once
 * prepared, posts stat "0" and starts a thread that copies the position into the SeekBar while the
 * shared isPlaying flag is true. On completion it posts stat "1" and shows the finish popup over a
 * dimmed window. isFirst gates the controls so that seeking and resuming act only after a player
 * exists.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.custom.view.LoginToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做操界面
 *
 */
public class StartSportActivity extends Activity implements View.OnClickListener {

	/**
	 * 日志标签
	 */
	protected static final String TAG = "StartSportActivity";
	/**
	 * 视频播放器中的视频播放按钮,时间进度条
	 */
	private ImageView ivAudioPlay, ivAudioPause, ivRewind, ivSpeed;
	/**
	 * 控制声音
	 */
	private ToggleButton audioSwitch;
	/**
	 * 系统音频管理器
	 */
	private AudioManager audioManager;
	/**
	 * 关闭音源
	 */
	private ImageView closeAudioSwitch;
	/**
	 * 声音控制菜单
	 */
	private PopupWindow popupWindow;
	/**
	 * 完成运动弹出层
	 */
	private PopupWindow finishSportPop,sharePop;

	/**
	 * These views belong to the finish popup's layout, not the activity's, so they exist only
	 * after initFinishPopWindow has run.
	 */
	private TextView tvFinishOk, tvShare;
	/**
	 * 已做操天数记录
	 */
	private TextView tvRecord;
	/**
	 * 已下载
	 */
	private TextView tvDown;
	/**
	 * 进度条
	 */
	private SeekBar seekBar;
	/**
	 * 更新进度条线程标志
	 */
	private volatile boolean isPlaying = false;
	/**
	 * 视频播放器
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceView surface;
	/**
	 * 用于播放视频
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Position in milliseconds saved by surfaceDestroyed while playing; surfaceCreated rebuilds
	 * the player from it when it is above zero and then resets it to 0.
	 */
	private int currentPosition = 0;
	boolean isPause;
	/**
	 * Screen size in pixels from initView; every popup size is derived from it, so initView must
	 * run before the init*PopWindow methods.
	 */
	private int mWindowWith;
	private int mWindowHeight;
	/**
	 * Window attributes shared by the finish and share popups: showing either one sets alpha to
	 * 0.5 to dim the screen, and closing it sets 1.0 again.
	 */
	private WindowManager.LayoutParams lp;
	/**
	 * 判断用户是否第一次播放视频
	 */
	private int isFirst = 0;
	private String videoUrl = "http://www.app-server.example/data/mp4/breath.mp4";
	private String videoMinUrl = "http://www.app-server.example/data/mp4/minbreath.mp4";
	private ImageView ivCloseShare;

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
	 * The handler switches on rbcode: 0 fills tvRecord from the info object, -1 shows a
	 * LoginToast, -2 only toasts, and any other code is ignored. A reply that lacks rbcode is only
	 * logged.
	 */
	private void getRecord() {
		HttpUtil.get(Constant.SERVER_EXERCISERECORD_GETRECORD, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -2:
						MToast.show(StartSportActivity.this, "做操记录不存在");
						break;
					case 0:
						MToast.show(StartSportActivity.this, "已获取做操记录");
						JSONObject info = response.getJSONObject("info");
						StartSportActivity.this.setRecord(info);
						break;
					case -1:
						new LoginToast(StartSportActivity.this).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	/**
	 * 设置已完成的做操记录
	 * @param info
	 */
	private void setRecord(JSONObject info) {
		try {
			String statDay = info.getString("stat_day");
			String statTime = info.getString("stat_time");
			String statNumber = info.getString("stat_number");
			// With stat_day 12, stat_time 3 and stat_number 40 the text reads 已做操：12天3小时40次; if
			// any of the three keys is missing, the text is left unchanged.
			tvRecord.setText("已做操："+statDay+"天"+statTime+"小时"+statNumber+"次");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取界面中的控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// With a 1080×1920 screen the audio popup is 1080×1476, the finish popup 1016×1280 and the
		// share popup 1016×960.
		mWindowWith = display.getWidth();
		mWindowHeight = display.getHeight();
		// 控制声音开关
		audioSwitch = (ToggleButton) findViewById(R.id.tb_audio_switch);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ivAudioPlay = (ImageView) findViewById(R.id.iv_audio_play);
		ivAudioPause = (ImageView) findViewById(R.id.iv_audio_pause);
		ivRewind = (ImageView) findViewById(R.id.iv_rewind);
		ivSpeed = (ImageView) findViewById(R.id.iv_speed);
		// Only wires the surface callback and the seek bar listener; no MediaPlayer exists until
		// play() runs.
		initPlayer();

		// 获取做操记录控件
		tvRecord = (TextView) findViewById(R.id.tv_day_record);
		tvDown = (TextView) findViewById(R.id.tv_down);
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		// Several of these views come from the popups, so this method must follow the three
		// init*PopWindow calls in onCreate.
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
		// 长按声音开关弹出声音控制菜单
		audioSwitch.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the ordinary click that toggles
				// muting does not also fire.
				popupWindow
						.showAtLocation(audioSwitch, Gravity.TOP, 0, 50);
				return true;
			}
		});
	}

	/**
	 * 初始化视频播放器
	 */
	private void initPlayer() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		surface = (SurfaceView) findViewById(R.id.surface);
		surface.getHolder().addCallback(callback);
		seekBar.setOnSeekBarChangeListener(change);
	}

	/**
	 * 控制声音提醒弹出层,关闭音源
	 */
	private void initAudioPopWindow() {
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.pop_set_audio, null);
		popupWindow = new PopupWindow(popupWindow_view, mWindowWith,
				(int) (mWindowHeight / 1.3), true);
		closeAudioSwitch = (ImageView) popupWindow_view
				.findViewById(R.id.iv_close_audio_switch);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * 完成运动弹出层
	 */
	private void initFinishPopWindow() {
		lp = getWindow().getAttributes();
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.pop_finish_sport, null);
		tvFinishOk = (TextView) popupWindow_view
				.findViewById(R.id.tv_finish_sport_ok);
		tvShare = (TextView) popupWindow_view.findViewById(R.id.tv_share);
		finishSportPop = new PopupWindow(popupWindow_view, mWindowWith - 64,
				(int) (mWindowHeight / 1.5), true);
		finishSportPop.setAnimationStyle(R.style.PopupAnimation);
	}
	/**
	 * 分享弹出框
	 * 
	 */
	private void initSharePopWindow() {
		lp = getWindow().getAttributes();
		View popupWindow_view=LayoutInflater.from(this).inflate(R.layout.pop_share, null);
		ivCloseShare = (ImageView) popupWindow_view.findViewById(R.id.iv_close_share);
		sharePop=new PopupWindow(popupWindow_view, mWindowWith-64, mWindowHeight/2, true);
		sharePop.setAnimationStyle(R.style.PopupAnimation);
	}
	

	/**
	 * 关闭声音控制的弹出框
	 */
	private void closePopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 关闭完成运动弹出框
	 */
	private void closeFinishSportPop() {
		if (null != finishSportPop && finishSportPop.isShowing()) {
			finishSportPop.dismiss();
			// Undoes the dimming to 0.5 applied when the popup was shown.
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}
	/**
	 * 关闭分享弹出框
	 */
	private void closeShareSportPop() {
		if (null != sharePop && sharePop.isShowing()) {
			sharePop.dismiss();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}
	

	/**
	 * 关闭当前界面
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
		// setStreamMute acts on the system music stream, not just this screen, so it is turned
		// back on when leaving; clearing isPlaying also ends the polling thread.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		isPlaying = false;
		isFirst = 0;
	}

	@Override
	protected void onDestroy() {
		// 解放资源
		super.onDestroy();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (finishSportPop != null) {
			finishSportPop.dismiss();
			finishSportPop = null;
		}
		sharePop.dismiss();
		// isPlaying is cleared before release so the polling loop stops on its next check.
		isPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// 开启声音
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			// 分享
			closeFinishSportPop();
			// Dims the screen while the share popup is open; closeShareSportPop restores it.
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);		
			sharePop.showAtLocation(ivAudioPlay, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_finish_sport_ok:
			// 完成点击事件
			closeFinishSportPop();
			break;
		case R.id.iv_close_audio_switch:
			// 关闭声音控制弹出框
			closePopupWindow();
			break;
		case R.id.iv_close_share:
			// 关闭分享弹出
			closeShareSportPop();
			break;	
		case R.id.tb_audio_switch:
			// 更改系统音频状态,是否静音,true为关闭声音
			if (audioSwitch.isChecked()) {
				MToast.show(this, "关闭声音，长按设置声音");
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				MToast.show(this, "开启声音，长按设置声音");
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
			break;
		case R.id.tv_down:			
			MStartActivity.go(this, DownLoadActivity2.class);
			break;
		case R.id.iv_rewind:
			// 快退
			if (isFirst > 0) {
				int audioProgress = seekBar.getProgress();
				System.out.println("当前进度" + audioProgress);
				// 每按一次快进或者快退 前进或后退 总时长的0.02
				int seekStep = seekBar.getMax() / 100 * 2;
				mediaPlayer.seekTo(audioProgress - seekStep);
			}
			
			break;
		case R.id.iv_audio_play:
			// 点击开始按钮,播放视频
			Log.i(TAG, "点击了播放按钮");
			// isFirst stays 0 until play() has built a player. After that the existing player is
			// resumed rather than rebuilt.
			if (isFirst <= 0) {
				// 再次为0的时候标志用户第一次点开视频
				play(0);
				if (mediaPlayer != null) {
					isFirst++;
				}
			} else if (isFirst > 0) {
				// Resumes the existing player from where pause() left it; the button swap repeats
				// the one onPrepared makes on the first start.
				mediaPlayer.start();
				// 开始播放的时候隐藏开始视频按钮
				ivAudioPlay.setVisibility(View.GONE);
				ivAudioPause.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_audio_pause:
			// 暂停音频
			Log.i(TAG, "点击了暂停按钮");
			pause();
			break;
		case R.id.iv_speed:
			// 快进
			if (isFirst > 0) {
				int audioProgress = seekBar.getProgress();
				System.out.println("当前进度" + audioProgress);
				// 每按一次快进或者快退 前进或后退 总时长的0.02
				int seekStep = seekBar.getMax() / 100 *2;
				mediaPlayer.seekTo(audioProgress + seekStep);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Acts only while playing, so a paused player is left in place; after release the field is
	 * nulled so later checks see no player.
	 */
	protected void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				ivAudioPlay.setEnabled(true);
				isPlaying = false;
			}
		}

	}

	/**
	 * 播放视频
	 * 
	 * @param msec
	 *            播放初始位置
	 */
	protected void play(final int msec) {

		// If this file does not exist only a toast is shown and mediaPlayer keeps its earlier
		// value, so on a first tap isFirst stays 0.
		String path = "sdcard//breath.mp4";
		File file = new File(path);
		if (!file.exists()) {
			MToast.show(this, "视频文件路径错误");
		} else {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.setDisplay(surface.getHolder());
				Log.i(TAG, "开始装载");
				// prepareAsync returns at once; start, seek and duration all wait for onPrepared
				// below.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i(TAG, "装载完成");
						mediaPlayer.start();
						// 更新做操记录
						updateRecord("0");
						// The player starts first and then seeks to msec, so a rebuild from
						// surfaceCreated resumes near the saved position; on first play msec is 0.
						mediaPlayer.seekTo(msec);
						// Since the seek bar range equals the duration in milliseconds, its
						// progress can be passed straight to seekTo.
						seekBar.setMax(mediaPlayer.getDuration());

						// Polls the position every 500 ms while isPlaying is true. back(), stop(),
						// replay(), onError, onDestroy and surfaceDestroyed end the loop by clearing the flag.
						new Thread() {

							public void run() {
								try {
									isPlaying = true;
									while (isPlaying) {
										int current = mediaPlayer
												.getCurrentPosition();
										seekBar.setProgress(current);
										sleep(500);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						// 开始播放的时候隐藏开始视频按钮
						ivAudioPlay.setVisibility(View.GONE);
						ivAudioPause.setVisibility(View.VISIBLE);
					}
				});
				// 视频播放完成,弹出完成弹出框,变成开始按钮
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// 更新做操记录
								updateRecord("1");
								ivAudioPlay.setVisibility(View.VISIBLE);
								ivAudioPause.setVisibility(View.GONE);
								lp.alpha = 0.5f;
								getWindow().setAttributes(lp);								
								finishSportPop.showAtLocation(ivAudioPlay,
										Gravity.CENTER, 0, 0);
							}
						});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Builds a fresh player from position 0 and clears isPlaying so the old
						// polling loop ends; returning false makes MediaPlayer also call the
						// completion listener.
						play(0);
						isPlaying = false;
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends stat as a form field; the reply is handled like getRecord's: -1 shows a LoginToast, -2
	 * toasts, 0 only prints, and other codes are ignored.
	 */
	public void updateRecord(String stat) {
		RequestParams params = new RequestParams();
		params.put("stat", stat);
		HttpUtil.post(Constant.SERVER_EXERCISERECORD_UPDATERECORD, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case -2:
								MToast.show(StartSportActivity.this, "不存在做操记录,无法更新");
								break;
							case -1:
								new LoginToast(StartSportActivity.this).show();
								break;
							case 0:
								System.out.println("成功");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * While playing it only rewinds the current player to 0; otherwise it stops any polling loop
	 * and builds a new player through play(0).
	 */
	protected void replay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			Toast.makeText(this, "重新播放", Toast.LENGTH_SHORT).show();
			return;
		}
		isPlaying = false;
		this.play(0);
	}

	protected void pause() {

		// Does nothing unless playing, so a tap before preparation or a second tap leaves the
		// buttons unchanged.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			ivAudioPlay.setVisibility(View.VISIBLE);
			ivAudioPause.setVisibility(View.GONE);
		}
	}

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder 被销毁");
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					// Saved only while playing, so a paused player leaves currentPosition at 0 and
					// surfaceCreated does not rebuild it.
					currentPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
					isPlaying = false;
				}
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder 被创建");

			// The old instance is released and play() builds a new one at the saved position.
			if (currentPosition > 0) {
				mediaPlayer.release();
				play(currentPosition);
				currentPosition = 0;
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG, "SurfaceHolder 大小被改变");

		}
	};

	/**
	 * Only onStopTrackingTouch acts; progress changes, including those set by the polling thread,
	 * are ignored.
	 */
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The dragged position is applied when the thumb is released and only while playing;
			// drags before preparation or while paused do not move playback.
			int progress = seekBar.getProgress();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				System.out.println("拖动到的位置：" + progress);
				mediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

}
