/*
 * Tests the weather screen against the local AppServer, with the CityGeocoder shadow placing the
 * device in a city. Each test registers a fresh account and opens the screen from the home screen,
 * or builds WeatherActivity directly. It then compares the text the screen shows with the server's
 * weather/getinfo answer for the same city, fetched through the app's own client. Waits go through
 * MainLooperWait, which runs the main looper until a condition holds or its time limit passes. The
 * city list tests drive the popup's filter, side bar and list directly.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.view.MyPm25View;
import com.fenvozo.ui.AirActivity;
import com.fenvozo.ui.CitySelectActivity;
import com.fenvozo.ui.WeatherActivity;
import com.fenvozo.util.XSharedPreferences;
import com.main.Constant;
import com.main.MainActivity;
import com.sort.view.SideBar;
import com.sort.view.SortAdapter;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The weather screen's jobs, from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class WeatherTest {

	@Before
	public void startServer() {
		// The device is placed in Beijing before every test, so the screen's first location report
		// names 北京市 unless a test moves it.
		AppServer.start();
		CityGeocoder.moveTo("北京市");
	}

	/** The server's answer to weather/getinfo for the city, through the app's client (and session). */
	static JSONObject weather(String city) {
		return Api.ask(false, Constant.SERVER_WEATHER_GETINFO, Api.params("city", city));
	}

	/** What the weather screen shows of the answer's weatherdata, as the user reads it. */
	private static String shown(Activity a) {
		// Joins the screen's text views in a fixed order; expected has to build its string in the
		// same order with the same labels, or no comparison can match.
		return text(a, R.id.tv_today_temp_index) + text(a, R.id.tv_min_temp) + text(a, R.id.tv_max_temp) + text(a, R.id.tv_humidity)
				+ text(a, R.id.tv_wind) + text(a, R.id.tv_suggest) + text(a, R.id.tv_atmos) + text(a, R.id.tv_pm25)
				+ text(a, R.id.tv_pm10) + text(a, R.id.tv_zi) + text(a, R.id.tv_layout6_pm25_quality) + text(a, R.id.tv_temperature7);
	}

	private static String expected(JSONObject d) throws Exception {
		// Adds the labels the screen puts around each value, e.g. a humidity of "40" must read
		// "湿度：40%", and each temperature gets a trailing "°".
		return d.getString("cur_temperature") + "°" + d.getString("min_temperature") + "°" + d.getString("max_temperature") + "°"
				+ "湿度：" + d.getString("humidity") + "%" + "风速：" + d.getString("wind_direct") + " " + d.getString("win_power")
				+ d.getString("suggest") + "大气压：" + d.getString("atmosphericpressure") + "百帕" + "pm25：" + d.getString("pm25")
				+ "pm10：" + d.getString("pm10") + "紫外线：" + d.getString("ziwaixian") + d.getString("pm25_quality")
				+ "周平均气温: " + d.getString("week_average_temperature");
	}

	private static void waitWeather(Activity weather, String city) throws Exception {
		// The expected text is fetched once before the wait, so the screen's own request must get
		// the same weatherdata for the comparison ever to succeed within the 10 seconds.
		String want = expected(weather(city).getJSONObject("weatherdata"));
		MainLooperWait.until("the weather of " + city, () -> want.equals(shown(weather)), 10_000);
	}

	private static void openWeather(MainActivity main) {
		click(main, R.id.tv_air_quality);
		// Advances the main looper's clock by 2 seconds so that delayed work posted by the click
		// runs before Screens.follow looks for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w411dp-h1200dp") // tall enough for the whole screen in one picture
	public void showsTheLocatedCitysWeatherAndWeek() throws Exception {
		openWeather(AccountsTest.register(AccountsTest.newPhone(), "secret"));
		WeatherActivity weather = Screens.follow(WeatherActivity.class);
		waitText(weather, R.id.tv_air_right, "北京市");
		waitWeather(weather, "北京市");
		// Asks for "北京" without 市; the pm25 gauge and the week below are checked against this
		// answer.
		JSONObject d = weather("北京").getJSONObject("weatherdata");
		assertEquals(d.getInt("pm25"), ((MyPm25View) weather.findViewById(R.id.pm25_view)).getSpiroIndex());

		LinearLayout week = (LinearLayout) weather.findViewById(R.id.layout_week);
		// Seven day columns with six other views between them, so day k sits at child 2k.
		assertEquals(7 + 6, week.getChildCount());
		JSONArray days = d.getJSONArray("futureweather");
		// getValue runs from 1 for Monday to 7 for Sunday, so a Wednesday gives index 2, "周三".
		String today = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }[LocalDate.now().getDayOfWeek().getValue() - 1];
		for (int k = 0; k < 7; k++) {
			LinearLayout day = (LinearLayout) week.getChildAt(2 * k);
			TextView name = (TextView) day.getChildAt(0);
			assertEquals(days.getJSONObject(k).getString("weekname"), name.getText().toString());
			// In each day column, child 0 holds the weekday name and child 2 the day temperature
			// with "°".
			assertEquals(days.getJSONObject(k).getString("day_temperature") + "°", ((TextView) day.getChildAt(2)).getText().toString());
			// The device's weekday alone is highlighted (the server's week starts at its own today).
			assertEquals(today.equals(name.getText().toString()), name.getCurrentTextColor() == weather.getColor(R.color.white));
		}
		System.out.println("screen: " + Screens.shoot(weather, new File("target/screens"), "weather"));
	}

	@Test
	public void aCityPickedFromTheListShowsItsWeather() throws Exception {
		openWeather(AccountsTest.register(AccountsTest.newPhone(), "secret"));
		WeatherActivity weather = Screens.follow(WeatherActivity.class);
		waitWeather(weather, "北京市");
		click(weather, R.id.tv_air_right);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.pop_lv_city);
		TextView filter = (TextView) pop.getContentView().findViewById(R.id.filter_edit);
		// The full list holds 42 cities; filtering by "guang" leaves only 广州, and an empty filter
		// brings all 42 back.
		assertEquals(42, list.getCount());

		filter.setText("guang");
		assertEquals(1, list.getCount());
		assertEquals("广州", ((SortAdapter) list.getAdapter()).getItem(0).getName());
		filter.setText("");
		assertEquals(42, list.getCount());

		SideBar bar = (SideBar) pop.getContentView().findViewById(R.id.sidrbar);
		// touchLetter derives its y from the bar's height, and the list must have finished layout
		// before its first visible position can be compared.
		MainLooperWait.until("a laid-out city list", () -> bar.getHeight() > 0 && !list.isLayoutRequested(), 5_000);
		touchLetter(bar, 'S');
		int first = ((SortAdapter) list.getAdapter()).getPositionForSection('S');
		// A position above 0 makes the jump a real scroll rather than the list's starting state.
		assertTrue(first > 0);
		MainLooperWait.until("the S cities at the top", () -> list.getFirstVisiblePosition() == first, 5_000);

		filter.setText("上");
		// Under the filter "上" the first row is expected to be 上海; picking position 0 must close
		// the popup and put the name on the screen.
		list.performItemClick(null, 0, 0);
		assertFalse(pop.isShowing());
		assertEquals("上海", text(weather, R.id.tv_air_right));
		waitWeather(weather, "上海");
	}

	/** Touches the letter on the (laid-out) side bar and lifts the finger. */
	static void touchLetter(SideBar bar, char letter) {
		// The bar's height is split evenly among the 27 entries A to Z and #, and the touch goes
		// to the middle of the letter's band, e.g. S, index 18, on a 540-pixel bar: (18 + 0.5) ×
		// 540 / 27 = 370.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 5 pixels in from the bar's left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void reopeningShowsTheLastWeatherAtOnce() throws Exception {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		openWeather(main);
		WeatherActivity weather = Screens.follow(WeatherActivity.class);
		waitWeather(weather, "北京市");
		String beijing = shown(weather);
		weather.finish();

		CityGeocoder.moveTo("广州市");
		openWeather(main);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only create runs here, so the check below sees what the screen shows before it is
		// started.
		ActivityController<WeatherActivity> again = Robolectric.buildActivity(WeatherActivity.class, next).create();
		// Before starting, the screen already shows Beijing's weather from the first visit,
		// although the device has moved to Guangzhou.
		assertEquals(beijing, shown(again.get()));
		again.start().resume().visible();
		waitWeather(again.get(), "广州市");
		assertNotEquals(beijing, shown(again.get()));
	}

	@Test
	public void aClosedWeatherScreenStopsLocating() {
		ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class).setup();
		waitText(screen.get(), R.id.tv_air_right, "北京市");
		// Once the screen is destroyed, its location reports must end.
		screen.pause().stop().destroy();
		CityGeocoder.moveTo("广州市");
		// Runs every main-looper task due within the next 31 minutes, so any repeated location
		// report the screen had planned would have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		long end = System.currentTimeMillis() + 1_000;
		// Lets one second of real time pass while the looper keeps running, so a look-up still
		// running on another thread gets the chance to post its result.
		MainLooperWait.until("a second", () -> System.currentTimeMillis() > end, 5_000);
		assertEquals("北京市", text(screen.get(), R.id.tv_air_right));
	}

	@Test
	public void aNonNumericPm25OrDayPictureLeavesTheRestShown() throws Exception {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		// Empties pm25 and the first day's picture, then stores the changed weatherdata under
		// "weatherdata". The screen, built through create only, must show it without any request.
		JSONObject d = weather("北京").getJSONObject("weatherdata").put("pm25", "");
		d.getJSONArray("futureweather").getJSONObject(0).put("day_info_img", "");
		XSharedPreferences.saveStringData(RuntimeEnvironment.getApplication(), "weatherdata", d.toString());
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).create().get();
		assertEquals(expected(d), shown(weather));
		// The empty fields must neither blank the other text views nor drop any of the week's 13
		// children.
		assertEquals(7 + 6, ((LinearLayout) weather.findViewById(R.id.layout_week)).getChildCount());
	}

	@Test
	public void airScreenOpensTheCityListWhichClosesOnAPick() {
		click(Screens.launch(AirActivity.class), R.id.tv_air_right);
		CitySelectActivity select = Screens.follow(CitySelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.country_lvcountry);
		assertEquals(42, list.getCount());
		// The pinyin filter "xi" must leave exactly 西安 and 西宁, in that order.
		Screens.type(select, R.id.filter_edit, "xi");
		assertEquals("[西安, 西宁]", names(list));
		list.performItemClick(null, 0, 0);
		// Picking a row must finish the city list.
		assertTrue(select.isFinishing());
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder("[");
		// Reads names through the adapter, so rows that have not been laid out as views are
		// included.
		for (int k = 0; k < list.getCount(); k++) b.append(k == 0 ? "" : ", ").append(((SortAdapter) list.getAdapter()).getItem(k).getName());
		return b.append("]").toString();
	}
}
