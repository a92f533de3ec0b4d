package fenvozo.greenwinter.breath;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.guidepage.GuidePage;
import com.main.FirstActivity;
import com.main.StartUpActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): plays the host's part. Starts the replacement server, launches
 * StartUpActivity, follows the screens the app opens as a first-time user taps through them and
 * writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final File dir = new File("target/screens");

	@Test
	public void start() throws Exception {
		AppServer.start();
		shoot(Screens.launch(StartUpActivity.class), "1-splash");
		GuidePage guide = Screens.follow(GuidePage.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shoot(guide, "2-guide-" + (page + 1));
		}
		StartTest.lastPage(pager).performClick();
		shoot(Screens.follow(FirstActivity.class), "3-first-page");
	}

	private void shoot(Activity activity, String name) throws Exception {
		System.out.println("screen: " + Screens.shoot(activity, dir, name));
	}
}
