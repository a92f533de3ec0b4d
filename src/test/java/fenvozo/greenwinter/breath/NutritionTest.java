/*
 * Robolectric tests of the nutrition assessment, the stored result on MyNutritionActivity, and the
 * three-day meal plan, each against a fresh account. assess and answers send an assessment
 * straight to the server, while answer drives the same questions through PersonalStatusActivity's
 * radio buttons. The plan fetched from SERVER_MEALRECOM_REC is the reference. assertPlan waits for
 * the last of the nine sections to match it, then compares all nine, on both plan screens. A final
 * test checks QuestionAdapter's reused rows on their own.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Api.ask;
import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.turn;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.custom.view.IOSDialog;
import com.custom.view.IOSToast;
import com.custom.view.LoginToast;
import com.fenvozo.adapter.QuestionAdapter;
import com.fenvozo.ui.FoodActivity;
import com.fenvozo.ui.FoodActivity2;
import com.fenvozo.ui.MyNutritionActivity;
import com.fenvozo.ui.PersonalStatusActivity;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.time.LocalTime;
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

/** The nutrition jobs (assessment, my nutrition, the meal plan), each after registering. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class NutritionTest {
	/**
	 * These are the result texts the screen pairs with nutritionalstatus_0 in green, _1 in yellow
	 * and _2 in red, respectively.
	 */
	static final String GOOD = "营养状况良好", RISK = "营养不良风险", POOR = "营养不良";
	/**
	 * Zero-based options for the five questions. The tests expect BEST to give GOOD, MIDDLE to
	 * give RISK and WORST to give POOR.
	 */
	static final int[] BEST = { 2, 3, 2, 1, 2 }, MIDDLE = { 1, 1, 1, 1, 1 }, WORST = { 0, 0, 0, 0, 0 };
	/**
	 * Keys of the plan JSON: section k sits at DAYS[k / 3] and MEALS[k % 3], so k = 4 is
	 * tomorrowrec's lunch.
	 */
	static final String[] DAYS = { "todayrec", "tomorrowrec", "thedayaftertomorrowrec" }, MEALS = { "breakfast", "lunch", "dinner" };
	/**
	 * CHECKS and SECTIONS follow the same order as DAYS by MEALS: today, tomorrow and the day
	 * after, each with breakfast, lunch and dinner.
	 */
	static final int[] CHECKS = { R.id.cb_today_breakfast, R.id.cb_today_lunch, R.id.cb_today_dinner, R.id.cb_tom_breakfast,
			R.id.cb_tom_lunch, R.id.cb_tom_dinner, R.id.cb_aftertom_breakfast, R.id.cb_aftertom_lunch, R.id.cb_aftertom_dinner };
	static final int[] SECTIONS = { R.id.layout_today_breakfast, R.id.layout_today_lunch, R.id.layout_today_dinner,
			R.id.layout_tom_breakfast, R.id.layout_tom_lunch, R.id.layout_tom_dinner, R.id.layout_aftertom_breakfast,
			R.id.layout_aftertom_lunch, R.id.layout_aftertom_dinner };

	@Before
	public void startServer() {
		AppServer.start();
		CityGeocoder.moveTo("北京市");
	}

	static JSONObject assess(int height, int weight, String sex, String answers) {
		// The answer is the server's JSON, whose result field holds one of the three texts.
		return ask(true, Constant.SERVER_NUTRITIONALSTATUS_RESULT, Api.params("height", height, "weight", weight, "sex", sex, "answers", answers));
	}

	static String answers(int[] options) {
		StringBuilder b = new StringBuilder();
		// Builds question,option pairs joined by semicolons, numbering questions from 1, so BEST
		// gives 1,2;2,3;3,2;4,1;5,2.
		for (int q = 0; q < options.length; q++) b.append(q == 0 ? "" : ";").append(q + 1).append(',').append(options[q]);
		return b.toString();
	}

	/** Goes on to the questions, waits for them and picks the options of the first count questions. */
	static void answer(PersonalStatusActivity ps, int[] options, int count) {
		LinearLayout questions = (LinearLayout) ps.findViewById(R.id.layout_radiogroup);
		// The wait expects two children per question over all of options, so it ends only once
		// every question is laid out, even when count is smaller.
		MainLooperWait.until("the questions", () -> questions.getChildCount() == 2 * options.length, 10_000);
		// Radio ids are (question + 1) * 10 + option + 1, so question 0 with option 2 is id 13.
		for (int q = 0; q < count; q++) ((RadioButton) ps.findViewById((q + 1) * 10 + options[q] + 1)).performClick();
	}

	static void assertResult(MyNutritionActivity my, String result, int image, int colour) {
		waitText(my, R.id.tv_result, result);
		// getColor resolves the colour resource so that it can be compared with the TextView's
		// current colour.
		assertEquals(my.getColor(colour), ((TextView) my.findViewById(R.id.tv_result)).getCurrentTextColor());
		ImageView picture = (ImageView) my.findViewById(R.id.nutritionalstatusImageView);
		assertEquals(image, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Only the suggestion's first character is checked, not its wording.
		assertTrue(text(my, R.id.tv_suggest), text(my, R.id.tv_suggest).startsWith("您"));
	}

	/** The names of one section's foods: FoodActivity2's row of tiles (a picture above a name), or FoodActivity's rows (a picture beside name and description). */
	static List<String> names(LinearLayout section) {
		List<String> names = new ArrayList<>();
		// A HorizontalScrollView as the first child marks FoodActivity2's tiles. Otherwise the
		// section itself holds the rows.
		boolean tiles = section.getChildAt(0) instanceof HorizontalScrollView;
		LinearLayout rows = tiles ? (LinearLayout) ((HorizontalScrollView) section.getChildAt(0)).getChildAt(0) : section;
		for (int k = 0; k < rows.getChildCount(); k++) {
			LinearLayout food = (LinearLayout) rows.getChildAt(k);
			// Tiles keep the name at child 1. Rows keep it as the first child of the nested layout
			// at child 1.
			names.add(((TextView) (tiles ? food.getChildAt(1) : ((LinearLayout) food.getChildAt(1)).getChildAt(0))).getText().toString());
		}
		return names;
	}

	static List<String> names(JSONArray foods) throws Exception {
		List<String> names = new ArrayList<>();
		for (int k = 0; k < foods.length(); k++) names.add(foods.getJSONObject(k).getString("food_name"));
		return names;
	}

	/** Waits for the plan screen (FoodActivity or FoodActivity2) to show the plan in its nine sections. */
	static void assertPlan(Activity food, JSONObject plan) throws Exception {
		List<String> last = names(plan.getJSONObject(DAYS[2]).getJSONArray(MEALS[2]));
		// Only the day-after dinner section is watched. The loop that follows checks all nine and
		// fails at once if any earlier section differs.
		MainLooperWait.until("the meal plan", () -> last.equals(names((LinearLayout) food.findViewById(SECTIONS[8]))), 10_000);
		for (int k = 0; k < 9; k++)
			assertEquals(names(plan.getJSONObject(DAYS[k / 3]).getJSONArray(MEALS[k % 3])), names((LinearLayout) food.findViewById(SECTIONS[k])));
	}

	static int mealNow() {
		int hour = LocalTime.now().getHour();
		// Hours before 9 give breakfast (0), before 13 give lunch (1), and any later hour gives
		// dinner (2). For example, 12:59 gives 1.
		return hour < 9 ? 0 : hour < 13 ? 1 : 2;
	}

	@Test
	public void assessmentAsksAllQuestionsAndShowsTheResult() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.btn_start_assess);
		PersonalStatusActivity ps = Screens.follow(PersonalStatusActivity.class);
		// Tapping cb_sex switches the sex, and the toast names the new value.
		click(ps, R.id.cb_sex);
		assertTrue("女", ShadowToast.showedToast("女"));
		click(ps, R.id.tv_height);
		turn(ps, R.id.wheelview_height, 160);
		click(ps, R.id.btn_height_ok);
		click(ps, R.id.tv_weight);
		turn(ps, R.id.wheelview_weight, 55);
		click(ps, R.id.btn_weight_ok);
		assertEquals("身高160cm体重55kg", text(ps, R.id.tv_height) + text(ps, R.id.tv_weight));
		// Confirming the weight hides its picker again.
		assertEquals(View.GONE, ps.findViewById(R.id.layout_set_weight).getVisibility());

		click(ps, R.id.btn_next);
		// Submitting with four of five questions answered is refused with a toast. The second call
		// then picks all five, including the first four again.
		answer(ps, BEST, 4);
		click(ps, R.id.btn_submit);
		assertTrue("还有问题未做！", ShadowToast.showedToast("还有问题未做！"));
		answer(ps, BEST, 5);
		click(ps, R.id.btn_submit);
		MyNutritionActivity my = Screens.follow(MyNutritionActivity.class);
		assertTrue("成功", ShadowToast.showedToast("成功"));
		assertResult(my, GOOD, R.drawable.nutritionalstatus_0, R.color.green);
		// A successful submit opens MyNutritionActivity and finishes the assessment screen.
		assertTrue(ps.isFinishing());
	}

	@Test
	public void myNutritionShowsTheStoredResultAndAssessesAgain() throws Exception {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// The WORST result is stored through the server before the screen opens, so
		// MyNutritionActivity has to load it.
		assertEquals(POOR, assess(175, 70, "男", answers(WORST)).getString("result"));
		click(main, R.id.menu3);
		MyNutritionActivity my = Screens.follow(MyNutritionActivity.class);
		assertResult(my, POOR, R.drawable.nutritionalstatus_2, R.color.red);

		// Assessing again first asks for confirmation. Confirming finishes my and opens the
		// assessment.
		click(my, R.id.btn_estimate_again);
		IOSDialog warning = Screens.dialog(IOSDialog.class);
		assertTrue(((TextView) warning.findViewById(R.id.text1)).getText().toString().startsWith("重新评估后"));
		warning.findViewById(R.id.btn_ok).performClick();
		PersonalStatusActivity ps = Screens.follow(PersonalStatusActivity.class);
		assertTrue(my.isFinishing());
		// Height, weight and sex are left as they start, and only the answers change the result.
		click(ps, R.id.btn_next);
		answer(ps, MIDDLE, 5);
		click(ps, R.id.btn_submit);
		assertResult(Screens.follow(MyNutritionActivity.class), RISK, R.drawable.nutritionalstatus_1, R.color.yellow);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // the 720x1280 phone the home screen's pixel sizes are for
	public void homeAndPlanScreenShowTheMealsOfTheAssessment() throws Exception {
		String phone = AccountsTest.newPhone();
		AccountsTest.register(phone, "secret");
		assess(175, 70, "男", answers(BEST));
		// Fetched without parameters after the assessment. This plan is the reference for both the
		// home panel and the plan screen.
		JSONObject plan = ask(false, Constant.SERVER_MEALRECOM_REC, null);
		int meal = mealNow();

		MainActivity main = AccountsTest.login(phone, "secret");
		// The heading follows mealNow, so which text is expected depends on the hour the test
		// runs.
		waitText(main, R.id.tv_recommed, new String[] { "早餐推荐", "午餐推荐", "晚餐推荐" }[meal]);
		LinearLayout home = (LinearLayout) main.findViewById(R.id.layout_food_recommend);
		assertEquals(View.VISIBLE, home.getVisibility());
		List<String> shown = new ArrayList<>();
		for (int k = 0; k < home.getChildCount(); k++) {
			LinearLayout tile = (LinearLayout) home.getChildAt(k);
			shown.add(((TextView) tile.getChildAt(1)).getText().toString());
			MainLooperWait.until("a food picture", () -> ((ImageView) tile.getChildAt(0)).getDrawable() != null, 10_000);
		}
		List<String> planned = names(plan.getJSONObject("todayrec").getJSONArray(MEALS[meal]));
		// The home panel shows at most the first three foods of today's current meal.
		assertEquals(planned.subList(0, Math.min(3, planned.size())), shown);
		// The names stand above the exercise panel, which is pulled up over the meal panel.
		Screens.frames(main, 1_500);
		int[] name = new int[2], next = new int[2];
		// layout3 is the exercise panel. Each name's bottom edge must not pass its top.
		main.findViewById(R.id.layout3).getLocationOnScreen(next);
		for (int k = 0; k < home.getChildCount(); k++) {
			View tvName = ((LinearLayout) home.getChildAt(k)).getChildAt(1);
			tvName.getLocationOnScreen(name);
			assertTrue(name[1] + tvName.getHeight() + " > " + next[1], name[1] + tvName.getHeight() <= next[1]);
		}

		click(main, R.id.layout_food_recommend);
		FoodActivity2 food = Screens.follow(FoodActivity2.class);
		assertPlan(food, plan);
		for (int k = 0; k < 9; k++) {
			View section = food.findViewById(SECTIONS[k]);
			// At the start only today's current meal section is visible, and each checkbox toggles
			// its own section.
			assertEquals(k == meal ? View.VISIBLE : View.GONE, section.getVisibility());
			click(food, CHECKS[k]);
			assertEquals(k == meal ? View.GONE : View.VISIBLE, section.getVisibility());
		}
		// Tapping the first picture of tomorrow's lunch shows that food's food_des in an IOSToast.
		LinearLayout row = (LinearLayout) ((HorizontalScrollView) ((LinearLayout) food.findViewById(SECTIONS[4])).getChildAt(0)).getChildAt(0);
		((LinearLayout) row.getChildAt(0)).getChildAt(0).performClick();
		IOSToast description = Screens.dialog(IOSToast.class);
		assertEquals(plan.getJSONObject("tomorrowrec").getJSONArray("lunch").getJSONObject(0).getString("food_des"),
				((TextView) description.findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void planScreenBeforeAnyAssessmentOpensTheAssessment() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(main, R.id.layout_food_recommend);
		// Without a stored assessment, FoodActivity2 finishes, toasts and opens
		// PersonalStatusActivity.
		FoodActivity2 food = Screens.follow(FoodActivity2.class);
		Screens.follow(PersonalStatusActivity.class);
		assertTrue("先做营养评估吧！", ShadowToast.showedToast("先做营养评估吧！"));
		assertTrue(food.isFinishing());
	}

	@Test
	public void olderPlanScreenShowsTheSamePlan() throws Exception {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		assess(160, 45, "女", answers(MIDDLE));
		// FoodActivity is launched directly. It shows the same plan in rows, and its checkboxes
		// leave every section visible.
		FoodActivity food = Screens.launch(FoodActivity.class);
		assertPlan(food, ask(false, Constant.SERVER_MEALRECOM_REC, null));
		for (int k = 0; k < 9; k++) {
			click(food, CHECKS[k]);
			assertEquals(View.VISIBLE, food.findViewById(SECTIONS[k]).getVisibility());
		}
	}

	@Test
	public void submitWithoutTheQuestionsAsksForTheAnswers() {
		// After logging out, PersonalStatusActivity shows LoginToast. With no questions loaded,
		// submit is still refused.
		HomeTest.call(Constant.SERVER_LOGIN_OUT, null);
		PersonalStatusActivity ps = Screens.launch(PersonalStatusActivity.class);
		Screens.dialog(LoginToast.class);
		click(ps, R.id.btn_next);
		click(ps, R.id.btn_submit);
		assertTrue("还有问题未做！", ShadowToast.showedToast("还有问题未做！"));
	}

	@Test
	public void questionRowsShowTheirOwnQuestionAndKeepItsChosenOption() throws Exception {
		List<JSONObject> questions = new ArrayList<>();
		questions.add(new JSONObject().put("question_id", 1).put("question", "进食").put("answer", new JSONArray(List.of("1", "2", "3", "4", "5", "6", "7", "8"))));
		questions.add(new JSONObject().put("question_id", 2).put("question", "体重").put("answer", new JSONArray(List.of("是", "否"))));
		QuestionAdapter adapter = new QuestionAdapter(RuntimeEnvironment.getApplication(), questions);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		((RadioGroup) row.findViewById(R.id.group_question)).getChildAt(1).performClick();
		// Row 0 has option 1 checked, and its view is then reused for row 1, which must rebuild
		// two options with none checked. Reusing it again for row 0 must restore eight options
		// with option 1 checked.
		View other = adapter.getView(1, row, parent);
		assertEquals("2.体重", text(other, R.id.tv_title));
		RadioGroup options = (RadioGroup) other.findViewById(R.id.group_question);
		assertEquals(2, options.getChildCount());
		assertEquals(-1, options.getCheckedRadioButtonId());
		options = (RadioGroup) adapter.getView(0, other, parent).findViewById(R.id.group_question);
		assertEquals(8, options.getChildCount());
		assertEquals(options.getChildAt(1).getId(), options.getCheckedRadioButtonId());
	}
}
