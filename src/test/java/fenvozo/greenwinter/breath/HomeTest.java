/*
 * Robolectric tests of the home screen reached after registering or logging in. They cover the
 * side menu's profile, the weather that follows CityGeocoder's city, the assessment and exercise
 * panels, each entry's target screen, the double back press, and two dialogs built without data.
 * Server state is set beforehand through call, and a later login makes the home screen load it.
 * Tests that move the city advance the paused main looper ten minutes of virtual time before
 * waiting for the new address.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static fenvozo.greenwinter.breath.Screens.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.custom.view.DietToast;
import com.custom.view.IOSDialog;
import com.fenvozo.ui.AddSportClockActivity;
import com.fenvozo.ui.DietRecomActivity;
import com.fenvozo.ui.DrugreMinderActivity;
import com.fenvozo.ui.FoodActivity2;
import com.fenvozo.ui.MyInfomationActivity;
import com.fenvozo.ui.MyNutritionActivity;
import com.fenvozo.ui.PersonalStatusActivity;
import com.fenvozo.ui.SportActivity;
import com.fenvozo.ui.SportClockActivity;
import com.fenvozo.ui.StartSportActivity2;
import com.fenvozo.ui.SystemSetActivity;
import com.fenvozo.ui.WardmateClassroomActivity;
import com.fenvozo.ui.WardmateTalkActivity;
import com.fenvozo.ui.WeatherActivity;
import com.loopj.android.http.RequestParams;
import com.main.Constant;
import com.main.FirstActivity;
import com.main.MainActivity;
import com.x.sildemenu.view.SidleMenu;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, each after logging in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Runs before each test, so every test starts after AppServer.start() with CityGeocoder at the
	 * same city.
	 */
	@Before
	public void startServer() {
		AppServer.start();
		CityGeocoder.moveTo("北京市");
	}

	/** Sends one request through the app's client (and so with its session) and asserts rbcode 0. */
	static void call(String url, RequestParams params) {
		// optInt's default of 2 makes a missing rbcode fail like any non-zero code. The URL serves
		// as the assertion message.
		assertEquals(url, 0, Api.ask(true, url, params).optInt("rbcode", 2));
	}

	@Test
	public void sideMenuShowsNicknameAvatarAndPhone() {
		String phone = AccountsTest.newPhone();
		AccountsTest.register(phone, "secret");
		// The two saves use ptype 0 with realname and ptype 6 with header. The login that follows
		// is what makes the side menu show them.
		call(Constant.SERVER_USER_INFO_SAVE, Api.params("ptype", "0", "realname", "小林"));
		call(Constant.SERVER_USER_INFO_SAVE, Api.params("ptype", "6", "header", "http://www.app-server.example/data/img/class_cover.png"));

		MainActivity main = AccountsTest.login(phone, "secret");
		waitText(main, R.id.tv_user_name, "小林");
		assertEquals(phone, text(main, R.id.tv_phone_num));
		ImageView avatar = (ImageView) main.findViewById(R.id.head_img);
		MainLooperWait.until("the avatar", () -> avatar.getDrawable() != null, 10_000);

		SidleMenu menu = (SidleMenu) main.findViewById(R.id.sidle_menu);
		// The menu starts with a non-zero scrollX. One tap on iv_left_menu plus a second of frames
		// brings its scroll back to 0.
		assertNotEquals(0, menu.getScrollX());
		click(main, R.id.iv_left_menu);
		Screens.frames(main, 1_000);
		assertEquals(0, menu.getScrollX());
	}

	@Test
	public void weatherFollowsTheLocatedCity() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		waitText(main, R.id.tv_address, "北京市");
		// The pattern is an optional minus, digits and a degree sign. Waiting for it shows that
		// the weather arrived, not just the address.
		MainLooperWait.until("Beijing's weather", () -> text(main, R.id.air_du).matches("-?\\d+°"), 10_000);
		String beijing = text(main, R.id.air_du) + text(main, R.id.tv_air_quality);
		assertNotNull(((ImageView) main.findViewById(R.id.iv_weather_img)).getDrawable());

		CityGeocoder.moveTo("广州市");
		// idleFor runs every delayed task due within the ten minutes, which lets the home screen
		// pick up the moved city.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitText(main, R.id.tv_address, "广州市");
		// Guangzhou's values are only known to differ from Beijing's, so the wait compares the
		// joined temperature and air-quality strings.
		MainLooperWait.until("Guangzhou's weather", () -> !beijing.equals(text(main, R.id.air_du) + text(main, R.id.tv_air_quality)), 10_000);
		String guangzhou = text(main, R.id.air_du) + text(main, R.id.tv_air_quality);

		// For 不存在市 the address updates but the previous weather stays. The extra two seconds give
		// a late answer the chance to overwrite it.
		CityGeocoder.moveTo("不存在市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitText(main, R.id.tv_address, "不存在市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(guangzhou, text(main, R.id.air_du) + text(main, R.id.tv_air_quality));

		// Haze of a middle degree (code 54) has no icon of its own: the unknown weather's icon shows.
		CityGeocoder.moveTo("保定市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitText(main, R.id.air_du, "-3°");
		ImageView icon = (ImageView) main.findViewById(R.id.iv_weather_img);
		// getCreatedFromResId tells which drawable resource the icon was built from.
		assertEquals(R.drawable.wd53, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newUserIsOfferedTheAssessmentAndExerciseAndARecordIsShown() {
		String phone = AccountsTest.newPhone();
		MainActivity main = AccountsTest.register(phone, "secret");
		waitVisible(main, R.id.layout_assess);
		waitVisible(main, R.id.layout3_sport_start);

		// The two record updates, stat 0 then stat 1, make the next login show the record panel
		// with one day and a total count of 1.
		call(Constant.SERVER_EXERCISERECORD_UPDATERECORD, Api.params("stat", "0"));
		call(Constant.SERVER_EXERCISERECORD_UPDATERECORD, Api.params("stat", "1"));
		main = AccountsTest.login(phone, "secret");
		waitVisible(main, R.id.layout3_sport_record);
		assertEquals("1", text(main, R.id.tv_sport_day));
		assertTrue(text(main, R.id.tv_sport_num), text(main, R.id.tv_sport_num).endsWith("总次数：1"));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// Each row holds the tapped view and the screen it opens. Two rows add the screen that the
		// first one opens in turn for a new user.
		Object[][] entries = {
			{ R.id.menu1, DrugreMinderActivity.class }, { R.id.menu2, SportClockActivity.class, AddSportClockActivity.class },
			{ R.id.menu3, MyNutritionActivity.class }, { R.id.menu4, WardmateClassroomActivity.class },
			{ R.id.menu5, DietRecomActivity.class }, { R.id.menu6, WardmateTalkActivity.class },
			{ R.id.menu7, SystemSetActivity.class }, { R.id.btn_start_assess, PersonalStatusActivity.class },
			{ R.id.layout_food_recommend, FoodActivity2.class, PersonalStatusActivity.class }, { R.id.btn_start_trip, SportActivity.class },
			{ R.id.btn_start_sport, StartSportActivity2.class }, { R.id.tv_air_quality, WeatherActivity.class },
			{ R.id.menu_head, MyInfomationActivity.class } };
		for (Object[] entry : entries) {
			click(main, (Integer) entry[0]);
			// Two seconds of virtual time let the click's work run before the opened screen is
			// followed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) entry[1];
			Activity opened = Screens.follow(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Finishing each opened screen leaves main in front for the next tap.
			opened.finish();
			if (entry.length > 2) {
				// A new user's empty reminder list opens the add form; a plan without an assessment opens the assessment.
				@SuppressWarnings("unchecked")
				Class<? extends Activity> next = (Class<? extends Activity>) entry[2];
				Screens.follow(next).finish();
			}
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesAndEndsTheLocating() throws InterruptedException {
		MainActivity open = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// A second MainActivity is built beside the registered one, so the back presses close only
		// this one while open keeps running.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		waitText(main, R.id.tv_address, "北京市");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press shows the toast and leaves the screen open. A second press right
		// after finishes it.
		assertTrue("再按一次退出程序", ShadowToast.showedToast("再按一次退出程序"));
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// Once the closed screen is destroyed, a city move still reaches open but must leave
		// main's address at 北京市.
		home.pause().stop().destroy();
		CityGeocoder.moveTo("广州市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitText(open, R.id.tv_address, "广州市");
		// The real sleep lets background threads post their answers before the final idle runs
		// them.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市", text(main, R.id.tv_address));
	}

	@Test
	public void dialogsBuiltWithoutTheirDataShowAndClose() {
		// FirstActivity only supplies a context for the two dialogs.
		Activity screen = Screens.launch(FirstActivity.class);
		boolean[] closed = new boolean[1];
		// The callback sets closed[0]. A one-element array is used because a lambda cannot assign
		// a local variable.
		DietToast diet = new DietToast(screen, () -> closed[0] = true);
		diet.show();
		diet.findViewById(R.id.iv_close).performClick();
		assertTrue(closed[0]);

		IOSDialog confirm = new IOSDialog(screen, R.style.Theme_Ios_Dialog);
		confirm.show();
		confirm.findViewById(R.id.btn_ok).performClick();
		assertTrue(!confirm.isShowing());
	}
}
