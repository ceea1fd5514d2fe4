package cn.melvetec.lgxw;

import static org.junit.Assert.*;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import app.core.SiteConfig;
import backend.BackendServer;
import cn.melvetec.lgxw.ui.LoginActivity;

import java.io.InputStream;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
  private BackendServer server;
  private String base;

  private void startServer(int port) {
    server = BackendServer.start(port);
    base = "http://localhost:" + server.port();
    System.setProperty("rinm.server", base);
  }

  @After
  public void tearDown() {
    if (server != null) server.stop();
    // SiteConfig's statics outlive a test; put back the defaults J2 changes.
    SiteConfig.initialized = false;
    SiteConfig.inviteForced = false;
    SiteConfig.baseUrl = "https://panel.example";
    SiteConfig.logoUrl = "";
    androidx.appcompat.app.AppCompatDelegate.started.clear();
  }

  private static AppException failure(ThrowingRunnable call) {
    try {
      call.run();
    } catch (AppException e) {
      return e;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    throw new AssertionError("no AppException");
  }

  private interface ThrowingRunnable { void run() throws Exception; }

  /** J2: the login screen's BlockRunnable kind 2 loads /guest/comm/config, applies and caches it; the next start reads the cache. */
  @Test
  public void j2SiteSettingsAppliedCachedAndReadOnNextStart() throws Exception {
    startServer(0);
    server.inviteForce = true;
    SiteConfig.initialized = false;
    Robolectric.buildActivity(LoginActivity.class).setup();
    for (long end = System.currentTimeMillis() + 10000; !SiteConfig.initialized; Thread.sleep(20))
      assertTrue("timed out", System.currentTimeMillis() < end);
    ShadowLooper.idleMainLooper();
    assertTrue(SiteConfig.inviteForced);
    assertEquals(base, SiteConfig.baseUrl);
    assertEquals(base + "/logo.png", SiteConfig.logoUrl);
    JSONObject cached = new JSONObject(AppUtils.cachePrefs.getString("cache_site_config", ""));
    assertEquals(1, cached.getInt("is_invite_force"));

    // A new process loads SiteConfig afresh: its static initializer applies the cached JSON.
    ClassLoader app = SiteConfig.class.getClassLoader();
    ClassLoader fresh = new ClassLoader(app) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.equals(SiteConfig.class.getName())) return super.loadClass(name, resolve);
        try (InputStream in = app.getResourceAsStream("app/core/SiteConfig.class")) {
          byte[] b = in.readAllBytes();
          return defineClass(name, b, 0, b.length);
        } catch (java.io.IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }
    };
    Class<?> next = Class.forName(SiteConfig.class.getName(), true, fresh);
    assertNotSame(SiteConfig.class, next);
    assertEquals(true, next.getField("inviteForced").get(null));
    assertEquals(base, next.getField("baseUrl").get(null));
  }

  /** ApiClient: data out of the envelope, and each kind of failure as the AppException callers read. */
  @Test
  public void apiClientEnvelopeAndErrors() throws Exception {
    startServer(0);
    assertEquals(3, ApiClient.getArray("/guest/plan/fetch").length());
    // data of another shape than asked for gives an empty container
    assertEquals(0, ApiClient.getObject("/guest/plan/fetch").length());

    // a rule broken on the server: its message, neither retried nor flagged for the user
    AppException e = failure(() -> ApiClient.request("/passport/auth/login", "POST",
        new JSONObject().put("email", "nobody@example.com").put("password", "wrong-password")));
    assertEquals("邮箱或密码错误", e.getMessage());
    assertFalse(e.retryable || e.showToUser);

    assertEquals("接口不存在", failure(() -> ApiClient.getObject("/guest/none")).getMessage());

    // a body that is not JSON
    assertEquals("服务器返回异常，请稍后重试", failure(() -> ApiClient.getObject(base + "/")).getMessage());

    // a bad token is an expired session
    AppUtils.authToken = "not-a-session";
    e = failure(() -> ApiClient.getObject("/user/info"));
    assertEquals("未登录或登陆已过期", e.getMessage());
    assertTrue(e.retryable);
    assertFalse(e.showToUser);

    // a good token is sent as a bearer token
    server.emailVerify = false;
    JSONObject s = (JSONObject) ApiClient.request("/passport/auth/register", "POST",
        new JSONObject().put("email", "api@example.com").put("password", "secret123"));
    AppUtils.authToken = s.getString("auth_data");
    assertEquals("api@example.com", ApiClient.getObject("/user/info").getString("email"));
  }

  /** ApiClient: a network failure is retried once after a pause for GET, never for POST. */
  @Test
  public void apiClientRetriesOnlyReads() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
    System.setProperty("rinm.server", "http://localhost:" + port);
    // the server comes up after the first attempts have failed and before any retry
    Thread up = new Thread(() -> {
      try { Thread.sleep(400); } catch (InterruptedException ignored) { }
      startServer(port);
    });
    long start = System.currentTimeMillis();
    up.start();
    // a retried POST would reach the server and get its answer instead
    AppException e = failure(() -> ApiClient.request("/passport/auth/login", "POST", new JSONObject()));
    assertEquals("网络连接不稳定，请稍后重试", e.getMessage());
    assertTrue(e.showToUser);
    assertEquals(3, ApiClient.getArray("/guest/plan/fetch").length());
    assertTrue(System.currentTimeMillis() - start >= 700);
    up.join();
  }
}
