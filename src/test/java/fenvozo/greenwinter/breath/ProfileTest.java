/*
 * Drives the profile screens under Robolectric against the replacement server. Most tests register
 * a fresh account, open the profile from the home screen and act on an editing screen, wheel,
 * popup or picker. Each save reopens the profile as a new activity, which Screens.follow picks up
 * before the test waits for the server's value to show. The avatar tests answer the camera or
 * gallery request with a one-colour JPEG and compare the colour at the centre of the drawn avatar.
 * The toast helper is package-visible and also used by SettingsTest.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.turn;
import static fenvozo.greenwinter.breath.Screens.type;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.byl.datepicker.wheelview.WheelView;
import com.custom.view.LoginToast;
import com.fenvozo.ui.CountrySetActivity;
import com.fenvozo.ui.MyInfomationActivity;
import com.fenvozo.ui.ReligionActivity;
import com.fenvozo.ui.SexSetActivity;
import com.fenvozo.ui.UpdateNickName;
import com.main.Constant;
import com.main.MainActivity;
import com.sort.view.SideBar;
import com.sort.view.SortModel;

import fenvozo.greenwinter.breath.server.AppServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs, each from the home screen's menu_head, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before every test, so each request the app makes has the replacement server to answer
	 * it.
	 */
	@Before
	public void startServer() {
		AppServer.start();
	}

	/** Nickname, gender, height, weight, country and religion as shown. */
	private static String fields(Activity info) {
		// Joins the six texts with "|" so one assertEquals checks them all. A new user gives
		// "|未设置|0cm|0kg||未设置", where the empty nickname and the empty country leave bare bars.
		return text(info, R.id.tv_realname) + "|" + text(info, R.id.tv_gender) + "|" + text(info, R.id.tv_height) + "|"
				+ text(info, R.id.tv_weight) + "|" + text(info, R.id.tv_country) + "|" + text(info, R.id.tv_religion);
	}

	/** Opens the profile from the home screen's menu_head and waits for the server's answer. */
	private static MyInfomationActivity open(MainActivity main) {
		click(main, R.id.menu_head);
		MyInfomationActivity info = Screens.follow(MyInfomationActivity.class);
		// The gender text is empty until the server's answer fills it. Even a new user gets "未设置"
		// there, so non-empty text marks the answer as arrived, which an empty nickname could not.
		MainLooperWait.until("the profile", () -> !text(info, R.id.tv_gender).isEmpty(), 10_000);
		return info;
	}

	private static MyInfomationActivity newUser() {
		// A new phone number for each call means every test starts from an account with nothing
		// set.
		return open(AccountsTest.register(AccountsTest.newPhone(), "secret"));
	}

	/** Runs the action and waits for it to show the toast. */
	static void toast(String text, Runnable action) {
		// Counting toasts first makes the wait end only on a toast shown after the action, not on
		// an earlier one. showedToast then checks that the text was among the toasts shown.
		int shown = ShadowToast.shownToastCount();
		action.run();
		MainLooperWait.until(text, () -> ShadowToast.shownToastCount() > shown, 10_000);
		assertTrue(text, ShadowToast.showedToast(text));
	}

	@Test
	public void profileShowsTheServersValuesAndANewUsersAsUnset() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		MyInfomationActivity info = open(main);
		assertEquals("|未设置|0cm|0kg||未设置", fields(info));
		ImageView avatar = (ImageView) info.findViewById(R.id.iv_head_pic);
		// The placeholder's constant state is kept so that the later wait can tell a loaded
		// picture from it.
		Drawable none = avatar.getDrawable();

		String[] keys = { "realname", "gender", "height", "weight", "religion", "country", "header" };
		String[] values = { "小林", "2", "168", "55", "4", "日本", "http://www.app-server.example/data/img/class_cover.png" };
		// The ptype sent is each field's index in keys, so ptype 0 saves realname and ptype 6
		// saves header.
		for (int ptype = 0; ptype < keys.length; ptype++) {
			HomeTest.call(Constant.SERVER_USER_INFO_SAVE, Api.params("ptype", ptype, keys[ptype], values[ptype]));
		}
		MyInfomationActivity shown = open(main);
		// The saved codes come back as text: gender "2" shows as 女 and religion "4" as 无宗教信仰,
		// while height and weight gain their units.
		assertEquals("小林|女|168cm|55kg|日本|无宗教信仰", fields(shown));
		ImageView loaded = (ImageView) shown.findViewById(R.id.iv_head_pic);
		// The avatar counts as loaded only when a drawable is present and its constant state
		// differs from the placeholder's.
		MainLooperWait.until("the avatar", () -> loaded.getDrawable() != null && loaded.getDrawable().getConstantState() != none.getConstantState(), 10_000);
	}

	@Test
	public void nicknameIsSavedAndMayNotBeEmpty() {
		click(newUser(), R.id.btn_nickname);
		UpdateNickName edit = Screens.follow(UpdateNickName.class);
		click(edit, R.id.tv_common_right);
		// The empty-nickname toast is checked at once without waiting, so it must be shown during
		// the click itself.
		assertTrue("昵称不能为空！", ShadowToast.showedToast("昵称不能为空！"));
		type(edit, R.id.et_realname, "小林");
		click(edit, R.id.tv_common_right);
		// A successful save starts a new profile, which is followed before its nickname is
		// awaited.
		waitText(Screens.follow(MyInfomationActivity.class), R.id.tv_realname, "小林");
	}

	@Test
	public void genderIsSavedAndShown() {
		click(newUser(), R.id.btn_sex);
		SexSetActivity sex = Screens.follow(SexSetActivity.class);
		click(sex, R.id.rb_woman);
		click(sex, R.id.tv_common_right);
		MyInfomationActivity info = Screens.follow(MyInfomationActivity.class);
		waitText(info, R.id.tv_gender, "女");

		click(info, R.id.btn_sex);
		sex = Screens.follow(SexSetActivity.class);
		// Reopening the gender screen must preselect the saved value: the radio group that holds
		// rb_woman reports it as checked.
		assertEquals(R.id.rb_woman, ((RadioGroup) sex.findViewById(R.id.rb_woman).getParent()).getCheckedRadioButtonId());
		click(sex, R.id.rb_man);
		click(sex, R.id.tv_common_right);
		waitText(Screens.follow(MyInfomationActivity.class), R.id.tv_gender, "男");
	}

	@Test
	public void heightAndWeightComeFromTheWheelAndCancelKeepsTheOldValue() {
		MyInfomationActivity info = newUser();
		click(info, R.id.btn_set_stature);
		// The stature panel must be visible before the wheel inside it is dragged.
		Screens.waitVisible(info, R.id.layout_set_stature);
		turn(info, R.id.wheelview_stature, 180);
		click(info, R.id.btn_stature_ok);
		// OK saves the value and reopens the profile, so info is moved to the new activity before
		// any further clicks.
		info = Screens.follow(MyInfomationActivity.class);
		waitText(info, R.id.tv_height, "180cm");
		click(info, R.id.btn_set_weight);
		turn(info, R.id.wheelview_weight, 75);
		click(info, R.id.btn_weight_ok);
		info = Screens.follow(MyInfomationActivity.class);
		waitText(info, R.id.tv_weight, "75kg");

		// Cancel must hide the panel, keep the old text and start no activity. A freshly launched
		// profile then shows that the server still holds 75kg.
		click(info, R.id.btn_set_weight);
		turn(info, R.id.wheelview_weight, 90);
		click(info, R.id.btn_weight_cancle);
		assertEquals(View.GONE, info.findViewById(R.id.layout_set_weight).getVisibility());
		assertEquals("75kg", text(info, R.id.tv_weight));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		waitText(Screens.launch(MyInfomationActivity.class), R.id.tv_weight, "75kg");
	}

	@Test
	public void countryIsFoundByNamePinyinOrLetterAndSaved() {
		click(newUser(), R.id.btn_country);
		CountrySetActivity country = Screens.follow(CountrySetActivity.class);
		ListView list = (ListView) country.findViewById(R.id.country_lvcountry);
		// A single character matches seven country names, while the pinyin "ri" matches only 日本.
		type(country, R.id.filter_edit, "国");
		assertEquals(7, list.getAdapter().getCount());
		type(country, R.id.filter_edit, "ri");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("日本", ((SortModel) list.getAdapter().getItem(0)).getName());

		// Clearing the filter restores the full list before the letter bar is used.
		type(country, R.id.filter_edit, "");
		SideBar bar = (SideBar) country.findViewById(R.id.sidrbar);
		// The bar has no height until it is laid out, and the touch position below is derived from
		// that height.
		MainLooperWait.until("a laid-out letter bar", () -> bar.getHeight() > 0, 5_000);
		// A y of 24.5/27 of the bar's height is the centre of the 25th of 27 equal bands, which
		// the test expects to select the letter Y.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 24.5f / 27, 0));
		MainLooperWait.until("the list at Y", () -> !list.isLayoutRequested(), 5_000);
		int first = list.getFirstVisiblePosition();
		SortModel picked = (SortModel) list.getAdapter().getItem(first);
		assertEquals("Y", picked.getSortLetter());
		// A first visible position above 0 proves the list actually scrolled to that letter.
		assertTrue(first > 0);
		list.performItemClick(null, first, first);
		waitText(Screens.follow(MyInfomationActivity.class), R.id.tv_country, picked.getName());
	}

	@Test
	public void religionIsOneOfFiveAndSaved() {
		click(newUser(), R.id.btn_religion);
		ReligionActivity religion = Screens.follow(ReligionActivity.class);
		RadioGroup group = (RadioGroup) religion.findViewById(R.id.layout_radiogroup);
		// -1 means no religion is preselected for a new user.
		assertEquals(-1, group.getCheckedRadioButtonId());
		// The radio group's third child (index 2) is expected to save and show as 基督教.
		group.getChildAt(2).performClick();
		click(religion, R.id.tv_common_right);
		waitText(Screens.follow(MyInfomationActivity.class), R.id.tv_religion, "基督教");
	}

	/** The media store's row for a picked picture: its file in the _data column. */
	private static final class PictureRow extends BaseCursor {
		/**
		 * PictureRow stands in for the media store's answer to the app's query on the gallery's
		 * content Uri.
		 */
		private final String path;

		PictureRow(String path) {
			this.path = path;
		}

		@Override
		public int getColumnIndex(String column) {
			// Every column name maps to index 0, and getString ignores the index, so the _data
			// lookup always yields path.
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			// Reports a row so that the app's read of the first row succeeds.
			return true;
		}

		@Override
		public String getString(int column) {
			return path;
		}

		@Override
		public void close() {
		}
	}

	/** The colour a drawable shows at its centre. */
	private static int colour(Drawable drawable) {
		// The drawable is drawn into a 9×9 bitmap, and pixel (4, 4) is its centre.
		Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 9, 9);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}

	private static void waitColour(ImageView view, int colour) {
		MainLooperWait.until("an avatar of the picture's colour", () -> {
			int c = colour(view.getDrawable());
			// The sum of the red, green and blue differences must stay below 60, which allows for
			// JPEG loss; alpha is ignored. For example, red decoded as (250, 2, 3) differs by 5 +
			// 2 + 3 = 10.
			return Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
					+ Math.abs(Color.blue(c) - Color.blue(colour)) < 60;
		}, 10_000);
	}

	/** Taps the avatar row and the popup's entry, and returns what the app asked the camera or gallery for. */
	private static Intent choose(MyInfomationActivity info, int entry) {
		click(info, R.id.btn_headimg);
		// The popup opened by the avatar row is the application's latest one, and the camera or
		// gallery entry is clicked inside it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		// Taking the started intent here consumes it, so a later follow waits for the next
		// activity instead.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Chooses the popup's camera or gallery entry, answers as that app does with a one-colour JPEG
	 * and returns the profile that the saved avatar reopens.
	 */
	private static MyInfomationActivity photo(MyInfomationActivity info, int entry, int colour) throws IOException {
		Intent asked = choose(info, entry);
		Intent answer = new Intent();
		File file;
		if (entry == R.id.tv_tack_photo) { // the camera writes where it is told
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The picture is written to the path of the Uri that the app passed in EXTRA_OUTPUT.
			file = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else { // the gallery hands back the picture's content Uri
			assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
			file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
			answer.setData(Uri.parse("content://gallery/images/7"));
			// The gallery's content Uri is given a cursor whose _data column names the file the
			// test writes next.
			shadowOf(info.getContentResolver()).setCursor(answer.getData(), new PictureRow(file.getPath()));
		}
		// The parent directory is created, since neither the camera path nor the cache path may
		// exist yet.
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 64×64 bitmap of one colour is stored as a JPEG at quality 90, so its centre stays
		// close to that colour.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(file.toPath(), jpeg.toByteArray());
		shadowOf(info).receiveResult(asked, Activity.RESULT_OK, answer);
		// Uploading the avatar reopens the profile, and its avatar must reach the picture's
		// colour.
		MyInfomationActivity shown = Screens.follow(MyInfomationActivity.class);
		waitColour((ImageView) shown.findViewById(R.id.iv_head_pic), colour);
		return shown;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheCameraOrTheGalleryIsUploadedAndShownInTheSideMenu() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyInfomationActivity info = photo(newUser(), R.id.tv_tack_photo, Color.RED);
		// The second pick replaces the first, so blue is now the colour the avatar must show.
		info = photo(info, R.id.tv_select_photo, Color.BLUE);

		((ViewGroup) info.findViewById(R.id.tv_title).getParent()).getChildAt(0).performClick();
		// Clicking the first child of the title bar's parent starts MainActivity, whose side-menu
		// avatar must show the latest upload, blue.
		MainActivity main = Screens.follow(MainActivity.class);
		waitColour((ImageView) main.findViewById(R.id.head_img), Color.BLUE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenWhileTheProfileIsRecreatedAndAPictureWithoutAFilePathAreUploaded() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		// The profile is built directly and its controller is kept so that the activity can be
		// recreated.
		ActivityController<MyInfomationActivity> profile = Robolectric.buildActivity(MyInfomationActivity.class).setup();
		Intent shot = choose(profile.get(), R.id.tv_tack_photo);
		File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), CommunityTest.jpeg(0x22aa44));
		// After recreation the camera result goes to a new instance, which must still find the
		// output file chosen by the old one.
		profile.recreate(); // while the camera app is open
		shadowOf(profile.get()).receiveResult(shot, Activity.RESULT_OK, new Intent());
		MyInfomationActivity info = Screens.follow(MyInfomationActivity.class);
		// The expected colour is opaque (0xff alpha), matching what the decoded JPEG's centre
		// draws.
		waitColour((ImageView) info.findViewById(R.id.iv_head_pic), 0xff22aa44);

		// A documents provider's picture has no file path: its content is read instead.
		Intent pick = choose(info, R.id.tv_select_photo);
		Uri picture = Uri.parse("content://documents/document/image:7");
		// No cursor is registered for this Uri, only an input stream, so the avatar can come only
		// from reading the content.
		shadowOf(info.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(CommunityTest.jpeg(0x4422aa)));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitColour((ImageView) Screens.follow(MyInfomationActivity.class).findViewById(R.id.iv_head_pic), 0xff4422aa);
	}

	@Test
	public void okWithoutTurningSavesTheShownValueAndTheNextScreensAvatarRowOpensAfterTheOldOneIsGone() {
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		// The first profile is built by hand so that it can be destroyed later, after its
		// successor opens.
		ActivityController<MyInfomationActivity> first = Robolectric.buildActivity(MyInfomationActivity.class).setup();
		waitText(first.get(), R.id.tv_height, "0cm");
		click(first.get(), R.id.btn_set_stature);
		// The wheel's current item is read before OK is pressed without turning, and that value
		// must be the one saved.
		String shown = ((WheelView) first.get().findViewById(R.id.wheelview_stature)).getCurrentItem() + "cm";
		click(first.get(), R.id.btn_stature_ok);
		MyInfomationActivity info = Screens.follow(MyInfomationActivity.class);
		waitText(info, R.id.tv_height, shown);
		// The old screen is destroyed only after the new one shows the value; the new screen's
		// avatar row must still open its popup afterwards.
		first.pause().stop().destroy(); // the saved value reopened the screen; the old one goes after
		click(info, R.id.btn_headimg);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void aBlankNicknameAndEmptyUploadsAreRefusedAndBothNeedTheSession() {
		click(newUser(), R.id.btn_nickname);
		UpdateNickName edit = Screens.follow(UpdateNickName.class);
		type(edit, R.id.et_realname, " ");
		// A nickname of one space passes the empty check but is refused with the 参数错误 toast.
		toast("参数错误", () -> click(edit, R.id.tv_common_right));
		MyInfomationActivity info = Screens.launch(MyInfomationActivity.class);
		// An upload of zero bytes is refused, and the profile's fields must stay at a new user's
		// values.
		toast("失败", () -> info.uploadPic(new ByteArrayInputStream(new byte[0]), "empty.jpg"));
		waitText(info, R.id.tv_height, "0cm");
		assertEquals("|未设置|0cm|0kg||未设置", fields(info));

		// Ends the session on the server, so the next upload fails even with content.
		HomeTest.call(Constant.SERVER_LOGIN_OUT, null);
		toast("失败", () -> info.uploadPic(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "photo.jpg"));
		// Saving the nickname (ptype 0) without a session must bring up the LoginToast dialog.
		MyInfomationActivity.saveMyInfo(0, "小林", info);
		Screens.dialog(LoginToast.class);
	}
}
