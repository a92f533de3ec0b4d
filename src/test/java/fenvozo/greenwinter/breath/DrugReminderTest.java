/*
 * Drives the drug-reminder screens under Robolectric against a local app server that is started
 * before each test. Reminders are either seeded through the API with add or created in the editor
 * form, then read back from the rows the list has laid out. A typical test goes openList, then
 * rows to wait for the load, then tapRow or the list's add button to open the form, then pickDrug
 * and pickTime to fill it, then backTo to bring the list forward again. Each list test registers a
 * fresh phone account first, so the reminders it seeds are the only ones that user has.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.turn;
import static fenvozo.greenwinter.breath.Screens.type;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static fenvozo.greenwinter.breath.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.adapter.PopDrugnameAdapter;
import com.fenvozo.ui.ClockRepeatActivity;
import com.fenvozo.ui.DrugNameActivity;
import com.fenvozo.ui.DrugreMinderActivity;
import com.fenvozo.ui.EditorRemindActivity;
import com.fenvozo.ui.PharmacyEditorTimingActivity;
import com.fenvozo.ui.PharmacyRemindActivity;
import com.main.Constant;
import com.main.MainActivity;
import com.sort.view.SortModel;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drug reminders: listed, added, edited and deleted, from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class DrugReminderTest {

	@Before
	public void startServer() {
		// Runs before every test, so the requests sent by add and by the screens themselves have a
		// server to answer them.
		AppServer.start();
	}

	private static int code(String url, String... kv) {
		// The cast hands the String array over as the varargs array itself, which Api.params reads
		// as alternating keys and values. A missing rbcode yields 99, so an answer without it
		// never reads as the success code 0.
		return Api.ask(true, url, Api.params((Object[]) kv)).optInt("rbcode", 99);
	}

	private static void add(String times, String drugs) {
		// Times and drugs are comma-separated lists. The start date is fixed, and the edit test
		// reads it back from the form. isopen 1 seeds the reminder switched on, which is the state
		// the switch test toggles away from.
		assertEquals(0, code(Constant.SERVER_DRUGREMINDER_ADD, "times", times, "drugs", drugs, "startdate", "2024-05-01", "isopen", "1"));
	}

	private static DrugreMinderActivity openList(MainActivity main) {
		click(main, R.id.menu1);
		// The menu click starts the list screen, and follow returns that started activity.
		return Screens.follow(DrugreMinderActivity.class);
	}

	/** The list's rows as "times|drug drug", once the list shows n rows. */
	private static List<String> rows(DrugreMinderActivity screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.lv_drug_time);
		// Both counts must match. The adapter count can reach n before layout has built the row
		// views, and getChildAt below needs laid-out children. Each poll idles the main looper for
		// 16 ms, so the server answer and the layout pass both get to run. With n of 0, the wait
		// still requires an adapter to be set.
		MainLooperWait.until(n + " reminders", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
		}, 10_000);
		List<String> rows = new ArrayList<>();
		for (int k = 0; k < n; k++) {
			View row = list.getChildAt(k);
			StringBuilder drugs = new StringBuilder();
			ViewGroup names = (ViewGroup) row.findViewById(R.id.layout_drug);
			// Each drug has its own TextView. They are joined with single spaces, so seeded drugs
			// "布地奈德,沙丁胺醇" read as "布地奈德 沙丁胺醇".
			for (int i = 0; i < names.getChildCount(); i++) drugs.append(i == 0 ? "" : " ").append(((TextView) names.getChildAt(i)).getText());
			// Two times render in one view separated by two spaces, for example "07:00  19:30",
			// and only the outer whitespace is trimmed.
			rows.add(((TextView) row.findViewById(R.id.tv_time1)).getText().toString().trim() + "|" + drugs);
		}
		return rows;
	}

	/** Taps the row beside its switch, as a finger does, and returns the form it opens. */
	private static EditorRemindActivity tapRow(DrugreMinderActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_drug_time);
		View row = list.getChildAt(position);
		// The touch lands at x = 5 on the row's vertical middle, at the row's left edge, away from
		// its switch.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The down and up events, 50 ms apart, go through dispatchTouchEvent, so the list's own
		// touch handling turns them into an item click.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
		// Gives the posted click time to run and start the form before follow looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return Screens.follow(EditorRemindActivity.class);
	}

	/** The list screen comes back to the front once the form has closed. */
	private static void backTo(EditorRemindActivity form, DrugreMinderActivity list) {
		// Polls the form's own finishing flag rather than waiting for a fixed time.
		MainLooperWait.until("the form to close", form::isFinishing, 10_000);
		// Robolectric does not resume the list when the form finishes, so the list is given the
		// pause and resume a returning screen would get.
		new Instrumentation().callActivityOnPause(list);
		new Instrumentation().callActivityOnResume(list);
	}

	/** Picks a drug in the drug list by searching for its name. */
	private static void pickDrug(EditorRemindActivity form, String name) {
		click(form, R.id.iv_add_drugs);
		DrugNameActivity picker = Screens.follow(DrugNameActivity.class);
		// Typing filters the picker. The loop then clicks every row whose SortModel name matches
		// exactly, passing k as both position and id.
		type(picker, R.id.filter_edit, name);
		ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			if (name.equals(((SortModel) list.getAdapter().getItem(k)).getName())) list.performItemClick(null, k, k);
		}
		assertTrue(picker.isFinishing());
		// Robolectric does not route the picker's result back on its own, so its result code and
		// intent are handed to the form directly.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void pickTime(EditorRemindActivity form, int hour, int minute) {
		click(form, R.id.layout_time);
		// The wheel index equals the value shown: hour 8 and minute 0 give "08:00".
		turn(form, R.id.wheelview_hour, hour);
		turn(form, R.id.wheelview_minute, minute);
		click(form, R.id.btn_time_ok);
	}

	@Test
	public void listShowsEachRemindersTimesAndDrugs() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		add("07:00,19:30", "布地奈德,沙丁胺醇");
		add("12:00", "噻托溴铵");
		// The rows appear in the order the reminders were added.
		assertEquals(List.of("07:00  19:30|布地奈德 沙丁胺醇", "12:00|噻托溴铵"), rows(openList(main), 2));
	}

	@Test
	public void addedReminderListsAndOneWithoutDrugsIsRefused() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		DrugreMinderActivity list = openList(main);
		// Waits for the empty list to finish loading before the add button is used.
		rows(list, 0);
		click(list, R.id.tv_common_right);
		EditorRemindActivity form = Screens.follow(EditorRemindActivity.class);
		// A new reminder has nothing to delete, so the delete button is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.btn_edit_drugclock_del).getVisibility());
		pickTime(form, 8, 0);
		click(form, R.id.tv_common_right);
		// A time without any drug is refused with this toast, and the same form stays open for the
		// steps that follow.
		waitToast("参数错误");

		pickDrug(form, "布地奈德");
		pickDrug(form, "沙丁胺醇");
		assertEquals("布地奈德,沙丁胺醇", text(form, R.id.tv_drugname_text));
		click(form, R.id.layout_start_date);
		turn(form, R.id.wheelview_year, 26);
		turn(form, R.id.wheelview_month, 2);
		// The month and day wheels count from zero: index 2 is month 03 and index 9 is day 10, as
		// the text asserted next shows.
		turn(form, R.id.wheelview_day, 9);
		click(form, R.id.btn_date_ok);
		assertEquals("2026-03-10", text(form, R.id.tv_start_time));
		pickTime(form, 20, 30);
		// Each picked time is appended to the earlier ones, comma-joined in the order picked.
		assertEquals("08:00,20:30", text(form, R.id.tv_time_text));
		click(form, R.id.tv_common_right);
		waitToast("成功");
		backTo(form, list);
		assertEquals(List.of("08:00  20:30|布地奈德 沙丁胺醇"), rows(list, 1));
	}

	@Test
	public void editedReminderListsItsNewTime() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		add("08:00,20:00", "布地奈德,沙丁胺醇");
		DrugreMinderActivity list = openList(main);
		rows(list, 1);
		EditorRemindActivity form = tapRow(list, 0);
		assertEquals("布地奈德,沙丁胺醇", text(form, R.id.tv_drugname_text));
		assertEquals("08:00,20:00", text(form, R.id.tv_time_text));
		assertEquals("2024-05-01", text(form, R.id.tv_start_time));
		pickTime(form, 20, 0);
		pickTime(form, 21, 15);
		// After picking 20:00 and then 21:15, the times read "08:00,21:15", so the 20:00 entry is
		// gone.
		assertEquals("08:00,21:15", text(form, R.id.tv_time_text));
		click(form, R.id.tv_common_right);
		backTo(form, list);
		// rows is called again on every poll, because the list can still show the old row just
		// after it resumes.
		MainLooperWait.until("the changed row", () -> rows(list, 1).equals(List.of("08:00  21:15|布地奈德 沙丁胺醇")), 10_000);
	}

	@Test
	public void deletedReminderIsGone() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		add("08:00", "布地奈德");
		add("09:00", "沙丁胺醇");
		DrugreMinderActivity list = openList(main);
		rows(list, 2);
		EditorRemindActivity form = tapRow(list, 0);
		// Deleting needs no save; the form closes by itself, which backTo waits for.
		click(form, R.id.btn_edit_drugclock_del);
		backTo(form, list);
		// Only the row that was not tapped remains.
		assertEquals(List.of("09:00|沙丁胺醇"), rows(list, 1));
	}

	@Test
	public void rowSwitchGreysAndWhitensTheRow() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		add("08:00", "布地奈德");
		DrugreMinderActivity list = openList(main);
		rows(list, 1);
		View row = ((ListView) list.findViewById(R.id.lv_drug_time)).getChildAt(0);
		TextView time = (TextView) row.findViewById(R.id.tv_time1);
		TextView drug = (TextView) ((ViewGroup) row.findViewById(R.id.layout_drug)).getChildAt(0);
		int gray = list.getColor(R.color.gray), black = list.getColor(R.color.black);
		// The seeded reminder starts switched on, so the first click turns it off: the background
		// becomes gray1 and both texts turn gray. The second click restores white and black.
		row.findViewById(R.id.tb_switch).performClick();
		assertEquals(list.getColor(R.color.gray1), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(gray, time.getCurrentTextColor());
		assertEquals(gray, drug.getCurrentTextColor());
		row.findViewById(R.id.tb_switch).performClick();
		assertEquals(list.getColor(R.color.white), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(black, time.getCurrentTextColor());
		assertEquals(black, drug.getCurrentTextColor());
	}

	@Test
	public void olderPharmacyScreensOpenInTurn() {
		// Launched directly without an account, so only the screens' own views are exercised.
		PharmacyRemindActivity remind = Screens.launch(PharmacyRemindActivity.class);
		// The labels are read as the first child of each layout.
		TextView timeLabel = (TextView) ((ViewGroup) remind.findViewById(R.id.layout_time)).getChildAt(0);
		TextView drugLabel = (TextView) ((ViewGroup) remind.findViewById(R.id.layout_drug)).getChildAt(0);
		click(remind, R.id.tb_switch);
		assertEquals(remind.getColor(R.color.gray), timeLabel.getCurrentTextColor());
		assertEquals(remind.getColor(R.color.gray), drugLabel.getCurrentTextColor());
		click(remind, R.id.tv_common_right);
		PharmacyEditorTimingActivity timing = Screens.follow(PharmacyEditorTimingActivity.class);
		turn(timing, R.id.wheelview_hour, 6);
		click(timing, R.id.layout_editor_timing);
		// The repeat screen opens from the timing screen's editor row, after the hour wheel has
		// been turned.
		waitText(Screens.follow(ClockRepeatActivity.class), R.id.tv_title, "重复");
	}

	@Test
	public void aDrugNamePopupHidesOnlyItsOwnDeleteButtons() {
		// Two adapters are built directly, without a screen, each rendering its one row into the
		// same parent.
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		PopDrugnameAdapter other = new PopDrugnameAdapter(RuntimeEnvironment.getApplication(), List.of("布地奈德"));
		View kept = other.getView(0, null, parent).findViewById(R.id.btn_pop_drugname_del);
		PopDrugnameAdapter popup = new PopDrugnameAdapter(RuntimeEnvironment.getApplication(), List.of("沙丁胺醇"));
		View hidden = popup.getView(0, null, parent).findViewById(R.id.btn_pop_drugname_del);
		// Hiding on one adapter must leave the other adapter's delete button visible, so the
		// adapters cannot share button state.
		popup.hideAllBtn();
		assertEquals(View.GONE, hidden.getVisibility());
		assertEquals(View.VISIBLE, kept.getVisibility());
	}
}
