/*
 * Drives the patient classroom from the home screen's fourth menu item: paging the article list,
 * counting views, favouring once, and listing and removing favourites. Each test registers a new
 * account through AccountsTest.register and waits for the first page of rows. Favourites are also
 * added directly through Api.ask on the same shared client, so they belong to the user just
 * registered.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Api.ask;
import static fenvozo.greenwinter.breath.Api.params;
import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.drag;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvozo.entity.PatientClassEntity;
import com.fenvozo.ui.MyCollectionActivity;
import com.fenvozo.ui.MyCollectionInfoActivity;
import com.fenvozo.ui.WardmateClassroomActivity;
import com.fenvozo.ui.WardmateClassroomInfoActivity;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The patient classroom's jobs (home menu4), each after registering, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

	@Before
	public void startServer() {
		AppServer.start();
	}

	static WardmateClassroomActivity classroom() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.menu4);
		WardmateClassroomActivity classroom = Screens.follow(WardmateClassroomActivity.class);
		ListView list = (ListView) classroom.findViewById(R.id.lv_wardmate_classroom);
		// The adapter is set only after the server replies, so the test waits for both an adapter
		// and at least one laid-out row.
		MainLooperWait.until("the first page", () -> list.getAdapter() != null && list.getChildCount() > 0, 10_000);
		return classroom;
	}

	@Test
	public void listShowsPagesAsTheUserScrollsToTheEnd() {
		WardmateClassroomActivity classroom = classroom();
		ListView list = (ListView) classroom.findViewById(R.id.lv_wardmate_classroom);
		assertEquals(10, list.getCount());
		View row = list.getChildAt(0);
		assertFalse(text(row, R.id.tv_subject).isEmpty());
		assertFalse(text(row, R.id.tv_adstract).isEmpty());
		// The publish time must look like yyyy-MM-dd HH:mm, for example 2024-03-05 14:07.
		assertTrue(text(row, R.id.tv_pubtime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(text(row, R.id.tv_views).matches("\\d+"));
		MainLooperWait.until("a cover", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_cover)).getDrawable() != null, 10_000);

		while (list.getLastVisiblePosition() < 9) drag(list, 100, 400, 100, 50);
		// The list is dragged upward until row 9, the last of the ten-row first page, is visible;
		// reaching the end is expected to load a second page of two rows, making 12.
		MainLooperWait.until("the second page", () -> list.getCount() == 12, 10_000);
		// Running the pending main-thread work lets the list finish layout, then the check
		// confirms the view stayed near the page boundary instead of jumping back to the top.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() <= 9 && list.getLastVisiblePosition() >= 10);

		// One more drag at the end is expected to show the last-page toast and add no rows.
		drag(list, 100, 400, 100, 50);
		waitToast("已经是最后一页了！");
		assertEquals(12, list.getCount());
	}

	@Test
	public void articleShowsItsTextCountsEachViewAndIsFavouredOnce() {
		WardmateClassroomActivity classroom = classroom();
		ListView list = (ListView) classroom.findViewById(R.id.lv_wardmate_classroom);
		int views = Integer.parseInt(text(list.getChildAt(0), R.id.tv_views));
		// Opens the first article twice; each open is expected to raise its count by one, so the
		// counts read views+1 and then views+2.
		for (int n = 1; n <= 2; n++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			WardmateClassroomInfoActivity info = Screens.follow(WardmateClassroomInfoActivity.class);
			Screens.waitText(info, R.id.tv_views, (views + n) + "次浏览");
			assertEquals(text(list.getChildAt(0), R.id.tv_subject), text(info.getWindow().getDecorView(), R.id.tv_subject));
			String cont = text(info.getWindow().getDecorView(), R.id.tv_cont);
			// The body must hold the expected phrase with no leftover markup, since no < character
			// may remain.
			assertTrue(cont, cont.contains("急性加重的信号") && !cont.contains("<"));
			// On the second visit, favouring twice is expected to succeed once and then report it
			// was already favoured.
			if (n == 2) {
				click(info, R.id.tv_common_right);
				waitToast("收藏成功！");
				click(info, R.id.tv_common_right);
				waitToast("已经收藏过了！");
			}
		}
	}

	@Test
	public void myFavouritesListOpenAndRemoveOneForGood() {
		// After the classroom opens, articles 3 and 5 are favoured through the API with favetype
		// 0, and rbcode 0 is taken as accepted.
		WardmateClassroomActivity classroom = classroom();
		for (int id : new int[] { 3, 5 })
			assertEquals(0, ask(true, Constant.SERVER_USERFAVE_ADD, params("bid", id, "favetype", "0")).optInt("rbcode"));
		click(classroom, R.id.tv_common_right);
		MyCollectionActivity faves = Screens.follow(MyCollectionActivity.class);
		ListView list = (ListView) faves.findViewById(R.id.lv_my_collention);
		MainLooperWait.until("two favourites", () -> list.getChildCount() == 2, 10_000);
		// The favourite added last, id 5, is expected to be listed first.
		assertEquals("5", text(list.getChildAt(0), R.id.tv_patientclass_id));

		list.performItemClick(list.getChildAt(1), 1, 1);
		MyCollectionInfoActivity info = Screens.follow(MyCollectionInfoActivity.class);
		Screens.waitText(info, R.id.tv_patientclass_id, "3");

		View row = list.getChildAt(0);
		// A leftward swipe across row 0, from 20 px inside its right edge to x = 20, is expected
		// to open the delete popup for that row.
		drag(list, row.getWidth() - 20, row.getTop() + 10, 20, row.getTop() + 10);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_del).performClick();
		waitToast("删除成功！");
		assertEquals(1, list.getCount());

		// A new favourites screen reloads from the server, which shows the deletion was stored and
		// not only removed from the adapter.
		faves = Screens.launch(MyCollectionActivity.class);
		ListView again = (ListView) faves.findViewById(R.id.lv_my_collention);
		MainLooperWait.until("the favourites", () -> again.getChildCount() == 1, 10_000);
		// One more second of main-looper time lets any late reload arrive before the count is
		// checked, so the single remaining item, id 3, is confirmed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, again.getCount());
		assertEquals(3, ((PatientClassEntity) again.getItemAtPosition(0)).getPatientclass_id());
	}
}
