/*
 * Drives the start screens under Robolectric with native graphics. Each test launches an activity
 * through Screens.launch, taps its views, and uses Screens.follow to check which activity the app
 * opens next. The guide test shares lastPage with the start command. The chart test renders each
 * view into a white bitmap and counts the pixels that changed.
 */
package fenvozo.greenwinter.breath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.custom.view.AWPActivity;
import com.custom.view.MyChartActivity;
import com.guidepage.GuidePage;
import com.main.FirstActivity;
import com.main.LoginActivity;
import com.main.RegistActivity;
import com.main.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start jobs: splash, guide on the first start only, the first page, and the two chart screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensTheGuideOnTheFirstStartAndTheFirstPageLater() {
		Screens.launch(StartUpActivity.class);
		Screens.follow(GuidePage.class);
		// The first start leaves 1 under "count" in the "count" preferences. With that stored, the
		// second launch below opens the first page instead of the guide.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));

		Screens.launch(StartUpActivity.class);
		Screens.follow(FirstActivity.class);
	}

	@Test
	public void guideShowsFourPagesAndTheLastGoesOnToTheFirstPage() {
		GuidePage guide = Screens.launch(GuidePage.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// setCurrentItem without a flag scrolls smoothly, so the test runs the main looper for up
		// to 2 seconds until the pager reports index 3 before tapping.
		MainLooperWait.until("the last page", () -> pager.getCurrentItem() == 3, 2_000);
		lastPage(pager).performClick();
		Screens.follow(FirstActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void firstPageOpensLoginAndRegister() {
		FirstActivity first = Screens.launch(FirstActivity.class);
		first.findViewById(R.id.btn_login).performClick();
		Screens.follow(LoginActivity.class);
		first.findViewById(R.id.btn_reg).performClick();
		Screens.follow(RegistActivity.class);
	}

	@Test
	public void chartAndWaveScreensDrawTheirViews() {
		assertDraws(Screens.launch(MyChartActivity.class).findViewById(R.id.chart1));
		assertDraws(Screens.launch(AWPActivity.class).findViewById(R.id.awp));
	}

	/** The page of the guide that reacts to a tap: only the last one does. */
	static View lastPage(ViewPager pager) {
		// Scans the pager's attached children rather than adapter positions, so the tappable page
		// has to be laid out as a child first, as after the wait above or after paging through
		// every item.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page reacts to a tap");
	}

	private static void assertDraws(View view) {
		// createBitmap needs a positive width and height, so this waits up to 5 seconds for layout
		// to give the view a size.
		MainLooperWait.until("a laid-out view", () -> view.getWidth() > 0 && view.getHeight() > 0, 5_000);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The bitmap starts fully white, so any pixel that differs after drawing was painted by
		// the view; a view that paints only white counts as drawing nothing.
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int drawn = 0;
		for (int pixel : pixels) {
			if (pixel != Color.WHITE) {
				drawn++;
			}
		}
		assertNotEquals("nothing drawn", 0, drawn);
	}
}
