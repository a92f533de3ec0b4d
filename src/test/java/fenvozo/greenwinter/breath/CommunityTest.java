/*
 * Drives the patient community from the home screen's sixth menu item: list order, heat sort and
 * search, post detail and replies, picture preview and upload, writing with gallery or camera
 * pictures, and deleting one's own posts. Setup data is made through the app's shared HTTP client,
 * either with Api.ask or HttpUtil.uploadFile. Because that client keeps the login cookie, every
 * post belongs to whoever registered last. Gallery and the content resolver's registered streams
 * stand in for the device's picture sources. The last tests also exercise a screen without a
 * server, and error toasts when the post is missing.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Api.ask;
import static fenvozo.greenwinter.breath.Api.params;
import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.drag;
import static fenvozo.greenwinter.breath.Screens.text;
import static fenvozo.greenwinter.breath.Screens.type;
import static fenvozo.greenwinter.breath.Screens.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvozo.adapter.ImageViewPager;
import com.fenvozo.adapter.PatientCommAdapter;
import com.fenvozo.entity.PatientCommEntity;
import com.fenvozo.ui.MyNoteActivity;
import com.fenvozo.ui.NoteActivity;
import com.fenvozo.ui.PatientcommDetailActivity;
import com.fenvozo.ui.PreviewImageListActivity;
import com.fenvozo.ui.WardmateTalkActivity;
import com.fenvozo.ui.WriteNoteActivity;
import com.fenvozo.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.main.Constant;
import com.main.MainActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The patient community's jobs (home menu6), each after registering, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** The gallery's media provider: a picked picture's _data column is its file in the app's cache folder. */
	public static class Gallery extends ContentProvider {
		/**
		 * onCreate returns true so the provider counts as loaded once it is set up under the media
		 * authority.
		 */
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores projection, selection and order, and always returns one row whose only column is
		 * the file path.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath() });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void startServer() {
		AppServer.start();
	}

	/**
	 * Makes a 64 by 48 JPEG filled with one colour, so pictures from different calls can be told
	 * apart by colour.
	 */
	static byte[] jpeg(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Uploads a picture through the app's client and returns its URL. */
	static String upload(byte[] picture) {
		// The answer arrives through the handler, so the URL is collected in a one-slot array and
		// the test waits until it is filled.
		String[] src = new String[1];
		HttpUtil.uploadFile(new ByteArrayInputStream(picture), "p.jpg", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				src[0] = response.optJSONObject("fileinfo").optString("src");
			}
		});
		MainLooperWait.until("an upload", () -> src[0] != null, 10_000);
		return src[0];
	}

	/**
	 * Publishes a post as the current session and checks rbcode 0. It then returns the id of the
	 * first entry on page 1 listed with seltype 1, which the callers treat as the post just made.
	 */
	static int post(String subject, String cont, String atts) {
		assertEquals(0, ask(true, Constant.SERVER_PATIENTCOMM_ADD, atts == null ? params("subject", subject, "cont", cont)
				: params("subject", subject, "cont", cont, "atts", atts)).optInt("rbcode"));
		return ask(true, Constant.SERVER_PATIENTCOMM_LIST, params("page", 1, "seltype", 1)).optJSONArray("list").optJSONObject(0).optInt("patientcomm_id");
	}

	static WardmateTalkActivity talk(MainActivity main) {
		click(main, R.id.menu6);
		WardmateTalkActivity talk = Screens.follow(WardmateTalkActivity.class);
		ListView list = (ListView) talk.findViewById(R.id.lv_wardmate_talk);
		// Waits only for the adapter, since an empty list is still a valid answer.
		MainLooperWait.until("the posts", () -> list.getAdapter() != null, 10_000);
		return talk;
	}

	static PatientcommDetailActivity open(ListView list, int position) {
		// Clicks the child view at the same index as the position, so position must be among the
		// rows on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		return Screens.follow(PatientcommDetailActivity.class);
	}

	static ViewGroup pictures(PatientcommDetailActivity detail, int count) {
		ViewGroup atts = (ViewGroup) detail.findViewById(R.id.layout_atts);
		// Done only when there are count pictures and the last one has a drawable, so callers get
		// the row with every image loaded.
		MainLooperWait.until(count + " pictures", () -> atts.getChildCount() == count
				&& ((ImageView) atts.getChildAt(count - 1)).getDrawable() != null, 10_000);
		return atts;
	}

	static String[] subjects(ListView list) {
		String[] subjects = new String[list.getCount()];
		// Reads the subjects from the adapter's entities instead of from views, so rows that are
		// off screen count too.
		for (int i = 0; i < subjects.length; i++) subjects[i] = ((PatientCommEntity) list.getItemAtPosition(i)).getSubject();
		return subjects;
	}

	@Test
	public void postsNewestFirstByViewsAndBySearch() {
		String phone = AccountsTest.newPhone();
		MainActivity main = AccountsTest.register(phone, "secret");
		// The phone number makes the older subject unique, so search and heat order can find this
		// user's post among earlier tests' posts.
		int older = post("旧帖" + phone, "大家好", null);
		post("新帖", "今天天气不错", null);
		// Each detail request is expected to count as one view, so the older post ends up with ten
		// views.
		for (int i = 0; i < 10; i++) ask(true, Constant.SERVER_PATIENTCOMM_DETAIL, params("patientcomm_id", older));

		WardmateTalkActivity talk = talk(main);
		ListView list = (ListView) talk.findViewById(R.id.lv_wardmate_talk);
		assertEquals("新帖", text(list.getChildAt(0), R.id.tv_subject));
		assertEquals("今天天气不错", text(list.getChildAt(0), R.id.tv_cont));
		assertEquals("旧帖" + phone, text(list.getChildAt(1), R.id.tv_subject));

		// Heat order is expected to put the ten-view post first, even though it is older.
		click(talk, R.id.tv_heatorder);
		MainLooperWait.until("the most viewed first", () -> ("旧帖" + phone).equals(subjects(list)[0]), 10_000);
		assertEquals("10", text(list.getChildAt(0), R.id.tv_views));

		click(talk, R.id.iv_note_search);
		Screens.waitVisible(talk, R.id.layout_search);
		// Searching for the phone number is expected to match only the older post, whose subject
		// holds it.
		type(talk, R.id.et_search_str, phone);
		click(talk, R.id.iv_search);
		MainLooperWait.until("the posts holding the word", () -> list.getCount() == 1, 10_000);
		assertArrayEquals(new String[] { "旧帖" + phone }, subjects(list));

		// An empty keyword is expected to be refused with a toast instead of sending a search.
		click(talk, R.id.iv_note_search);
		type(talk, R.id.et_search_str, "");
		click(talk, R.id.iv_search);
		assertTrue("未输入任何关键字！", ShadowToast.showedToast("未输入任何关键字！"));
	}

	@Test
	public void postShowsItsAuthorTextAndRepliesAndTakesAReply() {
		String phone = AccountsTest.newPhone();
		MainActivity main = AccountsTest.register(phone, "secret");
		post("求助", "咳嗽一直不好怎么办？", null);
		PatientcommDetailActivity detail = open((ListView) talk(main).findViewById(R.id.lv_wardmate_talk), 0);
		Screens.waitText(detail, R.id.tv_cont, "咳嗽一直不好怎么办？");
		// The author's number is shown masked: 13912345678 appears as 139****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(detail.getWindow().getDecorView(), R.id.tv_realname));
		assertEquals("求助", text(detail.getWindow().getDecorView(), R.id.tv_subject));
		// Opening the post once is expected to make its view count 1.
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tv_views));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_addtime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Sending before any text is typed is expected to be refused with the empty-reply toast.
		click(detail, R.id.btn_replay);
		click(detail, R.id.btn_send);
		assertTrue("回帖内容不能为空！", ShadowToast.showedToast("回帖内容不能为空！"));
		click(detail, R.id.btn_replay);
		Screens.waitVisible(detail, R.id.layout_replay);
		type(detail, R.id.et_replay, "多喝温水，及时就医。");
		click(detail, R.id.btn_send);
		ListView replies = (ListView) detail.findViewById(R.id.lv_patientcomm_detail);
		MainLooperWait.until("the reply", () -> replies.getChildCount() == 1, 10_000);
		assertTrue("回复成功！", ShadowToast.showedToast("回复成功！"));
		assertEquals("多喝温水，及时就医。", text(replies.getChildAt(0), R.id.tv_cont));
	}

	@Test
	public void aPictureOpensThePreviewOfThePostsPictures() throws IOException {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		// Two uploads in different colours are joined with a comma as the atts value, giving the
		// post two pictures.
		post("图片", "看看我的药", upload(jpeg(0x3366cc)) + "," + upload(jpeg(0xcc6633)));
		PatientcommDetailActivity detail = open((ListView) talk(main).findViewById(R.id.lv_wardmate_talk), 0);
		pictures(detail, 2).getChildAt(0).performClick();

		PreviewImageListActivity preview = Screens.follow(PreviewImageListActivity.class);
		ImageViewPager pager = (ImageViewPager) preview.findViewById(R.id.listImageViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// Moving to page 1 must make the pager hold two children, with the second image loaded.
		pager.setCurrentItem(1);
		MainLooperWait.until("the second picture", () -> pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null, 10_000);
		click(preview, R.id.closeImageView);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void writeAPostWithTwoPicturesFromTheGallery() throws IOException {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		click(talk(main), R.id.btn_write_note);
		WriteNoteActivity write = Screens.follow(WriteNoteActivity.class);
		// Registered only once the write screen exists, under the media authority used by the
		// picked URIs below.
		Robolectric.setupContentProvider(Gallery.class, "media");
		byte[][] photos = { jpeg(0x22aa44), jpeg(0xaa2244) };
		for (int i = 0; i < 2; i++) {
			// Each file is written before its pick, so Gallery's path for p0.jpg or p1.jpg points
			// to real JPEG bytes.
			Files.write(new File(write.getCacheDir(), "p" + i + ".jpg").toPath(), photos[i]);
			click(write, R.id.iv_select_photo);
			Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			// Answers the captured picker intent with a media URI, which the app resolves through
			// Gallery to the cached file.
			shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/p" + i + ".jpg")));
		}
		assertEquals(2, ((ViewGroup) write.findViewById(R.id.layout_info_photo)).getChildCount());

		type(write, R.id.et_subject, "我的药");
		click(write, R.id.tv_publish);
		// A subject alone is expected to be refused, because the body is required too.
		waitToast("帖子内容不能为空！");
		type(write, R.id.et_cont, "每天两次，别忘了。");
		click(write, R.id.tv_publish);
		WardmateTalkActivity talk = Screens.follow(WardmateTalkActivity.class);
		assertTrue("发帖成功！", ShadowToast.showedToast("发帖成功！"));
		ListView list = (ListView) talk.findViewById(R.id.lv_wardmate_talk);
		MainLooperWait.until("the new post", () -> list.getChildCount() > 0, 10_000);
		assertEquals("我的药", text(list.getChildAt(0), R.id.tv_subject));

		ViewGroup atts = pictures(open(list, 0), 2);
		assertEquals(2, atts.getChildCount());
		// Asks the server for the new post's attachment URLs so the stored files can be checked
		// directly.
		JSONArray srcs = ask(true, Constant.SERVER_PATIENTCOMM_DETAIL, params("patientcomm_id", ((PatientCommEntity) list.getItemAtPosition(0)).getPatientcomm_id()))
				.optJSONObject("info").optJSONArray("atts");
		for (int i = 0; i < 2; i++) {
			try (InputStream in = new URL(srcs.optString(i)).openStream()) {
				byte[] head = in.readNBytes(2);
				// Each stored file must start with the JPEG start-of-image marker, bytes FF D8.
				assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, head);
			}
		}
	}

	/**
	 * Native graphics mode decodes real pixels, so the bitmaps checked at the end come from the
	 * actual JPEG bytes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureWithoutAFilePathAndAPhotoTakenWhileTheScreenIsRecreatedAreBothShown() throws IOException {
		// External storage is reported as mounted, so the camera path can use a file outside the
		// app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<WriteNoteActivity> write = Robolectric.buildActivity(WriteNoteActivity.class).setup();
		click(write.get(), R.id.iv_select_photo);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// This document URI has a registered stream but no Gallery row, so the picture can only be
		// read as a stream, not through a file path.
		Uri picture = Uri.parse("content://documents/document/image:3");
		shadowOf(write.get().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(0x22aa44)));
		shadowOf(write.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		click(write.get(), R.id.iv_tack_photo);
		Intent shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The app chooses the photo file through EXTRA_OUTPUT, and the test writes a JPEG there
		// just as a camera app would.
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg(0xaa2244));
		write.recreate(); // while the camera app is open
		// The result goes to the recreated activity with no data intent, so the app must find the
		// photo path through the recreate.
		shadowOf(write.get()).receiveResult(shot, Activity.RESULT_OK, null);
		ViewGroup row = (ViewGroup) write.get().findViewById(R.id.layout_info_photo);
		assertEquals(2, row.getChildCount());
		// Both thumbnails must hold decoded bitmaps: the streamed pick and the camera photo.
		for (int i = 0; i < 2; i++) assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(i)).getDrawable()).getBitmap());
	}

	@Test
	public void myPostsListsOnlyMineAndDeletesOne() {
		// The first account posts, then a second registration replaces the session cookie, so the
		// next post belongs to the second user.
		AccountsTest.register(AccountsTest.newPhone(), "secret");
		int theirs = post("别人的", "别人的帖子", null);
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		int mine = post("我的", "我自己的帖子", null);
		click(talk(main), R.id.btn_my_note);
		MyNoteActivity notes = Screens.follow(MyNoteActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.lv_mynote);
		MainLooperWait.until("my posts", () -> list.getChildCount() > 0, 10_000);
		assertEquals(1, list.getCount());
		PatientcommDetailActivity detail = open(list, 0);
		Screens.waitText(detail, R.id.tv_patientcomm_id, String.valueOf(mine));

		View row = list.getChildAt(0);
		// The same rightward-to-leftward swipe as in the favourites test is expected to open the
		// delete popup.
		drag(list, row.getWidth() - 20, row.getTop() + 10, 20, row.getTop() + 10);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_del).performClick();
		waitToast("删除成功!");
		assertEquals(0, list.getCount());
		// The deleted post is expected to answer rbcode -2, while the other user's post still
		// answers 0.
		assertEquals(-2, ask(true, Constant.SERVER_PATIENTCOMM_DETAIL, params("patientcomm_id", mine)).optInt("rbcode"));
		assertEquals(0, ask(true, Constant.SERVER_PATIENTCOMM_DETAIL, params("patientcomm_id", theirs)).optInt("rbcode"));
	}

	@Test
	public void oldThreadScreenAddsATypedReplyUnderARow() {
		// This screen is checked without any server call: 30 rows are expected, with the first
		// labelled as the original poster.
		NoteActivity note = Screens.launch(NoteActivity.class);
		ListView list = (ListView) note.findViewById(R.id.lv_note);
		assertEquals(30, list.getCount());
		assertEquals("楼主", text(list.getChildAt(0), R.id.tv_floor_num));
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		int children = row.getChildCount();
		// Selecting row 1 before its reply button targets the reply at that row.
		list.performItemClick(row, 1, 1);
		row.findViewById(R.id.btn_reply_item).performClick();
		assertEquals(View.VISIBLE, note.findViewById(R.id.layout_replay).getVisibility());
		type(note, R.id.et_replay, "说得对");
		click(note, R.id.btn_replay);
		// The reply is expected as one new TextView appended to the row, and the reply box hides
		// again.
		assertEquals(children + 1, row.getChildCount());
		assertEquals("说得对", ((TextView) row.getChildAt(children)).getText().toString());
		assertEquals(View.GONE, note.findViewById(R.id.layout_replay).getVisibility());
	}

	@Test
	public void aReplyToAMissingPostAndARecycledRowWithoutASubject() {
		MainActivity main = AccountsTest.register(AccountsTest.newPhone(), "secret");
		String current = main.getString(R.string.no_new_version);
		// The home screen's update-check toast is awaited first, so it cannot arrive later and
		// throw off the toast counts below.
		MainLooperWait.until("the home screen's update check", () -> ShadowToast.showedToast(current), 10_000);
		// A reply to a post gone meanwhile says only that the post is gone.
		int opened = ShadowToast.shownToastCount() + 2;
		PatientcommDetailActivity detail = Screens.launch(PatientcommDetailActivity.class);
		MainLooperWait.until("the missing post and replies", () -> ShadowToast.shownToastCount() == opened, 10_000);
		int shown = ShadowToast.shownToastCount();
		click(detail, R.id.btn_replay);
		type(detail, R.id.et_replay, "还在吗");
		click(detail, R.id.btn_send);
		MainLooperWait.until("the answer", () -> ShadowToast.shownToastCount() > shown, 10_000);
		// Exactly one more toast is expected, the one saying the post does not exist.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertTrue("帖子不存在！", ShadowToast.showedToast("帖子不存在！"));

		// A recycled row of a post without a subject shows the next post's subject.
		List<PatientCommEntity> rows = Arrays.asList(new PatientCommEntity(), new PatientCommEntity());
		rows.get(1).setSubject("有题");
		PatientCommAdapter adapter = new PatientCommAdapter(detail, rows);
		// Row 0 has no subject, so its view hides the subject. When that view is reused for row 1,
		// which has a subject, the subject must be shown again.
		View recycled = adapter.getView(0, null, null);
		assertEquals(View.GONE, recycled.findViewById(R.id.tv_subject).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, recycled, null).findViewById(R.id.tv_subject).getVisibility());
	}
}
