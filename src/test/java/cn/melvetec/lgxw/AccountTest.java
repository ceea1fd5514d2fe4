/*
 * Runs the account tab (HomeFragment inside MainActivity) under Robolectric against a
 * BackendServer on a free port, which the app reaches through the rinm.server system property.
 * setUp rebinds the app's static preference handles and clears the token, so each test begins
 * signed out; tests sign in by registering straight through ApiClient. Helpers read the menu
 * grid's item labels and tap an item by its label, returning the intent that tap started. The
 * tests cover the card filled from server data, the guest and user menus, and the cache fallback
 * followed by logout once the server refuses the session.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.SiteConfig;
import backend.BackendServer;
import cn.melvetec.lgxw.ui.*;
import ui.HomeFragment;

import java.net.URL;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  private BackendServer server;
  private MainActivity main;

  @Before
  public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    // AppUtils keeps these handles in statics that outlive each test's application, so they are
    // pointed at this application's preferences again before anything reads them.
    AppUtils.prefs = app.getSharedPreferences("rinm_auth", 0);
    AppUtils.cachePrefs = app.getSharedPreferences("rinm_prefs", 0);
    AppUtils.authToken = null;
    // Port 0 lets the server pick a free port. With email verification off, register needs no
    // emailed code, which signIn depends on.
    server = BackendServer.start(0);
    server.emailVerify = false;
    System.setProperty("rinm.server", "http://localhost:" + server.port());
  }

  /**
   * Stops the server and empties the static AppCompatDelegate.started collection, so neither
   * carries over into the next test.
   */
  @After
  public void tearDown() { server.stop(); androidx.appcompat.app.AppCompatDelegate.started.clear(); }


  /** Registers a user on the server and saves the session as the sign-in screen does. */
  private static void signIn(String email) throws Exception {
    // The register answer carries the session in "auth_data", and saveToken stores it together
    // with the email, just as a real sign-in would.
    JSONObject s = (JSONObject) ApiClient.request("/passport/auth/register", "POST",
        new JSONObject().put("email", email).put("password", "secret123"));
    AppUtils.saveToken(s.getString("auth_data"), email);
  }

  private HomeFragment accountTab() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // tabButtonIds[2] and tabs.get(2) are the third tab, the account tab. The click makes it the
    // fragment whose binding the other helpers read.
    main.findViewById(main.tabButtonIds[2]).performClick();
    return (HomeFragment) main.tabs.get(2);
  }

  private static List<String> labels(HomeFragment f) {
    List<String> out = new ArrayList<>();
    // Each grid row is a ViewGroup. Only its LinearLayout children count as items, and an item's
    // label is its second child, so labels come out row by row, left to right.
    for (int r = 0; r < f.binding.menuGrid.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) f.binding.menuGrid.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++)
        if (row.getChildAt(c) instanceof LinearLayout)
          out.add(((TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(1)).getText().toString());
    }
    return out;
  }

  private Intent tap(HomeFragment f, String label) {
    int i = labels(f).indexOf(label);
    // Maps a label's index to a row and column assuming three items per row and no other children
    // in a row; for example, index 4 becomes row 1, child 1. Idling the looper runs the click's
    // posted work before the started intent is read, which is null if nothing started.
    ViewGroup row = (ViewGroup) f.binding.menuGrid.getChildAt(i / 3);
    row.getChildAt(i % 3).performClick();
    ShadowLooper.idleMainLooper();
    return shadowOf(main).getNextStartedActivity();
  }

  private static String toast() {
    Toast t = ShadowToast.getLatestToast();
    // Reads the text from the second child of the latest toast's view, and returns null when no
    // toast has been shown.
    return t == null ? null : ((TextView) ((ViewGroup) t.getView()).getChildAt(1)).getText().toString();
  }

  @Test
  public void j10CardShowsServerUserData() throws Exception {
    signIn("12345@example.com");
    // Orders plan 1 for a month and checks out with method 1. The test then expects that plan on
    // the card, so fetching the returned pay URL stands for completing payment.
    String tradeNo = (String) ApiClient.request("/user/order/save", "POST",
        new JSONObject().put("plan_id", 1).put("period", "month_price"));
    String pay = (String) ApiClient.request("/user/order/checkout", "POST",
        new JSONObject().put("trade_no", tradeNo).put("method", 1));
    new URL(pay).openStream().close();
    HomeFragment f = accountTab();
    // The tab loads its data in the background. Waiting for the plan name means the card's other
    // fields from the same load can be asserted directly.
    waitFor(() -> f.binding.planText.getText().toString().equals("基础套餐"));
    assertEquals("账号：12345@example.com", f.binding.emailText.getText().toString());
    assertEquals("100.00 GB", f.binding.trafficText.getText().toString());
    assertTrue(f.binding.subscriptionText.getText().toString().startsWith("到期时间："));
    // The text avatar is the email's first character, "1" for this address. Once the image
    // arrives, it is shown and the text is hidden.
    assertEquals("1", f.binding.avatarText.getText().toString());
    waitFor(() -> f.binding.avatarImg.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, f.binding.avatarText.getVisibility());
    assertTrue(AppUtils.cachePrefs.getString("cache_info", "").contains("12345@example.com"));
  }

  @Test
  public void guestAndUserMenus() throws Exception {
    HomeFragment f = accountTab();
    // No session exists, so the grid holds only the four guest items.
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("登录", "注册", "帮助中心", "设置"), labels(f));
    assertEquals("点击登录后查看订阅信息", f.binding.subscriptionText.getText().toString());
    assertEquals(LoginActivity.class.getName(), tap(f, "登录").getComponent().getClassName());
    Intent reg = tap(f, "注册");
    assertEquals(AuthActivity.class.getName(), reg.getComponent().getClassName());
    assertEquals("register", reg.getStringExtra("mode"));
    Intent help = tap(f, "帮助中心");
    assertEquals(Intent.ACTION_VIEW, help.getAction());
    assertEquals(SiteConfig.baseUrl, help.getDataString());
    Intent settings = tap(f, "设置");
    assertEquals(FeatureActivity.class.getName(), settings.getComponent().getClassName());
    assertEquals("settings", settings.getStringExtra("extra_type"));

    // Signed in elsewhere: the next state change redraws the tab with the user items.
    signIn("menu@example.com");
    // Any state change makes the tab redraw. With the new session it shows nine items, that is,
    // three full rows for tap to index.
    app.core.AppStateDispatcher.setState(0);
    waitFor(() -> labels(f).size() == 9);
    assertEquals(Arrays.asList("我的余额", "我的订单", "修改密码", "邀请返利", "每日签到", "帮助中心", "代理中心", "我的工单", "设置"), labels(f));
    Intent orders = tap(f, "我的订单");
    assertEquals("orders", orders.getStringExtra("extra_type"));
    assertEquals("我的订单", orders.getStringExtra("extra_title"));
    tap(f, "我的余额");
    android.app.Dialog d = ShadowDialog.getLatestDialog();
    assertEquals("¥0.00", ((TextView) d.findViewById(R.id.balance_value)).getText().toString());

    // A feature item tapped once the session is gone asks for a login first.
    AppUtils.authToken = null;
    // Both the in-memory token and the stored one are cleared, so the tab finds no session at the
    // moment of the tap.
    AppUtils.prefs.edit().remove("token").commit();
    assertEquals(LoginActivity.class.getName(), tap(f, "我的工单").getComponent().getClassName());
    assertEquals("请先登录账号", toast());
  }

  @Test
  public void failedLoadShowsCacheAndExpiredSessionLogsOut() throws Exception {
    signIn("cache@example.com");
    HomeFragment f = accountTab();
    waitFor(() -> f.binding.subscriptionText.getText().toString().equals("未开通套餐"));
    // The server is gone: the card is drawn from the cache and the session stays.
    server.stop();
    // With the server stopped, the refresh fails. Clearing the email line first makes sure the
    // wait below sees the text redrawn from the cache, not the text left over from before.
    f.refresh();
    f.binding.emailText.setText("");
    waitFor(() -> f.binding.emailText.getText().toString().equals("账号：cache@example.com"));
    assertNotNull(AppUtils.authToken);
    assertNull(shadowOf(main).getNextStartedActivity());

    // A new server knows no such session: it answers 403 and the tab logs out.
    server = BackendServer.start(0);
    // The new server runs on a new port, so the property is updated before the next request reads
    // it.
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    f.refresh();
    waitFor(() -> AppUtils.authToken == null);
    assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals("登录状态已失效，请重新登录", toast());
    // Logging out removes the token, the saved email and the cached account info.
    assertNull(AppUtils.prefs.getString("token", null));
    assertNull(AppUtils.prefs.getString("email", null));
    assertFalse(AppUtils.cachePrefs.contains("cache_info"));
  }
}
