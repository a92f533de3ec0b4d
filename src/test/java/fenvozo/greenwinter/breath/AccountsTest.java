/*
 * Runs the account flows through real screens: register by SMS code, refuse duplicate or bad
 * codes, log in with each input error, reset a forgotten password and log out. register,
 * loginScreen and login are static so the other test classes reuse them to get a signed-in home
 * screen. Codes are read back from AppServer.lastCode, and expiry is reached by moving the server
 * clock rather than by waiting.
 */
package fenvozo.greenwinter.breath;

import static fenvozo.greenwinter.breath.Screens.click;
import static fenvozo.greenwinter.breath.Screens.type;
import static fenvozo.greenwinter.breath.Screens.waitText;
import static fenvozo.greenwinter.breath.Screens.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.custom.view.IOSDialog;
import com.custom.view.IOSToast;
import com.custom.view.LoginToast;
import com.custom.view.Regagreement;
import com.fenvozo.ui.MyInfomationActivity;
import com.main.FirstActivity;
import com.main.ForgetPassActivity;
import com.main.LoginActivity;
import com.main.MainActivity;
import com.main.RegistActivity;

import fenvozo.greenwinter.breath.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs, each from the first page, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void startServer() {
		AppServer.start();
	}

	/** A phone number no earlier test has used. */
	static String newPhone() {
		// Builds 139 plus the last eight decimal digits of nanoTime, zero-padded; a nanoTime
		// ending in 00012345 gives 13900012345, always 11 digits.
		return String.format("139%08d", System.nanoTime() % 100_000_000L);
	}

	/** Registers through the register screen and returns the home screen it opens. */
	static MainActivity register(String phone, String password) {
		FirstActivity first = Screens.launch(FirstActivity.class);
		click(first, R.id.btn_reg);
		RegistActivity regist = Screens.follow(RegistActivity.class);
		type(regist, R.id.et_phone, phone);
		click(regist, R.id.btn_get_code);
		waitVisible(regist, R.id.layout2);
		type(regist, R.id.et_code, AppServer.lastCode(phone));
		click(regist, R.id.btn_next);
		waitVisible(regist, R.id.layout3);
		type(regist, R.id.et_pass1, password);
		type(regist, R.id.et_pass2, password);
		click(regist, R.id.btn_submit);
		// The success notice must be confirmed through its OK button before the home screen is
		// expected.
		Screens.dialog(IOSToast.class).findViewById(R.id.btn_ok).performClick();
		return Screens.follow(MainActivity.class);
	}

	static LoginActivity loginScreen() {
		click(Screens.launch(FirstActivity.class), R.id.btn_login);
		return Screens.follow(LoginActivity.class);
	}

	static MainActivity login(String phone, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.et_name, phone);
		type(login, R.id.et_pass, password);
		click(login, R.id.btn_login);
		return Screens.follow(MainActivity.class);
	}

	@Test
	public void registerLogsInAndRefusesAPhoneTwice() {
		String phone = newPhone();
		// Opens and closes the agreement dialog first, so the link is checked without leaving the
		// register screen.
		RegistActivity regist = Screens.launch(RegistActivity.class);
		click(regist, R.id.tv_reg_agreement);
		Screens.dialog(Regagreement.class).dismiss();

		register(phone, "secret1");

		// A second attempt with the same number is expected to fail at the code request, before
		// any code is sent.
		regist = Screens.launch(RegistActivity.class);
		type(regist, R.id.et_phone, phone);
		click(regist, R.id.btn_get_code);
		waitText(regist, R.id.tv_toast, "该手机号已经注册");
	}

	@Test
	public void registerRefusesAWrongAnExpiredAndAnEarlyResentCode() {
		String phone = newPhone();
		RegistActivity regist = Screens.launch(RegistActivity.class);
		type(regist, R.id.et_phone, phone);
		click(regist, R.id.btn_get_code);
		waitVisible(regist, R.id.layout2);
		String code = AppServer.lastCode(phone);

		// Asking again right away is expected to be refused, and the stored code must stay the
		// same, so no new code was issued.
		click(regist, R.id.btn_code_time);
		waitText(regist, R.id.tv_toast, "一分钟后再请求");
		assertEquals(code, AppServer.lastCode(phone));

		// Picks a code certain to differ from the real one: 111111 if the real code happens to be
		// 000000, otherwise 000000.
		type(regist, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(regist, R.id.btn_next);
		waitText(regist, R.id.tv_toast, "验证码输入错误");

		// Moves the server clock eleven minutes ahead, so the correct code is expected to be
		// rejected as expired instead of wrong.
		AppServer.advanceClock(11 * 60_000L);
		type(regist, R.id.et_code, code);
		click(regist, R.id.btn_next);
		waitText(regist, R.id.tv_toast, "验证码已过期");
	}

	@Test
	public void loginShowsEachMistakeAndRemembersThePassword() {
		String phone = newPhone();
		register(phone, "secret2");

		LoginActivity login = loginScreen();
		type(login, R.id.et_name, "");
		click(login, R.id.btn_login);
		waitText(login, R.id.tv_toast, "请输入手机号");
		// Ten digits not starting with 1, expected to fail the format check rather than the empty
		// check.
		type(login, R.id.et_name, "2390000000");
		click(login, R.id.btn_login);
		waitText(login, R.id.tv_toast, "请输入正确的手机号");
		type(login, R.id.et_name, phone);
		type(login, R.id.et_pass, "");
		click(login, R.id.btn_login);
		waitText(login, R.id.tv_toast, "请输入密码");
		type(login, R.id.et_pass, "wrong");
		click(login, R.id.btn_login);
		waitText(login, R.id.tv_toast, "登陆失败,用户名或密码错误");

		type(login, R.id.et_pass, "secret2");
		click(login, R.id.btn_login);
		Screens.follow(MainActivity.class);
		// A fresh login screen is expected to be filled with the number and password from the last
		// successful login.
		login = loginScreen();
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("secret2", ((EditText) login.findViewById(R.id.et_pass)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		String phone = newPhone();
		register(phone, "oldpass");

		LoginActivity login = loginScreen();
		click(login, R.id.tv_forget_pass);
		ForgetPassActivity forget = Screens.follow(ForgetPassActivity.class);
		// An unregistered number is expected to fail to get a code.
		type(forget, R.id.et_phone, newPhone());
		click(forget, R.id.btn_get_code);
		waitText(forget, R.id.tv_toast, "发送失败");
		// Moves the server clock past the one-minute window seen in the resend test, so the next
		// request is not refused as too early.
		AppServer.advanceClock(61_000L);
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.btn_get_code);
		waitVisible(forget, R.id.layout2);
		type(forget, R.id.et_code, AppServer.lastCode(phone));
		click(forget, R.id.btn_next);
		waitVisible(forget, R.id.layout3);
		type(forget, R.id.et_pass1, "newpass");
		type(forget, R.id.et_pass2, "newpass");
		click(forget, R.id.btn_submit);
		Screens.dialog(IOSToast.class).findViewById(R.id.btn_ok).performClick();
		// Confirming the notice closes the reset screen, which leaves the login screen from
		// earlier in front to be typed into.
		assertTrue(forget.isFinishing());

		type(login, R.id.et_name, phone);
		type(login, R.id.et_pass, "oldpass");
		click(login, R.id.btn_login);
		waitText(login, R.id.tv_toast, "登陆失败,用户名或密码错误");
		login(phone, "newpass");
	}

	@Test
	public void logoutEndsTheSession() {
		MainActivity main = register(newPhone(), "secret3");
		click(main, R.id.menu_head);
		MyInfomationActivity info = Screens.follow(MyInfomationActivity.class);
		click(info, R.id.btn_exit_login);
		Screens.dialog(IOSDialog.class).findViewById(R.id.btn_ok).performClick();
		Screens.follow(LoginActivity.class);

		// Reopening the profile after logout is expected to show the login prompt dialog instead
		// of profile data.
		Screens.launch(MyInfomationActivity.class);
		Screens.dialog(LoginToast.class);
	}
}
