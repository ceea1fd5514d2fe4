/*
 * Robolectric tests for the FeatureActivity screens, each opened through
 * AppUtils.startFeatureActivity from a host activity. setUp starts a BackendServer, points
 * rinm.server at it, binds AppUtils' two preference files and registers a user whose token becomes
 * AppUtils.authToken. As a result, both the screens and the test's own ApiClient calls act as that
 * user, and server state can be checked after each UI action. Helpers walk the view tree to find
 * labels, fill EditTexts in tree order and tap the nearest clickable ancestor. waitFor covers
 * results that arrive from background requests.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.res.Configuration;
import android.view.*;
import android.widget.*;
import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.SiteConfig;
import backend.BackendServer;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.PaymentActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;
import java.net.URL;
import java.time.LocalDate;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** J11: the feature screens, each opened the way the account tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureTest {
  /**
   * RELOAD is the service action the settings page is expected to send while
   * RinmVpnService.running is true.
   */
  private static final String EMAIL = "feat@example.com", RELOAD = "cn.melvetec.lgxw.vpn.RELOAD";
  private BackendServer server;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    server = BackendServer.start(0);
    // The server's email verification is turned off here, as ServerTest also does before
    // registering.
    server.emailVerify = false;
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    AppUtils.prefs = app.getSharedPreferences("rinm_auth", 0);
    AppUtils.cachePrefs = app.getSharedPreferences("rinm_prefs", 0);
    AppUtils.prefs.edit().putString("email", EMAIL).commit();
    // The preferences are bound and the email saved before registering, and the returned token is
    // then installed for every request that follows.
    AppUtils.authToken = register(EMAIL, null);
  }

  @After
  public void tearDown() { server.stop(); RinmVpnService.running = false; androidx.appcompat.app.AppCompatDelegate.started.clear(); }

  /**
   * Returns the session token from the auth_data field of the register response. A null invite
   * leaves invite_code out of the body, because org.json's put removes a key when given null.
   */
  private static String register(String email, String invite) throws Exception {
    JSONObject b = new JSONObject().put("email", email).put("password", "secret123").put("invite_code", invite);
    return ((JSONObject) ApiClient.request("/passport/auth/register", "POST", b)).getString("auth_data");
  }

  /**
   * Saves a monthly order for the plan and returns the trade number from the response. With pay
   * set, it requests /pay/<trade_no> on the server directly, outside the app.
   */
  private String buy(int planId, boolean pay) throws Exception {
    String t = (String) ApiClient.request("/user/order/save", "POST", new JSONObject().put("plan_id", planId).put("period", "month_price"));
    if (pay) new URL("http://localhost:" + server.port() + "/pay/" + t).openStream().close();
    return t;
  }

  private FeatureActivity open(String type) {
    // A bare AppCompatActivity hosts the call, so the intent carries the same extras as when the
    // account tab opens a screen. The type also serves as the title.
    androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
    AppUtils.startFeatureActivity(host, type, type);
    // The started intent is taken from the host's shadow and used to build the real
    // FeatureActivity.
    return Robolectric.buildActivity(FeatureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
  }


  /**
   * Pre-order walk that adds every view of class c passing p to out and returns the same list.
   */
  private static <T extends View> List<T> views(View v, Class<T> c, java.util.function.Predicate<T> p, List<T> out) {
    if (c.isInstance(v) && p.test(c.cast(v))) out.add(c.cast(v));
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
      views(((ViewGroup) v).getChildAt(i), c, p, out);
    return out;
  }

  private static List<TextView> texts(View root, String text) {
    return views(root, TextView.class, t -> t.getText().toString().equals(text), new ArrayList<>());
  }

  private static TextView find(View root, String text) {
    List<TextView> all = texts(root, text);
    return all.isEmpty() ? null : all.get(0);
  }

  private static boolean has(View root, String part) {
    return !views(root, TextView.class, t -> t.getText().toString().contains(part), new ArrayList<>()).isEmpty();
  }

  /**
   * The i-th value goes into the i-th EditText in tree order. Passing more values than there are
   * fields throws IndexOutOfBoundsException.
   */
  private static void fill(View root, String... values) {
    List<EditText> f = views(root, EditText.class, e -> true, new ArrayList<>());
    for (int i = 0; i < values.length; i++) f.get(i).setText(values[i]);
  }

  private static View root(FeatureActivity a) { return a.getWindow().getDecorView(); }

  /**
   * Decor view of the latest dialog. It throws if no dialog has been shown.
   */
  private static View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

  /** Taps the nearest clickable view holding this text. */
  private static void tap(View root, String text) {
    // Each matching label is tried in tree order, climbing from it to the first ancestor that has
    // a click listener. After the click, the main looper is idled so posted UI work runs before
    // the test reads the screen.
    for (View v : texts(root, text)) {
      while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
      if (v.hasOnClickListeners()) { v.performClick(); ShadowLooper.idleMainLooper(); return; }
    }
    // Reached only when no matching label has a clickable ancestor.
    fail("no button " + text);
  }

  /** The latest toast's text, also for AppUtils.showToast's custom view. */
  private static String toast() {
    Toast t = ShadowToast.getLatestToast();
    // Plain text toasts have no custom view, so their text comes from the shadow. For a custom
    // view, the message is taken from its last child.
    if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
    ViewGroup v = (ViewGroup) t.getView();
    return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
  }

  private static JSONObject lastTicket() throws Exception {
    // Takes the id of the first entry in the ticket list and fetches that ticket's detail.
    return ApiClient.getObject("/user/ticket/fetch?id=" + ApiClient.getArray("/user/ticket/fetch").getJSONObject(0).getInt("id"));
  }

  private String clip() {
    // Appending an empty string turns the clip's CharSequence into a String.
    return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText() + "";
  }

  @Test
  public void checkIn() throws Exception {
    buy(1, true);
    FeatureActivity a = open("checkin");
    waitFor(() -> find(root(a), "您今天还未签到哦~") != null);
    tap(root(a), "签到");
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    assertNotNull(find(dialog(), "签到成功！连续签到 1 天，1GB 流量已到账"));
    // The streak count and today's date are both cached in cachePrefs under these keys.
    assertEquals(1, AppUtils.cachePrefs.getInt("checkin_streak", 0));
    assertEquals(LocalDate.now().toString(), AppUtils.cachePrefs.getString("last_checkin", ""));
    tap(dialog(), "确认");
    // Confirming the dialog ends the page. A finish caused by a configuration change also passes.
    assertTrue(a.isFinishing() || a.isChangingConfigurations());
  }

  @Test
  public void ordersCancelAndPay() throws Exception {
    // One paid order for plan 1 and one unpaid order for plan 2. The pay button's intent must
    // carry the unpaid order's trade number.
    buy(1, true);
    String second = buy(2, false);
    FeatureActivity a = open("orders");
    waitFor(() -> find(root(a), "高级套餐") != null);
    tap(root(a), "支付");
    Intent pay = shadowOf(a).getNextStartedActivity();
    assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
    assertEquals(second, pay.getStringExtra("extra_trade_no"));
    tap(root(a), "取消订单");
    // The first tap opens a confirmation dialog whose button has the same label, and the second
    // tap confirms it.
    tap(dialog(), "取消订单");
    waitFor(() -> "订单已取消".equals(toast()));
    // After cancelling, the server reports status 2 for that order.
    assertEquals(2, ApiClient.getObject("/user/order/detail?trade_no=" + second).getInt("status"));
  }

  @Test
  public void inviteCodeAndCopy() throws Exception {
    FeatureActivity a = open("invite");
    waitFor(() -> find(root(a), "申请邀请码") != null);
    tap(root(a), "申请邀请码");
    waitFor(() -> find(root(a), "复制邀请码") != null);
    // The code is read back from the server so it can be compared with the clipboard.
    String code = ApiClient.getObject("/user/invite/fetch").getJSONArray("codes").getJSONObject(0).getString("code");
    tap(root(a), "复制邀请码");
    assertEquals(code, clip());
    tap(root(a), "复制链接");
    assertEquals(SiteConfig.baseUrl + "/?code=" + code, clip());
  }

  @Test
  public void commissionTransferAndWithdraw() throws Exception {
    String mine = AppUtils.authToken;
    // The test user creates an invite code, a friend registers with it and pays for plan 1, and
    // then the token is switched back. This gives the user commission, shown as 3 on the invite
    // page.
    ApiClient.request("/user/invite/save", "GET", null);
    String code = ApiClient.getObject("/user/invite/fetch").getJSONArray("codes").getJSONObject(0).getString("code");
    AppUtils.authToken = register("friend@example.com", code);
    buy(1, true);
    AppUtils.authToken = mine;
    FeatureActivity a = open("invite");
    waitFor(() -> find(root(a), "3") != null);
    tap(root(a), "划转");
    fill(dialog(), "2");
    tap(dialog(), "划转");
    waitFor(() -> "划转成功，已将 2.00 元佣金转入余额".equals(toast()));
    JSONObject info = ApiClient.getObject("/user/info");
    // Amounts come back in cents: 3.00 of commission minus the 2.00 transferred leaves 100, and
    // the 2.00 lands as balance 200.
    assertEquals("100 200", info.getInt("commission_balance") + " " + info.getInt("balance"));
    waitFor(() -> find(root(a), "1") != null);
    tap(root(a), "提现");
    // The withdrawal dialog has two fields: the amount, then the account text.
    fill(dialog(), "1", "alipay a@b.c");
    tap(dialog(), "提交申请");
    waitFor(() -> "提现申请已提交，站长审核后打款".equals(toast()));
    // The withdrawal is filed as a ticket whose subject carries the amount.
    assertEquals("佣金提现申请 1.00 CNY", lastTicket().getString("subject"));
  }

  @Test
  public void settingsOptions() throws Exception {
    FeatureActivity a = open("settings");
    RinmVpnService.running = true;  // a running VPN is reloaded by both
    tap(root(a), "路由模式");
    // Choosing a route mode and toggling safe mode each start the service with RELOAD while the
    // VPN counts as running.
    tap(dialog(), "全局模式");
    assertEquals(RELOAD, shadowOf(app).getNextStartedService().getAction());
    tap(root(a), "安全模式");
    assertEquals(RELOAD, shadowOf(app).getNextStartedService().getAction());
    RinmVpnService.running = false;
    assertEquals("全局模式", AppUtils.cachePrefs.getString("route_mode", ""));
    assertNotNull(find(root(a), "全局模式"));
    // Safe mode reads as on by default (getBoolean's fallback is true), so one tap turns it off.
    assertFalse(AppUtils.cachePrefs.getBoolean("safe_mode", true));
    assertEquals("已关闭安全模式：DNS 改为节点 UDP 解析", toast());
    assertNotNull(find(root(a), "DNS 走节点普通解析（UDP），速度更快"));
    tap(root(a), "关于");
    assertTrue(has(dialog(), "官网：" + SiteConfig.baseUrl));
    tap(root(a), "服务条款");
    assertTrue(has(dialog(), "1. 一个账号仅限本人使用"));
  }

  /** A night-mode pick brings the page back in that mode (RinmApp starts it dark). */
  @Test
  public void nightModePickRecreatesThePage() {
    // Each pass opens the picker, picks light and then dark, and expects the controller to hold a
    // new activity instance whose configuration carries the matching night bits.
    Intent in = new Intent(app, FeatureActivity.class).putExtra("extra_type", "settings").putExtra("extra_title", "设置");
    ActivityController<FeatureActivity> c = Robolectric.buildActivity(FeatureActivity.class, in).setup();
    String[] picks = {"总是明亮模式", "总是暗黑模式"};
    int[] bits = {Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES};
    for (int i = 0; i < 2; i++) {
      FeatureActivity before = c.get();
      tap(root(before), "暗黑模式");
      tap(dialog(), picks[i]);
      assertNotSame(before, c.get());
      assertNotNull(find(root(c.get()), picks[i]));
      // Masking uiMode keeps only the night bits, so other mode flags do not affect the
      // comparison.
      assertEquals(bits[i], c.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
    // The final dark pick is stored as 2, AppCompatDelegate's MODE_NIGHT_YES.
    assertEquals(2, AppUtils.cachePrefs.getInt("night_mode", 1));
  }

  @Test
  public void ticketListAndDetail() throws Exception {
    // The ticket is created through the API before the list opens, so the page must load it from
    // the server.
    ApiClient.request("/user/ticket/save", "POST", new JSONObject().put("subject", "无法连接").put("level", 1).put("message", "节点超时"));
    FeatureActivity a = open("tickets");
    waitFor(() -> find(root(a), "无法连接") != null);
    assertNotNull(find(root(a), "处理中"));
    tap(root(a), "无法连接");
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    assertNotNull(find(dialog(), "无法连接"));
    // In the detail dialog, the user's own messages carry a "我 · " prefix, and the message text
    // appears alongside it.
    assertTrue(has(dialog(), "我 · ") && has(dialog(), "节点超时"));
  }

  @Test
  public void newTicket() throws Exception {
    FeatureActivity a = open("ticket_new");
    fill(root(a), "订阅无法导入", "导入时报错");
    tap(root(a), "提交工单");
    // After submitting, the page must show both the new ticket's title and the button for filing
    // another ticket.
    waitFor(() -> find(root(a), "订阅无法导入") != null && find(root(a), "提交新工单") != null);
    assertEquals("工单已提交，可在「工单列表」查看进度", toast());
    assertEquals("导入时报错", lastTicket().getJSONArray("message").getJSONObject(0).getString("message"));
  }

  @Test
  public void agentApplication() throws Exception {
    FeatureActivity a = open("agent");
    // The contact field is left empty, and the submitted message shows it as 无.
    fill(root(a), "TG 频道", "50 人", "");
    tap(root(a), "提交代理申请");
    waitFor(a::isFinishing);
    assertEquals("代理申请已提交，等待站长审核", toast());
    JSONObject t = lastTicket();
    assertEquals("代理申请｜" + EMAIL, t.getString("subject"));
    assertEquals("推广渠道：TG 频道\n预计月用户量：50 人\n联系方式/备注：无", t.getJSONArray("message").getJSONObject(0).getString("message"));
  }

  @Test
  public void passwordChange() throws Exception {
    FeatureActivity a = open("password");
    fill(root(a), "secret123", "newpass99", "newpass99");
    tap(root(a), "保存更改");
    waitFor(a::isFinishing);
    assertEquals("密码已修改，请用新密码登录", toast());
    // This login throws if the password did not change, so completing it is the check.
    ApiClient.request("/passport/auth/login", "POST", new JSONObject().put("email", EMAIL).put("password", "newpass99"));
  }

  /** Empty ticket title, mismatched or short passwords, missing agent fields, amount over the balance. */
  @Test
  public void invalidInputSendsNothing() throws Exception {
    FeatureActivity t = open("ticket_new");
    // A title of only a space is rejected like an empty one.
    fill(root(t), " ", "详情");
    tap(root(t), "提交工单");
    assertEquals("请填写标题和问题详情", toast());
    FeatureActivity p = open("password");
    fill(root(p), "secret123", "newpass99", "newpass98");
    tap(root(p), "保存更改");
    assertEquals("两次输入的新密码不一致", toast());
    fill(root(p), "secret123", "short", "short");
    tap(root(p), "保存更改");
    assertEquals("新密码至少 6 位", toast());
    FeatureActivity g = open("agent");
    fill(root(g), "TG 频道", "", "备注");
    tap(root(g), "提交代理申请");
    assertEquals("请填写推广渠道和预计用户量", toast());
    FeatureActivity i = open("invite");
    waitFor(() -> find(root(i), "划转") != null);
    tap(root(i), "划转");
    fill(dialog(), "5");
    tap(dialog(), "划转");
    // With no commission earned, the largest amount allowed is 0.00.
    assertEquals("超出可划转佣金，最多 0.00 元", toast());
    // No rejected submission may finish its screen or leave the progress bar showing.
    for (FeatureActivity a : new FeatureActivity[]{t, p, g, i}) {
      assertFalse(a.isFinishing());
      assertEquals(View.GONE, a.binding.progress.getVisibility());
    }
    // The pause and the idle give any stray background request time to reach the server before the
    // test checks that no ticket or balance change exists.
    Thread.sleep(400);
    ShadowLooper.idleMainLooper();
    assertEquals(0, ApiClient.getArray("/user/ticket/fetch").length());
    assertEquals(0, ApiClient.getObject("/user/info").getInt("balance"));
    // The old password must still log in, which shows the rejected change never reached the
    // server.
    ApiClient.request("/passport/auth/login", "POST", new JSONObject().put("email", EMAIL).put("password", "secret123"));
  }
}
