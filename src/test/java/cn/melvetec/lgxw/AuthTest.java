/*
 * Runs the sign-in, register and password-reset screens under Robolectric against a local
 * BackendServer, which also issues the email codes these screens ask for. Each test starts signed
 * out with the site settings unloaded, drives a screen through its views and waits for background
 * requests with waitFor. It then checks the started intent, the stored session and the server's
 * own answers through ApiClient. Accounts are seeded with email verification switched off for that
 * one request only, so the flows under test still need a code.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.SiteConfig;
import backend.BackendServer;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
  private BackendServer server;

  @Before
  public void setUp() {
    server = BackendServer.start(0);
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    // Installed before any activity stores a token; j3SignIn checks that the token is written
    // encrypted, with a "v1:" prefix.
    compat.AndroidKeyStoreStandIn.install();
    // the app's statics outlive each test's application: start from a signed-out, unconfigured app
    AppUtils.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rinm_auth", 0);
    AppUtils.authToken = null;
    // With the site settings marked unloaded, each test's screens fetch them again from this
    // test's server; authFrom and registerErrors wait for this flag to turn true.
    SiteConfig.initialized = false;
  }

  @After
  public void tearDown() { server.stop(); androidx.appcompat.app.AppCompatDelegate.started.clear(); }


  private void account(String email, String password) throws Exception {
    server.emailVerify = false;
    ApiClient.request("/passport/auth/register", "POST", new JSONObject().put("email", email).put("password", password));
    // Verification is switched back on, so the register and reset screens under test must still
    // send and check a real email code.
    server.emailVerify = true;
  }

  private static String token(String email, String password) throws Exception {
    // Signs in through the API alone and returns the session string, so a test can act as that
    // user by setting AppUtils.authToken.
    return ((JSONObject) ApiClient.request("/passport/auth/login", "POST",
        new JSONObject().put("email", email).put("password", password))).getString("auth_data");
  }

  private static LoginActivity login(Intent in) {
    return Robolectric.buildActivity(LoginActivity.class, in).setup().get();
  }

  private static String shown(LoginActivity a) {
    // The error line counts only while it is visible, so "" means no error is shown, not an empty
    // message.
    return a.binding.errorText.getVisibility() == View.VISIBLE ? a.binding.errorText.getText().toString() : "";
  }

  /** J3: email and password sign in, the token is stored encrypted and MainActivity opens. */
  @Test
  public void j3SignIn() throws Exception {
    account("me@example.com", "secret123");
    LoginActivity a = login(new Intent());
    a.binding.emailInput.setText(" me@example.com ");
    a.binding.passwordInput.setText("secret123");
    a.binding.loginButton.performClick();
    // The button is disabled as soon as the request starts, before any answer comes back.
    assertFalse(a.binding.loginButton.isEnabled());
    waitFor(a::isFinishing);
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    String stored = AppUtils.prefs.getString("token", "");
    assertTrue(stored.startsWith("v1:"));
    assertEquals(AppUtils.authToken, AppUtils.decryptToken(stored));
    assertEquals("me@example.com", AppUtils.prefs.getString("email", ""));
    assertEquals("me@example.com", ((JSONObject) ApiClient.request("/user/info", "GET", null)).getString("email"));
    // the next login screen fills in the saved email
    assertEquals("me@example.com", login(new Intent()).binding.emailInput.getText().toString());
  }

  /** J3 errors: empty fields are refused before any request; a wrong password shows the server's message. */
  @Test
  public void signInErrors() throws Exception {
    account("me@example.com", "secret123");
    LoginActivity a = login(new Intent().putExtra("email", "me@example.com"));
    // The email comes from the intent's extra and the password is empty. The form refuses locally,
    // so the message is there at once without waiting.
    a.binding.loginButton.performClick();
    assertEquals("请填写邮箱和密码", shown(a));
    a.binding.passwordInput.setText("wrong-pass");
    a.binding.loginButton.performClick();
    // The button being enabled again marks the end of the failed request.
    waitFor(() -> a.binding.loginButton.isEnabled());
    assertEquals("邮箱或密码错误", shown(a));
    assertFalse(a.isFinishing());
    assertNull(AppUtils.authToken);
  }

  /** Opens the register or reset screen from the login screen's link, once the site settings are in. */
  private static AuthActivity authFrom(LoginActivity login, View link) throws Exception {
    link.performClick();
    AuthActivity a = Robolectric.buildActivity(AuthActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    // The screen's code and invite rows depend on the site settings. Waiting for them and then
    // idling the looper applies those posted changes before the test reads the views.
    waitFor(() -> SiteConfig.initialized);
    ShadowLooper.idleMainLooper();
    return a;
  }

  private static String message(AuthActivity a) {
    return a.binding.tvMessage.getVisibility() == View.VISIBLE ? a.binding.tvMessage.getText().toString() : "";
  }

  private void sendCode(AuthActivity a, String email) throws Exception {
    a.binding.emailInput.setText(email);
    a.binding.sendCodeButton.performClick();
    // The countdown starts at 60, and each tick shows the current value and then decrements it.
    // Seeing 59 therefore means the first tick has run and shows "60s".
    waitFor(() -> a.countdownSeconds == 59);
    assertEquals("60s 后重发", a.binding.sendCodeButton.getText().toString());
    assertFalse(a.binding.sendCodeButton.isEnabled());
  }

  /** J4: code by email with a 60 s resend countdown, register with the invite code, then MainActivity. */
  @Test
  public void j4Register() throws Exception {
    account("host@example.com", "secret123");
    server.inviteForce = true;
    // The host signs in to create an invite code and read it back. The token is then cleared, so
    // the new user registers while signed out.
    AppUtils.authToken = token("host@example.com", "secret123");
    ApiClient.request("/user/invite/save", "GET", null);
    String invite = ApiClient.getObject("/user/invite/fetch").getJSONArray("codes").getJSONObject(0).getString("code");
    AppUtils.authToken = null;

    LoginActivity login = login(new Intent());
    AuthActivity a = authFrom(login, login.binding.registerText);
    assertEquals("注册新账号", a.binding.tvTitle.getText().toString());
    assertEquals(View.VISIBLE, a.binding.layoutCode.getVisibility());
    assertEquals(View.VISIBLE, a.binding.layoutInvite.getVisibility());
    sendCode(a, "new@example.com");
    String first = server.lastCode("new@example.com");
    // A second click during the countdown sends no new code and leaves the countdown label
    // unchanged.
    a.binding.sendCodeButton.performClick();   // no resend during the countdown
    assertEquals("60s 后重发", a.binding.sendCodeButton.getText().toString());
    // From 59, one tick per second shows 59 down to 1, and the tick after that sees 0 and
    // re-enables the button. That takes 60 seconds, so 61 leaves a second to spare.
    ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
    assertTrue(a.binding.sendCodeButton.isEnabled());
    assertEquals("重新发送", a.binding.sendCodeButton.getText().toString());

    a.binding.codeInput.setText(first);
    a.binding.passwordInput.setText("newpass12");
    a.binding.inviteInput.setText(invite);
    a.binding.btnSubmit.performClick();
    waitFor(a::isFinishing);
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertEquals("new@example.com", ((JSONObject) ApiClient.request("/user/info", "GET", null)).getString("email"));
    assertEquals("new@example.com", AppUtils.prefs.getString("email", ""));
    AppUtils.authToken = token("host@example.com", "secret123");
    // Read as the host again, the first value in the invite stats is now 1 after the signup that
    // used the code.
    assertEquals(1, ApiClient.getObject("/user/invite/fetch").getJSONArray("stat").getInt(0));
  }

  /** J4 errors: the form's checks in order, the forced invite code, and the server's wrong-code answer. */
  @Test
  public void registerErrors() throws Exception {
    server.inviteForce = true;
    // Opened straight in register mode with the invite forced, so the invite row must appear once
    // the settings are loaded.
    AuthActivity a = Robolectric.buildActivity(AuthActivity.class, new Intent().putExtra("mode", "register")).setup().get();
    waitFor(() -> SiteConfig.initialized && a.binding.layoutInvite.getVisibility() == View.VISIBLE);
    // An empty email is refused before any code is requested.
    a.binding.sendCodeButton.performClick();
    assertEquals("请先填写正确的邮箱", message(a));
    a.binding.emailInput.setText("x@example.com");
    a.binding.passwordInput.setText("12345");
    // The form checks in this order: password length, then a 6-digit code, then the forced invite.
    // Each click stops at the first failure, so fixing one field at a time exposes the next
    // message.
    a.binding.btnSubmit.performClick();
    assertEquals("密码至少 6 位", message(a));
    a.binding.passwordInput.setText("12345678");
    a.binding.btnSubmit.performClick();
    assertEquals("请输入 6 位邮箱验证码", message(a));
    a.binding.codeInput.setText("000000");
    a.binding.btnSubmit.performClick();
    assertEquals("本站注册需要邀请码，请填写后再提交", message(a));
    a.binding.inviteInput.setText(" NOPE ");
    a.binding.btnSubmit.performClick();
    // Once every field passes, the form sends the request and disables the button; the server then
    // rejects the invite.
    assertFalse(a.binding.btnSubmit.isEnabled());
    waitFor(() -> a.binding.btnSubmit.isEnabled());
    assertEquals("邀请码无效", message(a));
    assertEquals("注册并登录", a.binding.btnSubmit.getText().toString());
    assertFalse(a.isFinishing());
    // translateErrorMessage turns the server's English messages into the screen's Chinese text,
    // and it still matches when the message has surrounding spaces.
    assertEquals("邮箱验证码错误或已过期", AuthActivity.translateErrorMessage(" Incorrect email verification code "));
    assertEquals("该邮箱已注册，请直接登录", AuthActivity.translateErrorMessage("Email already exists"));
  }

  /** J5: reset by email code, then back to the login screen with the email, where the new password signs in. */
  @Test
  public void j5ResetPassword() throws Exception {
    account("me@example.com", "oldpass12");
    LoginActivity login = login(new Intent());
    login.binding.emailInput.setText("me@example.com");
    // The email typed on the login screen is carried over to the reset screen, and sendCode reuses
    // it from there.
    AuthActivity a = authFrom(login, login.binding.forgotText);
    assertEquals("找回密码", a.binding.tvTitle.getText().toString());
    assertEquals(View.GONE, a.binding.layoutInvite.getVisibility());
    sendCode(a, a.binding.emailInput.getText().toString());
    a.binding.passwordInput.setText("newpass12");
    String code = server.lastCode("me@example.com");
    // Picks a code that cannot match the one the server issued, so the first submit is sure to
    // fail.
    a.binding.codeInput.setText(code.equals("000000") ? "111111" : "000000");
    a.binding.btnSubmit.performClick();
    waitFor(() -> a.binding.btnSubmit.isEnabled());
    assertEquals("邮箱验证码有误", message(a));

    a.binding.codeInput.setText(code);
    a.binding.btnSubmit.performClick();
    waitFor(() -> message(a).equals("密码已重置，请使用新密码登录"));
    // After a successful reset the password field is cleared. After the one-second delay below,
    // the screen finishes and opens the login screen with the email filled in.
    assertEquals("", a.binding.passwordInput.getText().toString());
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertTrue(a.isFinishing());
    Intent back = shadowOf(a).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
    LoginActivity again = login(back);
    assertEquals("me@example.com", again.binding.emailInput.getText().toString());
    again.binding.passwordInput.setText("newpass12");
    again.binding.loginButton.performClick();
    waitFor(again::isFinishing);
    assertNotNull(AppUtils.authToken);
  }
}
