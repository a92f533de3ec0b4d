package fenvozo.greenwinter.breath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens as the Android host would: launches an activity, follows the
 * activity the app starts next, and writes a PNG of a screen.
 */
final class Screens {
	private Screens() {}

	static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Waits for the app to start an activity, checks its class and launches it with the app's intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Class<T> type) {
		Intent[] next = new Intent[1];
		MainLooperWait.until("a started " + type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10_000);
		if (!type.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the TextView shows the text (a reply from the server, say). */
	static void waitText(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		MainLooperWait.until("\"" + text + "\"", () -> text.equals(view.getText().toString()), 10_000);
	}

	static void waitVisible(Activity activity, int id) {
		View view = activity.findViewById(id);
		MainLooperWait.until("a visible view", () -> view.getVisibility() == View.VISIBLE, 10_000);
	}

	/** Waits for a dialog of the type to show and returns it. */
	static <T extends Dialog> T dialog(Class<T> type) {
		MainLooperWait.until("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10_000);
		return type.cast(ShadowDialog.getLatestDialog());
	}

	/** Plays the display for a while: draws the window frame by frame, as a device's screen does for animations. */
	static void frames(Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 16) {
			decor.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Writes what the activity's window shows to dir/name.png and returns the file. */
	static File shoot(Activity activity, File dir, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		MainLooperWait.until("a laid-out " + name, () -> decor.getWidth() > 0 && !decor.isLayoutRequested(), 5_000);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
