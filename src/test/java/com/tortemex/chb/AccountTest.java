/*
 * Drives the login, register and forgotten-password screens through their real views against the
 * ApiServer, checking which activity each success starts, with which extras, and which toast each
 * bad field gets. Success is read from the stored user id via uid(). Refusals are shown to be
 * local by toast counts and by server state that stays unchanged. Each test gets fresh server and
 * app state from AppTest, and clicks go through click() so the single-click guard lets them pass.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tortemex.chb.untils.ClientInfoConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Log in, register and forgotten password and their refused inputs. */
public class AccountTest extends AppTest {

	/**
	 * A mobile the server has no account for: registering creates it, and the forgotten-password
	 * flow is refused for it.
	 */
	private static final String NEW_MOBILE = "13600136000";

	@Test
	public void loginStoresTheUserAndGoesBackToWhoAsked() throws Exception {
		// The "me" tab asks with flag 0.
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("flag", 0));
		// The links are checked before logging in, because a successful login finishes this
		// screen; nextStarted() pops the started intents in start order.
		click(login.findViewById(R.id.register_tv));
		Intent register = nextStarted();
		assertEquals(RegisterActiviy.class.getName(), register.getComponent().getClassName());
		// The flag the login screen was given is passed on to registration.
		assertEquals(0, register.getIntExtra("flag", -1));
		click(login.findViewById(R.id.forget_tv));
		assertEquals(ForgetPasswordActiviy.class.getName(), nextStarted().getComponent().getClassName());

		fill(login, R.id.mobile_et, "13800138000");
		fill(login, R.id.password_et, "123456");
		click(login.findViewById(R.id.login_bt));
		// Logging in is a background request; uid() turning to "1" is the sign that the reply was
		// handled and the user stored.
		waitFor(() -> "1".equals(uid()));
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Flag 0 sends the user back to the main screen on tab 3 and closes the login screen.
		assertEquals(3, main.getIntExtra("show_tab", -1));
		assertTrue(login.isFinishing());

		// A comment screen asks with flag 2: it gets its own screen back, no main screen.
		LoginActivity again = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("flag", 2));
		fill(again, R.id.mobile_et, "13700137000");
		fill(again, R.id.password_et, "abc123");
		click(again.findViewById(R.id.login_bt));
		// With flag 2 the screen only finishes; the new uid "3" replaces the one stored by the
		// first login.
		waitFor(() -> "3".equals(uid()) && again.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void loginRefusesBadFieldsLocallyAndAWrongPasswordWithTheServersWord() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("flag", 0));
		// A mobile starting with 12 is refused before anything is sent.
		fill(login, R.id.mobile_et, "12800138000");
		fill(login, R.id.password_et, "123456");
		click(login.findViewById(R.id.login_bt));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.mobile_et, "13800138000");
		// A password of blanks only counts as missing.
		fill(login, R.id.password_et, " ");
		click(login.findViewById(R.id.login_bt));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// The fields now pass the local checks, so the request reaches the server, which refuses
		// this password.
		fill(login, R.id.password_et, "000000");
		click(login.findViewById(R.id.login_bt));
		waitForToast("手机号或密码错误");
		// Had the refused forms been sent, their replies (用户不存在, 缺少参数) would have come first.
		assertEquals(3, ShadowToast.shownToastCount());
		// No user was stored, the screen stays open and nothing was started.
		assertEquals("", uid());
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void registerSendsACodeShowsTheAgreementAndCreatesTheUser() throws Exception {
		RegisterActiviy register = start(RegisterActiviy.class, new Intent(app(), RegisterActiviy.class).putExtra("flag", 0));
		fill(register, R.id.mobile_et, NEW_MOBILE);
		Button send = (Button) register.findViewById(R.id.getcode_tv);
		click(send);
		waitForToast("验证码已发送");
		// The server keeps each code it sent per mobile and kind; kind "1" is the one the register
		// screen asks for.
		String code = server.codeFor(NEW_MOBILE, "1");
		assertNotNull(code);
		// After a code is sent, the button counts down from 60 and stays disabled meanwhile.
		assertTrue(send.getText().toString(), send.getText().toString().startsWith("60"));
		assertFalse(send.isEnabled());

		click(register.findViewById(R.id.mRegisterLegalTextView));
		Intent pactIntent = nextStarted();
		// The agreement link starts PactActivity with where set to "1", and that screen loads the
		// bundled agreement page into its WebView.
		assertEquals("1", pactIntent.getStringExtra("where"));
		PactActivity pact = start(PactActivity.class, pactIntent);
		assertEquals("file:///android_asset/user_legal.htm",
				shadowOf((android.webkit.WebView) pact.findViewById(R.id.webView)).getLastLoadedUrl());
		try (InputStream in = pact.getAssets().open("user_legal.htm")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}

		((CheckBox) register.findViewById(R.id.mCheckboxPact)).setChecked(true);
		fill(register, R.id.check_et, code);
		fill(register, R.id.pd_et, "qwe789");
		click(register.findViewById(R.id.sure_bt));
		// The server holding the new password shows that the account was created.
		waitFor(() -> "qwe789".equals(server.password(NEW_MOBILE)));
		// The predicate accepts anything, so this just waits for the first started intent, which
		// must be the main screen on tab 3.
		Intent main = waitForStarted(i -> true);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("show_tab", -1));
	}

	@Test
	public void registerRefusesEachBadFieldBeforeAnyRequestAndAWrongCode() throws Exception {
		RegisterActiviy register = start(RegisterActiviy.class, new Intent(app(), RegisterActiviy.class).putExtra("flag", 0));
		// Ten digits are too short, so no code is requested.
		fill(register, R.id.mobile_et, "1360013600");
		click(register.findViewById(R.id.getcode_tv));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(server.codeFor("1360013600", "1"));

		fill(register, R.id.mobile_et, NEW_MOBILE);
		click(register.findViewById(R.id.getcode_tv));
		waitForToast("验证码已发送");
		String code = server.codeFor(NEW_MOBILE, "1");
		fill(register, R.id.check_et, code);
		fill(register, R.id.pd_et, "qwe789");
		// Everything right but the agreement: sent, this would create the user.
		click(register.findViewById(R.id.sure_bt));
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.mCheckboxPact)).setChecked(true);
		// The agreement is now ticked, so each further refusal comes from the field changed right
		// before it.
		fill(register, R.id.mobile_et, "1460013600");
		click(register.findViewById(R.id.sure_bt));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.mobile_et, NEW_MOBILE);
		fill(register, R.id.check_et, "");
		click(register.findViewById(R.id.sure_bt));
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.check_et, code);
		fill(register, R.id.pd_et, "");
		click(register.findViewById(R.id.sure_bt));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(server.password(NEW_MOBILE));

		// A code different from the sent one, whichever that was.
		fill(register, R.id.check_et, code.equals("000000") ? "000001" : "000000");
		fill(register, R.id.pd_et, "qwe789");
		click(register.findViewById(R.id.sure_bt));
		waitForToast("验证码错误");
		// Seven toasts: the short mobile, the sent code, the agreement, the mobile, the code, the
		// password and the server's wrong-code reply.
		assertEquals(7, ShadowToast.shownToastCount());
		assertNull(server.password(NEW_MOBILE));
		assertNull(nextStarted());
	}

	@Test
	public void forgottenPasswordResetsItAndLogsInWithTheNewOne() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("flag", 0));
		click(login.findViewById(R.id.forget_tv));
		ForgetPasswordActiviy forget = start(ForgetPasswordActiviy.class, nextStarted());
		fill(forget, R.id.mobile_et, "13900139000");
		click(forget.findViewById(R.id.getcode_tv));
		waitForToast("验证码已发送");
		// Kind "2" is the code the forgotten-password screen asks for.
		String code = server.codeFor("13900139000", "2");
		assertNotNull(code);
		assertFalse(forget.findViewById(R.id.getcode_tv).isEnabled());

		fill(forget, R.id.check_code_et, code);
		fill(forget, R.id.password_et, "newpw1");
		click(forget.findViewById(R.id.sure_bt));
		// The reset also logs the user in: uid "2" is stored once the reply is handled.
		waitFor(() -> "2".equals(uid()));
		assertEquals("newpw1", server.password("13900139000"));
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Unlike a login from the me tab, a reset lands on tab 0.
		assertEquals(0, main.getIntExtra("show_tab", -1));
	}

	@Test
	public void forgottenPasswordRefusesEachBadFieldBeforeAnyRequest() throws Exception {
		// Started on its own, with no login screen before it.
		ForgetPasswordActiviy forget = start(ForgetPasswordActiviy.class, new Intent(app(), ForgetPasswordActiviy.class));
		fill(forget, R.id.mobile_et, "12900139000");
		click(forget.findViewById(R.id.getcode_tv));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill(forget, R.id.check_code_et, "123456");
		fill(forget, R.id.password_et, "newpw1");
		click(forget.findViewById(R.id.sure_bt));
		// On submit the mobile is checked again, before the code and the password.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill(forget, R.id.mobile_et, "13900139000");
		fill(forget, R.id.check_code_et, " ");
		click(forget.findViewById(R.id.sure_bt));
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		fill(forget, R.id.check_code_et, "123456");
		fill(forget, R.id.password_et, "");
		click(forget.findViewById(R.id.sure_bt));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts produced a code.
		assertNull(server.codeFor("12900139000", "2"));

		// A mobile with no account gets the server's word and no countdown.
		fill(forget, R.id.mobile_et, NEW_MOBILE);
		click(forget.findViewById(R.id.getcode_tv));
		waitForToast("用户不存在");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// The button stays enabled because no countdown was started.
		assertTrue(forget.findViewById(R.id.getcode_tv).isEnabled());

		// A code request now goes out; no reply to the refused forms came before its own.
		fill(forget, R.id.mobile_et, "13900139000");
		click(forget.findViewById(R.id.getcode_tv));
		waitForToast("验证码已发送");
		// Six toasts: the four local refusals, the unknown mobile and the sent code.
		assertEquals(6, ShadowToast.shownToastCount());
		// The password is untouched because no reset was sent, and nobody is logged in.
		assertEquals("654321", server.password("13900139000"));
		assertEquals("", uid());
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The user id ClientInfoConfig stores, which is "" while logged out.
	 */
	private static String uid() {
		return ClientInfoConfig.getInstance(app()).getUserId();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
