/*
 * Tests the settings screen reached from the home screen's menu7: the update check, the package
 * download with its progress and cancel, feedback and the help centre. Each test registers and
 * waits for the home screen's own update check before opening settings. olderApp lowers the
 * installed versionName so that the server's version is newer, and the download is compared byte
 * for byte with the package file under stubs. AppServer.holdFiles(true) holds back the file
 * download so it can be cancelled partway, and the @After step releases it.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvozo.ui.FeedbackActivity;
import com.fenvozo.ui.HelpCenterActivity;
import com.fenvozo.ui.SystemSetActivity;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs, each from the home screen's menu7 (or its update check), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void startServer() {
		AppServer.start();
	}

	@After
	public void releaseFiles() {
		// Releases held files after each test, including a failed one, so that a hold never
		// outlasts its test.
		AppServer.holdFiles(false);
	}

	/** Registers, lets the home screen's own update check answer, and opens the settings from menu7. */
	private static SystemSetActivity settings(String phone) {
		MainActivity main = AccountsTest.register(phone, "secret");
		String current = main.getString(R.string.no_new_version);
		// Waits for the home screen's own check to answer first, so that its toast is already
		// shown before the settings tests count toasts of their own.
		MainLooperWait.until("the home screen's update check", () -> ShadowToast.showedToast(current), 10_000);
		click(main, R.id.menu7);
		return Screens.follow(SystemSetActivity.class);
	}

	/** The installed app becomes older than the version the server holds. */
	private static void olderApp() {
		// Changes the package's versionName from "1.0" to "0.9" in Robolectric's package info, so
		// the app now reads itself as older.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
	}

	/** Waits for the app's alert dialog with the title and returns it. */
	private static Dialog dialog(int title) {
		String text = RuntimeEnvironment.getApplication().getString(title);
		MainLooperWait.until(text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Both the prompt and the download dialog become the latest dialog in turn, so each is
			// told apart by the text in titleTextView.
			return d != null && d.isShowing() && text.equals(((TextView) d.findViewById(R.id.titleTextView)).getText().toString());
		}, 10_000);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The tests press index 0 to confirm the prompt or to cancel the download dialog, and index 1
	 * to dismiss the prompt.
	 */
	private static void button(Dialog dialog, int index) {
		((ViewGroup) dialog.findViewById(R.id.buttonLayout)).getChildAt(index).performClick();
	}

	/** Where the app puts the downloaded package. */
	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "download/greenwinter.apk");
	}

	/** Lets the download thread finish what it does next, then runs what it posted. */
	private static void settle() throws InterruptedException {
		// A fixed 500 ms of real time lets the background download reach its next step; idling the
		// main looper then runs what that step posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateSaysCurrentOrDownloadsWithProgressAndRefusesAPackageThatIsNotThisApp() throws Exception {
		SystemSetActivity set = settings(AccountsTest.newPhone());
		assertEquals("1.0", ((TextView) set.findViewById(R.id.versionTextView)).getText().toString());
		// The app's current version gets the no_new_version toast rather than a prompt.
		ProfileTest.toast(set.getString(R.string.no_new_version), () -> click(set, R.id.btn_versionupdate));

		olderApp();
		click(set, R.id.btn_versionupdate);
		button(dialog(R.string.com_title_prompt), 0);
		ProgressBar progress = (ProgressBar) dialog(R.string.title_activity_update_version).findViewById(R.id.progress);
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/apk/greenwinter.apk"));
		// Full progress alone is not enough: the file must also have the served package's length
		// before its bytes are compared.
		MainLooperWait.until("the whole package", () -> progress.getProgress() == 100 && apk().length() == served.length, 10_000);
		settle();
		assertArrayEquals(served, Files.readAllBytes(apk().toPath()));
		// Nothing may be started once the download is complete, because the served package is not
		// this app.
		assertNull("the package check let a foreign package install", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownloadAndNothingIsInstalled() throws Exception {
		SystemSetActivity set = settings(AccountsTest.newPhone());
		olderApp();
		click(set, R.id.btn_versionupdate);
		// Files are held before the download is confirmed, so the cancel below comes while the
		// package is still incomplete.
		AppServer.holdFiles(true);
		button(dialog(R.string.com_title_prompt), 0);
		Dialog download = dialog(R.string.title_activity_update_version);
		button(download, 0);
		assertFalse(download.isShowing());
		AppServer.holdFiles(false);

		// After the release, the download thread must still have written part of the file, and the
		// settle lets any further writes land.
		MainLooperWait.until("the first part", () -> apk().length() > 0, 10_000);
		settle();
		// A file shorter than the served package and progress below 100 show that the cancel
		// stopped the transfer.
		assertTrue(apk().length() < Files.size(Paths.get("stubs/server/data/apk/greenwinter.apk")));
		assertTrue(((ProgressBar) download.findViewById(R.id.progress)).getProgress() < 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A second download after the cancel runs to the end.
		click(set, R.id.btn_versionupdate);
		// The second download must reach full length and 100 progress even though the cancelled
		// one came first.
		button(dialog(R.string.com_title_prompt), 0);
		Dialog again = dialog(R.string.title_activity_update_version);
		long served = Files.size(Paths.get("stubs/server/data/apk/greenwinter.apk"));
		MainLooperWait.until("the whole package", () -> apk().length() == served && ((ProgressBar) again.findViewById(R.id.progress)).getProgress() == 100, 10_000);
	}

	@Test
	public void homeScreensUpdateCheckOpensThePromptAtOnce() {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		olderApp();
		Screens.launch(MainActivity.class);
		// With an older app, the home screen's check starts the settings screen by itself, and the
		// prompt appears there.
		Screens.follow(SystemSetActivity.class);
		Dialog prompt = dialog(R.string.com_title_prompt);
		button(prompt, 1);
		assertFalse(prompt.isShowing());
	}

	@Test
	public void feedbackIsStoredAndMayNotBeEmptyOrBlank() {
		String phone = AccountsTest.newPhone();
		click(settings(phone), R.id.btn_feedback);
		FeedbackActivity feedback = Screens.follow(FeedbackActivity.class);
		click(feedback, R.id.btn_submit);
		// An empty box is refused with a toast at once, before any request is sent.
		assertTrue("反馈内容不能为空！", ShadowToast.showedToast("反馈内容不能为空！"));
		type(feedback, R.id.contEditText, "   ");
		// Three spaces reach the server, which refuses them, so no feedback is stored for this
		// phone.
		ProfileTest.toast("提交建议失败", () -> click(feedback, R.id.btn_submit));
		assertNull(AppServer.lastFeedback(phone));

		type(feedback, R.id.contEditText, "希望增加夜间模式");
		ProfileTest.toast("提交建议成功!", () -> click(feedback, R.id.btn_submit));
		// A successful submission closes the screen and leaves the text as this phone's last
		// feedback.
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加夜间模式", AppServer.lastFeedback(phone));
	}

	@Test
	public void helpCentreShowsTheServersPage() {
		click(settings(AccountsTest.newPhone()), R.id.btn_helpcenter);
		HelpCenterActivity help = Screens.follow(HelpCenterActivity.class);
		// The web view's last loaded URL must be exactly SERVER_HELPERCENTER.
		assertEquals(Constant.SERVER_HELPERCENTER, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
