/*
 * Robolectric tests that drive the diet recommendation screen opened from the home menu. They
 * compare what its grid, popups and dialogs show with answers fetched through Api.ask using the
 * same parameters. openList registers a fresh account and follows the menu5 tap to
 * DietRecomActivity. nextPage then runs the main looper until the grid's adapter is replaced, and
 * every page, filter or order change is detected this way. The helpers turn JSON pages into plain
 * lists of names or ids, so the grid and the server answer compare as lists.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Api.ask;
import static fenvozo.greenwinter.breath.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.view.DietToast;
import com.fenvozo.ui.DietRecomActivity;
import com.fenvozo.ui.FoodsRecommendationActivity;
import com.fenvozo.ui.FoodsSearchActivity;
import com.loopj.android.http.RequestParams;
import com.main.Constant;
import com.main.MainActivity;
import com.sort.view.SideBar;
import com.sort.view.SortAdapter;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The food list's jobs, each from the home screen's menu5. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class FoodListTest {
	/**
	 * The expected food names, in order, of the page shown after picking pop3 in the type popup.
	 * The fat-order check needs only the same set of names, not this order.
	 */
	static final String[] VEGETABLES = { "菠菜", "西兰花", "胡萝卜", "番茄", "白菜", "南瓜", "土豆", "香菇" };

	/**
	 * Runs before each test, so every test starts after AppServer.start() with CityGeocoder moved
	 * to the same city.
	 */
	@Before
	public void startServer() {
		AppServer.start();
		CityGeocoder.moveTo("北京市");
	}

	static DietRecomActivity openList() {
		// Each call registers a new phone number, so no two tests share an account.
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.menu5);
		return Screens.follow(DietRecomActivity.class);
	}

	/** Waits for the grid to take a new page (each answer sets a new adapter) and returns its foods. */
	static List<JSONObject> nextPage(DietRecomActivity list, ListAdapter before) {
		GridView grid = (GridView) list.findViewById(R.id.gv_foods);
		// Passing the adapter that was showing before an action makes the wait end only once a
		// different adapter is set, and passing null accepts the first one. An answer that kept
		// the same adapter would end in the ten-second timeout.
		MainLooperWait.until("a page of foods", () -> grid.getAdapter() != null && grid.getAdapter() != before, 10_000);
		List<JSONObject> foods = new ArrayList<>();
		// Items are cast to JSONObject, so the adapter's getItem has to return the JSON rows it
		// was built from.
		for (int k = 0; k < grid.getAdapter().getCount(); k++) foods.add((JSONObject) grid.getAdapter().getItem(k));
		return foods;
	}

	static ListAdapter shown(DietRecomActivity list) {
		// Read just before an action and handed to nextPage as the adapter to wait past.
		return ((GridView) list.findViewById(R.id.gv_foods)).getAdapter();
	}

	static List<String> values(List<JSONObject> foods, String key) throws Exception {
		List<String> values = new ArrayList<>();
		// getString throws JSONException on a missing key, which fails the test instead of adding
		// a null.
		for (JSONObject f : foods) values.add(f.getString(key));
		return values;
	}

	/** A page of all foods, by protein when protein is 1, as the grid asks for it. */
	static JSONObject page(int page, int protein) {
		// The fixed values match the grid's default query. page(n, 0) is therefore the reference
		// for the grid's n-th page, and page(1, 1) for its first page in protein order.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("food_type", "-1");
		params.put("proteinorder", String.valueOf(protein));
		params.put("fatorder", "0");
		params.put("last_food_id", "0");
		return ask(true, Constant.SERVER_DIETREC_LIST, params);
	}

	static void assertDescending(List<JSONObject> foods, String key) throws Exception {
		// Neighbours are compared with >=, so equal values pass, and a list of zero or one food
		// passes trivially.
		for (int k = 1; k < foods.size(); k++) assertTrue(key, foods.get(k - 1).getInt(key) >= foods.get(k).getInt(key));
	}

	/** Drags the grid up by a finger all the way to its end, then holds still and lifts the finger. */
	static void dragToEnd(GridView grid) {
		// Every event shares the down time t and carries a made-up event time, so the gesture does
		// not depend on the real clock.
		long t = SystemClock.uptimeMillis();
		// The finger starts in the horizontal middle, 5 px above the bottom edge.
		float x = grid.getWidth() / 2f, y = grid.getHeight() - 5;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sixty moves of 60 px take the finger 3600 px up over 600 ms of event time, far past the
		// grid's height.
		for (int k = 1; k <= 60; k++) grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y - 60 * k, 0));
		// A last move at the same point 1400 ms later holds the finger still, so the lift carries
		// no fling speed.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2_000, MotionEvent.ACTION_MOVE, x, y - 3_600, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2_010, MotionEvent.ACTION_UP, x, y - 3_600, 0));
		// Advancing the paused main looper by 500 ms runs the scroll callbacks before the
		// load-more button is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void gridShowsTheFirstPageWithPicturesAndNutrients() throws Exception {
		DietRecomActivity list = openList();
		List<JSONObject> foods = nextPage(list, null);
		// Comparing the JSON strings checks the order and every field of each food, not just the
		// names.
		JSONArray first = page(1, 0).getJSONArray("list");
		assertEquals(first.toString(), new JSONArray(foods).toString());
		GridView grid = (GridView) list.findViewById(R.id.gv_foods);
		// Cells exist only after layout, so the test waits for children before reading the first
		// one.
		MainLooperWait.until("the grid's cells", () -> grid.getChildCount() > 0, 5_000);
		View cell = grid.getChildAt(0);
		JSONObject food = first.getJSONObject(0);
		assertEquals(food.getString("food_name"), ((TextView) cell.findViewById(R.id.tv_food_name)).getText().toString());
		// The cell's four nutrient views are joined in protein, fat, carbohydrate and vitamin D
		// order, then compared with the food's comp_ fields joined the same way.
		assertEquals(food.getString("comp_protein") + food.getString("comp_fat") + food.getString("comp_carbohydrate") + food.getString("comp_vitaminD"),
				"" + ((TextView) cell.findViewById(R.id.tv_protein)).getText() + ((TextView) cell.findViewById(R.id.tv_fat)).getText()
						+ ((TextView) cell.findViewById(R.id.tv_sweet)).getText() + ((TextView) cell.findViewById(R.id.tv_vitamine)).getText());
		ImageView picture = (ImageView) cell.findViewById(R.id.iv_food_img);
		// The picture arrives asynchronously, so any drawable being set counts as loaded.
		MainLooperWait.until("the food's picture", () -> picture.getDrawable() != null, 10_000);
	}

	@Test
	public void typeFilterAndNutrientOrders() throws Exception {
		DietRecomActivity list = openList();
		nextPage(list, null);
		click(list, R.id.cb_foods_select);
		// The latest popup is the type list opened by the cb_foods_select click.
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(types.isShowing());
		types.getContentView().findViewById(R.id.pop3).performClick();
		assertFalse(types.isShowing());
		List<JSONObject> foods = nextPage(list, shown(list));
		assertEquals(List.of(VEGETABLES), values(foods, "food_name"));

		// The first protein click keeps the type filter: the page holds the same eight foods in
		// descending protein.
		click(list, R.id.cb_protein_order);
		foods = nextPage(list, shown(list));
		assertEquals(8, foods.size());
		assertDescending(foods, "comp_protein");
		// The second click turns protein order off. Its page is awaited so that it is not mistaken
		// for the fat-order page.
		click(list, R.id.cb_protein_order);
		nextPage(list, shown(list));
		click(list, R.id.cb_fat_order);
		foods = nextPage(list, shown(list));
		// Fat order also keeps the filter, so only membership in VEGETABLES is checked.
		assertTrue(List.of(VEGETABLES).containsAll(values(foods, "food_name")));
		assertDescending(foods, "comp_fat");

		click(list, R.id.cb_foods_select);
		// pop1 is expected to drop the filter, giving a full page of ten foods.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop1).performClick();
		assertEquals(10, nextPage(list, shown(list)).size());
	}

	@Test
	public void loadMorePagesToTheLastPageAndANewOrderStartsAtPageOne() throws Exception {
		DietRecomActivity list = openList();
		List<JSONObject> foods = nextPage(list, null);
		GridView grid = (GridView) list.findViewById(R.id.gv_foods);
		View more = list.findViewById(R.id.btn_load_more);
		MainLooperWait.until("the grid's cells", () -> grid.getChildCount() > 0, 5_000);
		// The load-more button stays hidden until the grid is dragged to its end.
		assertEquals(View.GONE, more.getVisibility());
		for (int page = 2; page <= 3; page++) {
			dragToEnd(grid);
			assertEquals(View.VISIBLE, more.getVisibility());
			more.performClick();
			foods = nextPage(list, shown(list));
			// The ids are compared with page(page, 0) alone, so each load-more must replace the
			// grid's items rather than append to them.
			assertEquals(values(listOf(page(page, 0).getJSONArray("list")), "food_id"), values(foods, "food_id"));
			assertEquals(View.GONE, more.getVisibility());
		}
		// The third page holds four foods, fewer than a full page. A further load-more then only
		// shows the toast.
		assertEquals(4, foods.size());
		dragToEnd(grid);
		more.performClick();
		assertTrue("已经是最后一页了！", ShadowToast.showedToast("已经是最后一页了！"));

		// Changing the order resets paging: the grid must match page(1, 1), not a fourth page.
		click(list, R.id.cb_protein_order);
		foods = nextPage(list, shown(list));
		assertEquals(values(listOf(page(1, 1).getJSONArray("list")), "food_id"), values(foods, "food_id"));
	}

	static List<JSONObject> listOf(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		// Keeps the array's order, and getJSONObject fails on any element that is not an object.
		for (int k = 0; k < array.length(); k++) list.add(array.getJSONObject(k));
		return list;
	}

	@Test
	public void searchListPicksAFoodByNameOrPinyin() throws Exception {
		DietRecomActivity list = openList();
		nextPage(list, null);
		click(list, R.id.tv_common_right);
		PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(search.isShowing());
		ListView names = (ListView) search.getContentView().findViewById(R.id.lv_foods);
		TextView filter = (TextView) search.getContentView().findViewById(R.id.filter_edit);
		// The search popup starts with all 24 foods.
		assertEquals(24, names.getCount());
		SideBar bar = (SideBar) search.getContentView().findViewById(R.id.sidrbar);
		// The touched letter and the scroll only mean something once the side bar is measured and
		// the list is laid out.
		MainLooperWait.until("a laid-out food list", () -> bar.getHeight() > 0 && !names.isLayoutRequested(), 5_000);
		WeatherTest.touchLetter(bar, 'X');
		int first = ((SortAdapter) names.getAdapter()).getPositionForSection('X');
		// Requiring the first X row to be above 0 makes the scroll to it observable.
		assertTrue(first > 0);
		MainLooperWait.until("the X foods at the top", () -> names.getFirstVisiblePosition() == first, 5_000);

		// Filtering by pinyin text and by the character each narrow the list to the same two
		// foods.
		filter.setText("niu");
		assertEquals(2, names.getCount());
		filter.setText("牛");
		assertEquals(2, names.getCount());
		// The order of the two matches is not fixed, so the row of 牛肉 is found by name.
		int beef = "牛肉".equals(((SortAdapter) names.getAdapter()).getItem(0).getName()) ? 0 : 1;
		// Picking a name closes the popup and reloads the grid with only that food.
		names.performItemClick(null, beef, beef);
		assertFalse(search.isShowing());
		assertEquals(List.of("牛肉"), values(nextPage(list, shown(list)), "food_name"));
	}

	@Test
	public void aFoodTapShowsItsNutrientsInAPieChart() throws Exception {
		DietRecomActivity list = openList();
		List<JSONObject> foods = nextPage(list, null);
		// The food is looked up by name, so the test does not depend on its place in the page.
		int position = values(foods, "food_name").indexOf("鸡胸肉");
		GridView grid = (GridView) list.findViewById(R.id.gv_foods);
		grid.performItemClick(null, position, position);
		DietToast toast = Screens.dialog(DietToast.class);
		// Drawing onto a bare Canvas lets Robolectric's shadow record each drawText call, so the
		// chart's labels can be read back as strings.
		Canvas canvas = new Canvas();
		toast.findViewById(R.id.piechart).draw(canvas);
		List<String> texts = new ArrayList<>();
		for (int k = 0; k < shadowOf(canvas).getTextHistoryCount(); k++) texts.add(shadowOf(canvas).getDrawnTextEvent(k).text);
		assertTrue(texts.toString(), texts.contains("鸡胸肉"));

		toast.findViewById(R.id.iv_close).performClick();
		assertFalse(toast.isShowing());
	}

	@Test
	public void sampleListOpensTheFoodSearchWhichClosesOnAPick() {
		FoodsRecommendationActivity sample = Screens.launch(FoodsRecommendationActivity.class);
		GridView grid = (GridView) sample.findViewById(R.id.gv_foods);
		// The sample list is launched directly, without an account, and shows 20 foods.
		assertEquals(20, grid.getCount());
		click(sample, R.id.tv_common_right);
		FoodsSearchActivity search = Screens.follow(FoodsSearchActivity.class);
		ListView names = (ListView) search.findViewById(R.id.lv_foods);
		assertEquals(24, names.getCount());
		// One typed character narrows the 24 names to two, and picking the first finishes the
		// search screen.
		Screens.type(search, R.id.filter_edit, "西");
		assertEquals(2, names.getCount());
		names.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
	}
}
