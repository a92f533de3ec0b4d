/*
 * Tests the exercise reminders opened from the home screen's menu2: the empty list, adding,
 * editing and deleting. Reminders are set up either through the add screen's wheels and day popup
 * or by posting RequestParams directly with Api.ask. The list is read back as "time|days" strings
 * from its visible rows, which come in time order. An edit or delete is confirmed by its toast,
 * after which the edit screen is finished and the list is opened again from the home screen.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.turn;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static fenvozo.greenwinter.breath.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.fenvozo.ui.AddSportClockActivity;
import com.fenvozo.ui.ClockRepeatActivity;
import com.fenvozo.ui.EditSportClockActivity;
import com.fenvozo.ui.SportClockActivity;
import com.fenvozo.ui.SportEditorTimingActivity;
import com.loopj.android.http.RequestParams;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exercise reminders: listed, added, edited and deleted, from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SportClockTest {
	/**
	 * The k-th day flag is sent under DAYS[k], so "weekday" carries the seventh, the Sunday flag.
	 * More than seven flags would run past this array.
	 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "weekday" };

	@Before
	public void startServer() {
		AppServer.start();
	}

	/** Reminder parameters: time in seconds after midnight, followed by day flags Monday to Sunday. */
	private static RequestParams reminder(int time, int... days) {
		RequestParams params = new RequestParams();
		// Time travels as a string of seconds after midnight; for example, 7:30 is 7 × 3600 + 30 ×
		// 60 = 27000.
		params.put("time", String.valueOf(time));
		for (int k = 0; k < days.length; k++) params.put(DAYS[k], String.valueOf(days[k]));
		return params;
	}

	private static int code(String url, RequestParams params) {
		// A reply without rbcode gives 99, and 0 is the success code that the edit test expects.
		return Api.ask(true, url, params).optInt("rbcode", 99);
	}

	/** Opens the day popup, sets each day's box (Monday first) and confirms. */
	private static void pickDays(Activity screen, boolean... days) {
		click(screen, R.id.layout_editor_timing);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		int[] boxes = { R.id.cb_week1, R.id.cb_week2, R.id.cb_week3, R.id.cb_week4, R.id.cb_week5, R.id.cb_week6, R.id.cb_week7 };
		for (int k = 0; k < 7; k++) {
			CheckBox box = (CheckBox) popup.getContentView().findViewById(boxes[k]);
			// Only boxes whose state differs from the wanted one are clicked, so boxes already
			// preset by the screen are not toggled off.
			if (box.isChecked() != days[k]) box.performClick();
		}
		popup.getContentView().findViewById(R.id.iv_ok).performClick();
	}

	/** The list's rows as "time|days", once the list shows them. */
	private static List<String> rows(SportClockActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_sport_clock);
		MainLooperWait.until("the reminders", () -> {
			// Each poll advances the main looper by one 16 ms frame so that the list can lay out
			// its rows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return list.getChildCount() > 0;
		}, 10_000);
		List<String> rows = new ArrayList<>();
		// Only the rows laid out as children are read, which covers the two or fewer reminders
		// these tests make.
		for (int k = 0; k < list.getChildCount(); k++) {
			View row = list.getChildAt(k);
			rows.add(((TextView) row.findViewById(R.id.tv_time)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_week)).getText());
		}
		return rows;
	}

	/** Taps the first row beside its switch, as a finger does. */
	private static void tapFirstRow(SportClockActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_sport_clock);
		// The tap lands at x = 5, the row's left edge beside its switch, halfway down the first
		// row.
		float y = list.getChildAt(0).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
		// 500 ms of idling lets the list turn the down-and-up pair into an item click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static SportClockActivity openList(MainActivity main) {
		click(main, R.id.menu2);
		return Screens.follow(SportClockActivity.class);
	}

	@Test
	public void withoutRemindersTheListSendsToTheAddScreen() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		openList(main);
		// With no reminders, the list shows this toast and then starts the add screen.
		waitToast("请先添加锻炼提醒！");
		Screens.follow(AddSportClockActivity.class);
	}

	@Test
	public void addedRemindersListInTimeOrder() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		openList(main);
		AddSportClockActivity add = Screens.follow(AddSportClockActivity.class);
		turn(add, R.id.wheelview_hour, 7);
		turn(add, R.id.wheelview_minute, 30);
		pickDays(add, true, true, true, true, true, false, false);
		assertEquals("周一  周二  周三  周四  周五  ", ((TextView) add.findViewById(R.id.tv_week_text)).getText().toString());
		click(add, R.id.tv_common_right);
		SportClockActivity list = Screens.follow(SportClockActivity.class);
		// The row's time is formatted as "7 : 30", and the five chosen days are each followed by
		// two spaces.
		assertEquals(List.of("7 : 30|周一  周二  周三  周四  周五  "), rows(list));

		click(list, R.id.tv_common_right);
		add = Screens.follow(AddSportClockActivity.class);
		turn(add, R.id.wheelview_hour, 6);
		turn(add, R.id.wheelview_minute, 5);
		pickDays(add, true, true, true, true, true, true, true);
		// When all seven days are chosen, the text becomes 每天 in place of a list of days.
		waitText(add, R.id.tv_week_text, "每天");
		click(add, R.id.tv_common_right);
		// The 6:05 reminder, added second, is listed first, and its minute is padded to "05".
		assertEquals(List.of("6 : 05|每天", "7 : 30|周一  周二  周三  周四  周五  "), rows(Screens.follow(SportClockActivity.class)));
	}

	@Test
	public void editedReminderListsItsNewTimeAndDays() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// 7:30 on Monday, Wednesday and Friday is added directly, so the list opens with that
		// reminder.
		assertEquals(0, code(Constant.SERVER_EXERCISEREMINDER_ADD, reminder(7 * 3600 + 30 * 60, 1, 0, 1, 0, 1, 0, 0)));
		SportClockActivity list = openList(main);
		assertEquals(List.of("7 : 30|周一  周三  周五  "), rows(list));
		tapFirstRow(list);
		EditSportClockActivity edit = Screens.follow(EditSportClockActivity.class);
		// The edit screen opens with the reminder's hour and minute on its wheels and its days in
		// the text.
		assertEquals(7, ((WheelView) edit.findViewById(R.id.wheelview_hour)).getCurrentItem());
		assertEquals(30, ((WheelView) edit.findViewById(R.id.wheelview_minute)).getCurrentItem());
		assertEquals("周一  周三  周五  ", ((TextView) edit.findViewById(R.id.tv_week_text)).getText().toString());
		turn(edit, R.id.wheelview_hour, 21);
		pickDays(edit, false, false, false, false, false, true, true);
		click(edit, R.id.tv_common_right);
		waitToast("成功");
		// The edit screen is finished by hand, and a new list from the home screen shows the
		// server's state.
		edit.finish();
		assertEquals(List.of("21 : 30|周六  周日  "), rows(openList(main)));
	}

	@Test
	public void deletedReminderIsGone() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// Two daily reminders at 8:00 and 9:00; their reply codes are not checked.
		code(Constant.SERVER_EXERCISEREMINDER_ADD, reminder(8 * 3600, 1, 1, 1, 1, 1, 1, 1));
		code(Constant.SERVER_EXERCISEREMINDER_ADD, reminder(9 * 3600, 1, 1, 1, 1, 1, 1, 1));
		SportClockActivity list = openList(main);
		assertEquals(List.of("8 : 00|每天", "9 : 00|每天"), rows(list));
		tapFirstRow(list);
		EditSportClockActivity edit = Screens.follow(EditSportClockActivity.class);
		click(edit, R.id.btn_del);
		waitToast("成功");
		edit.finish();
		assertEquals(List.of("9 : 00|每天"), rows(openList(main)));
	}

	@Test
	public void olderTimingScreenOpensTheRepeatScreen() {
		// The older timing screen is launched directly, with no account, and its day row must open
		// the repeat screen titled 重复.
		SportEditorTimingActivity timing = Screens.launch(SportEditorTimingActivity.class);
		turn(timing, R.id.wheelview_minute, 45);
		click(timing, R.id.layout_editor_timing);
		waitText(Screens.follow(ClockRepeatActivity.class), R.id.tv_title, "重复");
	}
}
