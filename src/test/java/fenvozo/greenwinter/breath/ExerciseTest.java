/*
 * Tests the breathing-exercise screens under Robolectric, starting the app server and deleting any
 * downloaded video before each test. setUp gives the shadow media player a 60 s length for the
 * streamed video and a 300 s length for the local file. It also stores every MediaPlayer the app
 * creates in player, so assertions always look at the most recent one. The download service is
 * driven by hand: runServiceStarts drains Robolectric's queue of started services into the single
 * instance kept in service. The exercise record is read back from the server through record and
 * waitRecord, and AppServer.advanceClock moves the server's time between record updates.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static fenvozo.greenwinter.breath.Screens.waitVisible;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.fenvozo.download.ThreadDaoImpl;
import com.fenvozo.entity.ThreadInfo;
import com.fenvozo.ui.DownLoadActivity2;
import com.fenvozo.ui.SportActivity;
import com.fenvozo.ui.SportClockActivity;
import com.fenvozo.ui.StartSportActivity;
import com.fenvozo.ui.StartSportActivity2;
import com.fenvozo.util.DownloadService;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The breathing exercise: its record, the video player, the video download and sharing a finished run. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
	/**
	 * The key under which the download service stores its thread records.
	 */
	private static final String URL = "http://www.app-server.example/data/mp4/breath.mp4";
	/**
	 * The video that is streamed while no local file exists.
	 */
	private static final String MIN_URL = "http://www.app-server.example/data/mp4/minbreath.mp4";
	/** Where the player looks for the downloaded video: "sdcard//breath.mp4" under the working directory. */
	private static final File VIDEO = new File("sdcard/breath.mp4");
	/**
	 * Null until the app creates a player; the create listener overwrites it on each new creation.
	 */
	private MediaPlayer player;
	/**
	 * Kept across runServiceStarts calls so every queued intent reaches the same instance.
	 */
	private DownloadService service;

	@Before
	public void setUp() {
		AppServer.start();
		VIDEO.delete();
		// The 60 s length is what lets idle(60_000) and idle(61_000) reach the end of the streamed
		// video and bring up the finish popup.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MIN_URL), new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300_000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
	}

	@After
	public void removeVideo() {
		VIDEO.delete();
		// The directory is removed only if it is empty, which holds once the video has been
		// deleted.
		VIDEO.getParentFile().delete();
	}

	/** One request through the app's client (with its session); returns the answer. */
	private static JSONObject ask(String url, String stat) {
		// A null stat sends no parameters at all, as the record query does.
		return Api.ask(true, url, stat == null ? Api.params() : Api.params("stat", stat));
	}

	/** The user's record as "days/hours/runs", or "" while there is none. */
	private static String record() {
		JSONObject info = ask(Constant.SERVER_EXERCISERECORD_GETRECORD, null).optJSONObject("info");
		// Days, hours and runs come straight from the server's fields. For example, a run 90
		// minutes long reads "1/1.5/1".
		return info == null ? "" : info.optString("stat_day") + "/" + info.optString("stat_time") + "/" + info.optString("stat_number");
	}

	private static void waitRecord(String expected) {
		// record sends a fresh request on each poll, so this passes as soon as the server has
		// stored the change.
		MainLooperWait.until("the record " + expected, () -> expected.equals(record()), 10_000);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the service starts the app asked for on one service, as Android does. */
	private void runServiceStarts() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The service is created only when an intent is actually waiting, and only once.
			if (service == null) service = Robolectric.setupService(DownloadService.class);
			// Each intent is delivered with flags 0 and start id 1.
			service.onStartCommand(next, 0, 1);
		}
	}

	/** Waits until the seek bar shows where the video is (the screen polls it every 500 ms). */
	private SeekBar seekBarAtPlayer(Activity screen) {
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar);
		// The two are equal only after the screen has polled since the last seek or playback step.
		MainLooperWait.until("the seek bar", () -> bar.getProgress() == player.getCurrentPosition(), 10_000);
		return bar;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void sportScreenShowsTheRecordAndOpensTheReminders() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		ask(Constant.SERVER_EXERCISERECORD_UPDATERECORD, "0");
		AppServer.advanceClock(90 * 60_000L);
		// A stat of "0" followed by a stat of "1" ninety minutes later counts as one run of 1.5
		// hours on one day, which the sport screen shows below.
		ask(Constant.SERVER_EXERCISERECORD_UPDATERECORD, "1");

		click(main, R.id.btn_start_trip);
		SportActivity sport = Screens.follow(SportActivity.class);
		waitText(sport, R.id.tv_sport_day, "已做操：1天");
		assertEquals("总时间 ：1.5总次数 ：1", text(sport, R.id.tv_sport_num));
		click(sport, R.id.sport_right);
		Screens.follow(SportClockActivity.class);
	}

	@Test
	public void playerStreamsSeeksMutesAndRecordsEachRun() {
		String phone = AccountsTest.newPhone();
		MainActivity main = AccountsTest.register(phone, "secret");
		click(main, R.id.btn_start_sport);
		StartSportActivity2 screen = Screens.follow(StartSportActivity2.class);
		click(screen, R.id.iv_audio_play);
		waitVisible(screen, R.id.tv_down);
		// Without a downloaded file, the player streams the short video.
		assertEquals(DataSource.toDataSource(MIN_URL), shadowOf(player).getDataSource());
		// Starting playback already leaves a record, with zero days, zero hours and zero runs.
		waitRecord("0/0.0/0");
		// Thirty minutes on the server clock become the 0.5 hours recorded when the run is paused
		// below.
		AppServer.advanceClock(30 * 60_000L);

		idle(10_000);
		assertTrue(player.isPlaying());
		SeekBar bar = seekBarAtPlayer(screen);
		click(screen, R.id.iv_speed);
		idle(0);
		// The speed button jumps 1,200 ms forward: from 10,000 to 11,200.
		assertEquals(10_000 + 1_200, player.getCurrentPosition());
		seekBarAtPlayer(screen);
		click(screen, R.id.iv_rewind);
		idle(0);
		// Rewind goes 1,200 ms back to 10,000.
		assertEquals(10_000, player.getCurrentPosition());
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		idle(0);
		// A tap at the middle of the bar should seek to about half of 60 s. The 5 s tolerance
		// allows for the bar's padding.
		assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 30_000) < 5_000);

		click(screen, R.id.iv_audio_pause);
		assertFalse(player.isPlaying());
		// Pausing records the run: one day, 0.5 hours from the clock advance, one run.
		waitRecord("1/0.5/1");
		int paused = player.getCurrentPosition();
		idle(5_000);
		// The position does not move while the player is paused.
		assertEquals(paused, player.getCurrentPosition());
		click(screen, R.id.iv_audio_play);
		assertTrue(player.isPlaying());

		AudioManager audio = (AudioManager) screen.getSystemService(AudioManager.class);
		click(screen, R.id.tb_audio_switch);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		click(screen, R.id.tb_audio_switch);
		// The sound switch mutes and then unmutes the music stream.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		idle(60_000);
		assertTrue(popup().isShowing());
		// Sixty more seconds pass the end of the video. The finish popup shows, and the window is
		// dimmed to alpha 0.5.
		assertEquals(0.5f, screen.getWindow().getAttributes().alpha, 0f);
		popup().getContentView().findViewById(R.id.tv_finish_sport_ok).performClick();
		assertFalse(popup().isShowing());
		// Confirming the finish counts a second run. The hours stay at 0.5 because the server
		// clock has not moved since.
		waitRecord("1/0.5/2");

		// Logging in again as the same phone shows the stored record on the home screen and on the
		// sport screen.
		main = AccountsTest.login(phone, "secret");
		waitVisible(main, R.id.layout3_sport_record);
		assertEquals("总时间：0.5  总次数：2", text(main, R.id.tv_sport_num));
		click(main, R.id.btn_start_trip);
		waitText(Screens.follow(SportActivity.class), R.id.tv_sport_num, "总时间 ：0.5总次数 ：2");
	}

	@Test
	public void downloadStopsResumesAndThenPlaysLocally() throws Exception {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.btn_start_sport);
		StartSportActivity2 screen = Screens.follow(StartSportActivity2.class);
		click(screen, R.id.iv_audio_play);
		waitVisible(screen, R.id.tv_down);
		click(screen, R.id.tv_down);
		DownLoadActivity2 download = Screens.follow(DownLoadActivity2.class);
		click(download, R.id.btn_start);
		// Start and stop are both only queued here; no service has run yet.
		click(download, R.id.btn_stop);
		// Holds the download at its first step (reading the stored position) until the stop has come.
		service = Robolectric.setupService(DownloadService.class);
		synchronized (ReflectionHelpers.getField(service, "threadDao")) {
			runServiceStarts();
		}
		waitText(download, R.id.tv_progress, "0%");
		ThreadInfo stored = new ThreadDaoImpl(download).getThreads(URL).get(0);
		byte[] video = Files.readAllBytes(Paths.get("stubs/server/data/mp4/breath.mp4"));
		// The stored thread record ends at the full length of the file the server serves.
		assertEquals(video.length, stored.getEnd());

		click(download, R.id.btn_start);
		runServiceStarts();
		waitText(download, R.id.tv_progress, "100%");
		// The progress bar counts bytes, so at completion it equals the file length.
		assertEquals(video.length, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertArrayEquals(video, Files.readAllBytes(VIDEO.toPath()));
		// The thread record is removed once the download completes.
		assertTrue(new ThreadDaoImpl(download).getThreads(URL).isEmpty());

		click(main, R.id.btn_start_sport);
		screen = Screens.follow(StartSportActivity2.class);
		click(screen, R.id.iv_audio_play);
		idle(1_000);
		assertEquals(DataSource.toDataSource(VIDEO.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// With the file present, the new exercise screen plays it locally and hides the download
		// link.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_down).getVisibility());
	}

	@Test
	public void finishedRunIsSharedAsAPicture() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.btn_start_sport);
		StartSportActivity2 screen = Screens.follow(StartSportActivity2.class);
		click(screen, R.id.iv_audio_play);
		// Passing the 60 s end leaves the finish popup open, ready for its share button.
		idle(61_000);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The share writes its JPEG into whatever stream is registered for the first image
		// inserted into the media store.
		shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
		popup().getContentView().findViewById(R.id.tv_share).performClick();
		assertFalse(popup().isShowing());
		// The picture is the exercise screen, not the finish popup.
		Bitmap shared = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		View window = screen.getWindow().getDecorView();
		// The picture has exactly the size of the screen's decor view.
		assertEquals(window.getWidth() + "x" + window.getHeight(), shared.getWidth() + "x" + shared.getHeight());
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share is wrapped in a chooser, with the real share intent carried in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpg", share.getType());
		assertEquals("益呼吸，关注你的呼吸健康！", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(picture.toString(), picture.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		// The first insert into the media store names the image.
		ContentValues stored = shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("益呼吸", stored.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Test
	public void aPictureThatCannotBeStoredIsNotShared() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.btn_start_sport);
		StartSportActivity2 screen = Screens.follow(StartSportActivity2.class);
		click(screen, R.id.iv_audio_play);
		idle(61_000);
		// Writing succeeds, but closing throws, so the image can never be completed.
		shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
			@Override
			public void write(int b) {}

			@Override
			public void close() throws IOException {
				throw new IOException("no space left");
			}
		});
		popup().getContentView().findViewById(R.id.tv_share).performClick();
		assertEquals("图片保存失败，无法分享", ShadowToast.getTextOfLatestToast());
		// After the failure toast, no share or chooser activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void leavingTheExerciseScreenReleasesThePlayer() {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		// Built through a controller so the screen can be paused, stopped and destroyed below.
		ActivityController<StartSportActivity2> screen = Robolectric.buildActivity(StartSportActivity2.class).setup();
		click(screen.get(), R.id.iv_audio_play);
		idle(1_000);
		assertTrue(player.isPlaying());
		// A long click on the sound switch opens a popup.
		screen.get().findViewById(R.id.tb_audio_switch).performLongClick();
		assertTrue(popup().isShowing());
		screen.pause().stop().destroy();
		// Destroying the screen releases the player (END state) and dismisses the popup.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(popup().isShowing());
	}

	@Test
	public void olderExerciseScreenWithoutTheVideoKeepsAskingForIt() {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		StartSportActivity screen = Screens.launch(StartSportActivity.class);
		click(screen, R.id.iv_audio_play);
		click(screen, R.id.iv_audio_play);
		click(screen, R.id.iv_speed);
		click(screen, R.id.iv_rewind);
		// With no video file, the last of these taps leaves this toast, and the play button stays
		// visible.
		assertEquals("视频文件路径错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_audio_play).getVisibility());
		// None of the taps created a player.
		assertNull(player);
	}

	@Test
	public void olderExerciseScreenPlaysTheDownloadedVideo() throws Exception {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		ActivityController<StartSportActivity> controller = Robolectric.buildActivity(StartSportActivity.class).setup();
		StartSportActivity screen = controller.get();
		// The older screen opens the same download screen, and the download runs to completion.
		click(screen, R.id.tv_down);
		DownLoadActivity2 download = Screens.follow(DownLoadActivity2.class);
		click(download, R.id.btn_start);
		runServiceStarts();
		waitText(download, R.id.tv_progress, "100%");
		download.finish();

		click(screen, R.id.iv_audio_play);
		idle(1_000);
		assertEquals(DataSource.toDataSource(VIDEO.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Playing the local file also starts a zero record.
		waitRecord("0/0.0/0");

		// The screen goes to the background and comes back: the stopped player gives way to a new one.
		MediaPlayer stopped = player;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Destroying and then recreating the surface through every registered callback mimics
			// the screen leaving and returning.
			callback.surfaceDestroyed(holder);
			callback.surfaceCreated(holder);
		}
		idle(1_000);
		// The first player has been released, and the newly created one is playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		assertTrue(player.isPlaying());

		// Leaving while it plays, with the sound menu open.
		screen.findViewById(R.id.tb_audio_switch).performLongClick();
		assertTrue(popup().isShowing());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Destroying the screen while the video plays releases the current player and closes the
		// sound popup.
		assertFalse(popup().isShowing());
	}
}
