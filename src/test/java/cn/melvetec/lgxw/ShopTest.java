/*
 * Drives the shop screens under Robolectric: the plan list with its unpaid-order banner, order
 * creation, payment through the web pay screen, plan filtering and sorting, and a pay screen with
 * no methods. The first three tests register a user on an in-process BackendServer. The last two
 * are answered by a small JDK HttpServer with fixed JSON. Either way, the server's address goes
 * into the rinm.server property and a token into AppUtils.authToken before any screen is built,
 * and each check on loaded data sits behind waitFor.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.feature.actions.PaymentClickListener;
import app.feature.actions.PlanListFragment;
import backend.BackendServer;
import cn.melvetec.lgxw.model.Plan;
import cn.melvetec.lgxw.model.PlanRepository;
import cn.melvetec.lgxw.ui.*;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
  /**
   * Set only by the tests on the real backend; tearDown stops it only when it is set.
   */
  private BackendServer server;
  private HttpServer fake;

  /**
   * Stops whichever server ran (stop(0) closes the fake at once) and clears the static
   * AppCompatDelegate.started collection, so nothing from this test is left in it for the next.
   */
  @After
  public void tearDown() { if (server != null) server.stop(); if (fake != null) fake.stop(0); androidx.appcompat.app.AppCompatDelegate.started.clear(); }

  private void startServer() throws Exception {
    // Port 0 takes a free port, read back with port() for the property below, which the register
    // request then uses.
    server = BackendServer.start(0);
    // Set before registering; the reply must then hold auth_data, or getString throws.
    server.emailVerify = false;
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    JSONObject s = (JSONObject) ApiClient.request("/passport/auth/register", "POST",
        new JSONObject().put("email", "shop@example.com").put("password", "secret123"));
    AppUtils.authToken = s.getString("auth_data");
  }

  /** A panel answering each API path (suffix) with fixed data. */
  private void startFake(String... pathAndData) throws Exception {
    fake = HttpServer.create(new InetSocketAddress(0), 0);
    fake.createContext("/", ex -> {
      // A path that matches no pair is answered with data null.
      String data = "null";
      // Arguments are path and data pairs. The loop never stops at a match, so when two suffixes
      // fit, the later pair wins. getPath leaves out the query, so detail?trade_no=T1 still
      // matches /user/order/detail.
      for (int i = 0; i < pathAndData.length; i += 2)
        if (ex.getRequestURI().getPath().endsWith(pathAndData[i])) data = pathAndData[i + 1];
      // The data text is pasted in as it is, so each value passed must itself be valid JSON.
      byte[] b = ("{\"status\":\"success\",\"message\":\"\",\"data\":" + data + "}").getBytes("UTF-8");
      ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close();
    });
    fake.start();
    System.setProperty("rinm.server", "http://localhost:" + fake.getAddress().getPort());
    // Any token will do, since the handler never reads the request.
    AppUtils.authToken = "t";
  }


  /**
   * Returns the reply's data, which the tests use as the new order's trade number.
   */
  private static String unpaidOrder(int planId, String period) throws Exception {
    return (String) ApiClient.request("/user/order/save", "POST", new JSONObject().put("plan_id", planId).put("period", period));
  }

  /**
   * Depth-first search for a TextView, or a subclass such as Button, whose text contains the
   * substring.
   */
  private static boolean shows(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
      if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
    return false;
  }

  /** The app's toasts carry their own view (AppUtils.showToast), so their text is in that view. */
  private static boolean toasted(String text) {
    // Only the latest toast is seen, so this must run before any later toast replaces it.
    return ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), text);
  }

  @Test
  public void j6PlanListBannerAndOrder() throws Exception {
    startServer();
    // The unpaid order comes first, so the banner has an order to show.
    unpaidOrder(3, "month_price");
    MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
    PlanListFragment f = (PlanListFragment) host.tabs.get(0);
    // Orders and plans load in the background, so the wait ends only when both the banner and the
    // named plan are shown.
    waitFor(() -> f.binding.orderBanner.getVisibility() == View.VISIBLE && shows(f.binding.planList, "旗舰套餐"));
    assertEquals("你有未支付的订单", f.binding.orderBannerText.getText().toString());
    // findViewById gives the first match depth-first, so this taps the first plan's button, which
    // the extras below expect to be plan 1.
    f.binding.planList.findViewById(R.id.plan_button).performClick();
    Intent next = shadowOf(host).getNextStartedActivity();
    assertEquals(1, next.getIntExtra("extra_plan_id", 0));
    assertEquals("基础套餐", next.getStringExtra("extra_plan_name"));
  }

  @Test
  public void j7CreateOrder() throws Exception {
    startServer();
    String old = unpaidOrder(2, "quarter_price");
    Intent in = new Intent().putExtra("extra_plan_id", 2).putExtra("extra_plan_name", "高级套餐");
    OrderCreateActivity a = Robolectric.buildActivity(OrderCreateActivity.class, in).setup().get();
    // periodGroup stays null until the plan's periods have loaded.
    waitFor(() -> a.periodGroup != null);
    assertEquals(4, a.periodGroup.getChildCount());
    // The second period must give the total of 8500.0, and the order saved below must carry
    // quarter_price.
    a.periodGroup.getChildAt(1).performClick();
    assertEquals(app.core.FormatUtils.formatPriceYuan(8500.0), a.totalText.getText().toString());
    ((ViewGroup) a.couponInput.getParent()).getChildAt(1).performClick();
    // The tap just before was on the second child of the coupon field's parent, made while the
    // field was empty.
    assertTrue(toasted("请输入优惠券代码"));
    a.binding.submitButton.performClick();
    waitFor(() -> a.isFinishing());
    Intent next = shadowOf(a).getNextStartedActivity();
    String tradeNo = next.getStringExtra("extra_trade_no");
    // Saving a new order must move the older unpaid one to status 2.
    assertEquals(2, ApiClient.getObject("/user/order/detail?trade_no=" + old).getInt("status"));
    assertEquals("quarter_price", ApiClient.getObject("/user/order/detail?trade_no=" + tradeNo).getString("period"));
  }

  @Test
  public void j8PayOrder() throws Exception {
    startServer();
    String tradeNo = unpaidOrder(1, "month_price");
    Intent in = new Intent().putExtra("extra_trade_no", tradeNo);
    PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, in).setup().get();
    waitFor(() -> a.payButton != null);
    assertTrue(shows(a.binding.content, "支付宝"));
    a.payButton.performClick();
    // peek leaves the intent queued, so the next line can take it.
    waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
    Intent web = shadowOf(a).getNextStartedActivityForResult().intent;
    // Robolectric starts no activity itself, so the web screen is built from the recorded intent.
    PayWebActivity w = Robolectric.buildActivity(PayWebActivity.class, web).setup().get();
    new URL(web.getStringExtra("extra_pay_url")).openStream().close();
    // Each pass moves the main looper's clock on by 3 seconds, so work posted with a delay gets to
    // run.
    waitFor(() -> { ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); return w.isFinishing(); });
    assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    // The result is handed back by hand, with the same intent, since Robolectric does not pass it
    // between the two activities.
    shadowOf(a).receiveResult(web, Activity.RESULT_OK, null);
    assertTrue(a.isFinishing());
    assertTrue(toasted("支付成功，套餐已开通"));
    PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, in).setup().get();
    waitFor(() -> shows(again.binding.content, "该订单已支付"));
  }

  @Test
  public void planRepositoryFiltersAndSorts() throws Exception {
    // Ids 7 (show false) and 8 (sell false) and the bare 3 must be dropped. Sort 0 puts 9 first,
    // then 2 before 5, though both have sort 1.
    startFake("/guest/plan/fetch", "[{\"id\":5,\"sort\":1,\"name\":\"A\",\"month_price\":1000},"
        + "{\"id\":9,\"sort\":0,\"name\":\"B\",\"quarter_price\":3000,\"year_price\":0},"
        + "{\"id\":2,\"sort\":1,\"name\":\"C\",\"year_price\":12000},"
        + "{\"id\":7,\"show\":false,\"month_price\":1},{\"id\":8,\"sell\":false,\"month_price\":1},3]");
    List<Plan> plans = PlanRepository.INSTANCE.fromApi();
    assertEquals("[9, 2, 5]", plans.stream().map(Plan::getId).collect(java.util.stream.Collectors.toList()).toString());
    // Plan 9's year_price is 0, so its period key is quarter_price, the only other price it has.
    assertEquals("quarter_price", plans.get(0).getPeriodKey());
    // Prices are in hundredths, so year_price 12000 shows as 120.00.
    assertEquals("¥ 120.00 年付", plans.get(1).getPriceText());
  }

  @Test
  public void paymentWithoutMethods() throws Exception {
    startFake("/user/order/detail", "{\"status\":0,\"total_amount\":14000,\"plan_id\":1,\"period\":\"yearly\","
        + "\"plan\":{\"month_price\":1500,\"year_price\":15000}}",
        "/user/order/fetch", "[]", "/guest/plan/fetch", "[]", "/user/order/getPaymentMethod", "[]");
    Intent in = new Intent().putExtra("extra_trade_no", "T1");
    PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, in).setup().get();
    waitFor(() -> shows(a.binding.content, "暂无可用的支付方式"));
    assertTrue(shows(a.binding.content, "当前没有可用支付方式"));
    // The amount comes from the plan's year_price, with 15000 shown as 150.00, not from
    // total_amount 14000.
    assertTrue(shows(a.binding.content, "年付") && shows(a.binding.content, "150.00 ¥"));
    assertNull(a.payButton);
    // Called directly with a null view; with no method chosen it must only toast.
    new PaymentClickListener(a, 2).onClick(null);
    assertTrue(toasted("请先选择支付方式"));
  }
}
