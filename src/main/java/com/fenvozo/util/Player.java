/*
 * Keeps one MediaPlayer, made on the first playUrl and reused after that. The player prepares
 * asynchronously and starts itself in onPrepared, which also starts a Handler loop that copies the
 * position to the SeekBar once a second. The loop reschedules only while the player is playing, so
 * pause ends it and nothing here starts it again.
 */
package com.fenvozo.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * Plays a video URL on the given SurfaceView and shows the position on the SeekBar. It sets no
 * listener on the SeekBar: the screen keeps its own.
 */
public class Player implements MediaPlayer.OnPreparedListener {
	private SurfaceView surfaceView;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private Handler handler = new Handler();
	private Runnable update = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SurfaceView surfaceView, SeekBar seekBar) {
		this.surfaceView = surfaceView;
		this.seekBar = seekBar;
	}

	public void playUrl(String url) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
			}
			// reset puts a reused player back into the idle state, which setDataSource needs when
			// an earlier URL was loaded.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Duration and position are both in milliseconds, so a 90 s video gives a range of 0 to
		// 90000.
		seekBar.setMax(mp.getDuration());
		mp.start();
		handler.post(update);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
}
