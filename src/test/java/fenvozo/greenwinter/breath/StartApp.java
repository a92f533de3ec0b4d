package fenvozo.greenwinter.breath;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.guidepage.GuidePage;
import com.main.FirstActivity;
import com.main.MainActivity;
import com.main.StartUpActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): plays the host's part. Starts the replacement server, launches
 * StartUpActivity, follows the screens the app opens as a first-time user taps through them
 * (the guide, the first page, registering a new user at the located city Beijing, the home
 * screen and its side menu) and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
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

		CityGeocoder.moveTo("北京市");
		MainActivity main = AccountsTest.register("138" + System.currentTimeMillis() % 100_000_000L, "123456");
		TextView temperature = (TextView) main.findViewById(R.id.air_du);
		MainLooperWait.until("the weather", () -> temperature.getText().toString().matches("-?\\d+°"), 10_000);
		Screens.frames(main, 2_000);
		shoot(main, "4-home");
		main.findViewById(R.id.iv_left_menu).performClick();
		Screens.frames(main, 1_000);
		shoot(main, "5-side-menu");
	}

	private void shoot(Activity activity, String name) throws Exception {
		System.out.println("screen: " + Screens.shoot(activity, dir, name));
	}
}
