package fenvozo.greenwinter.breath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as the Android host would: launches an activity, follows the
 * activity the app starts next, reads and waits for what it shows, moves a finger on it, and
 * writes a PNG of a screen.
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

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void waitToast(String text) {
		MainLooperWait.until("the toast " + text, () -> ShadowToast.showedToast(text), 10_000);
	}

	/** A finger's drag across a view, slow enough not to fling. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2_000, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the wheel, as a finger does, until it stands on the item, and lifts the finger. */
	static void turn(Activity activity, int wheelId, int item) {
		WheelView wheel = (WheelView) activity.findViewById(wheelId);
		long t = SystemClock.uptimeMillis();
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		while (wheel.getCurrentItem() != item) {
			y += wheel.getCurrentItem() < item ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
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
