/*
 * Tests the connect flow and the kernel, subscription and latency code under Robolectric. The
 * first test runs MainActivity against an in-process BackendServer, with set ABIs, network
 * capabilities and VPN consent. It follows connectState and the status text through a failed core
 * download, a failed service start and a stop. The other tests call SubscriptionParser and
 * KernelInstaller directly. tearDown clears the static app state the first test leaves behind,
 * such as the listeners, the token and the service instance.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppStateDispatcher;
import app.feature.actions.VpnFragment;
import app.feature.actions.VpnStateUpdater;
import app.kernel.KernelInstaller;
import app.kernel.KernelSpec;
import app.kernel.ProxyNode;
import app.kernel.SubscriptionParser;
import backend.BackendServer;
import cn.melvetec.lgxw.vpn.RinmVpnService;

import java.io.*;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
  private BackendServer server;

  /**
   * These fields are static and outlive the test, so each is put back here.
   */
  @After
  public void tearDown() {
    if (server != null) server.stop();
    System.clearProperty("rinm.server");
    AppUtils.authToken = null;
    AppStateDispatcher.stateListeners.clear();
    AppStateDispatcher.areaListeners.clear();
    AppStateDispatcher.currentError = "";
    RinmVpnService.instance = null;
    app.kernel.NetworkMonitor.connectivityManager = null;
    androidx.appcompat.app.AppCompatDelegate.started.clear();
  }


  /** The app's toasts carry a custom view; this is the text inside it. */
  private static String toast() {
    Toast t = ShadowToast.getLatestToast();
    // Null until a toast is shown, so waitFor's check stays false until one appears.
    return t == null ? null : text(t.getView());
  }

  /**
   * The text of the first TextView found depth-first. It is null for a null view, a leaf that is
   * not text, or a group holding no TextView.
   */
  private static String text(View v) {
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      String s = text(((ViewGroup) v).getChildAt(i));
      if (s != null) return s;
    }
    return null;
  }

  /**
   * J9: from the connect tab a tap prepares the core, which the stand-in's download fails (its
   * digest is not the fixed one), so the screen reports a failed core download and goes idle. Past
   * the kernel step, VPN consent starts RinmVpnService, whose core start fails and is reported the
   * same way; with consent already given, a tap while connecting sends the service STOP and
   * returns to idle.
   */
  @Test
  public void connectReportsKernelOutcomeAndDisconnectGoesIdle() throws Exception {
    server = BackendServer.start(0);
    server.emailVerify = false;
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    JSONObject s = (JSONObject) ApiClient.request("/passport/auth/register", "POST",
        new JSONObject().put("email", "vpn@example.com").put("password", "secret123"));
    AppUtils.authToken = s.getString("auth_data");
    // x86_64 is one of the two ABIs that selectSpec gives a spec for.
    ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
    // The active network gets internet and not-VPN capabilities before MainActivity is built.
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The tab button is clicked so that tab 1 is shown before its fragment is used.
    activity.findViewById(activity.tabButtonIds[1]).performClick();
    VpnFragment f = (VpnFragment) activity.tabs.get(1);
    f.binding.connectButton.performClick();
    // The status changes at once on the tap, before any background work.
    assertEquals("正在连接…", f.binding.statusText.getText().toString());
    waitFor(() -> "内核下载失败，请检查网络后重试".equals(toast()));
    // 0 is the idle state that the status text below matches.
    assertEquals(0, f.connectState);
    assertEquals("点击连接", f.binding.statusText.getText().toString());
    // The failed download leaves a non-empty partial file, of the kind the kernel test keeps for
    // resuming.
    assertTrue(new java.io.File(activity.getFilesDir(), "kernel/libbox.so.gz.part").length() > 0);
    assertEquals("JP|Japan|东京", AppUtils.fetchLocation()); // the region lookup, on the stand-in

    // Where the kernel step hands over on success: consent first, then the service.
    Intent consent = new Intent("android.net.vpn.action.CONSENT");
    // With a prepare result set, VpnService.prepare returns this intent, so consent is asked for.
    ShadowVpnService.setPrepareResult(consent);
    f.mainHandler.post(new VpnStateUpdater(f, true, 1));
    ShadowLooper.idleMainLooper();
    // Granting consent must set connectState to 1 and record a start of RinmVpnService.
    shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
    assertEquals(1, f.connectState);
    Intent start = shadowOf(activity.getApplication()).getNextStartedService();
    assertEquals(RinmVpnService.class.getName(), start.getComponent().getClassName());
    // Clears the download toast, so the wait below can only match a toast shown after this point.
    ShadowToast.reset();
    // Robolectric records started services without running them, so the service is built from the
    // recorded intent and given onCreate and onStartCommand with startId 1.
    Robolectric.buildService(RinmVpnService.class, start).create().startCommand(0, 1);
    waitFor(() -> "连接失败，请稍后重试".equals(toast()));
    // A failed core start must leave the service not running and the tab idle.
    assertFalse(RinmVpnService.running);
    assertEquals(0, f.connectState);

    // A null result means consent is already held, as VpnService.prepare returns null then.
    ShadowVpnService.setPrepareResult(null);
    f.mainHandler.post(new VpnStateUpdater(f, true, 1));
    ShadowLooper.idleMainLooper();
    assertEquals("正在连接…", f.binding.statusText.getText().toString());
    f.binding.connectButton.performClick();
    // Started services come out in order: first the updater's start with no action, then the STOP
    // from the tap.
    assertNull(shadowOf(activity.getApplication()).getNextStartedService().getAction());
    assertEquals("cn.melvetec.lgxw.vpn.STOP", shadowOf(activity.getApplication()).getNextStartedService().getAction());
    assertEquals(0, f.connectState);
    assertEquals("点击连接", f.binding.statusText.getText().toString());
  }

  /**
   * Each scheme becomes its outbound (vmess JSON, vless with reality, trojan with TLS on by
   * default, both ss forms); notices, broken lines and other schemes are dropped, and a repeated
   * name is numbered.
   */
  @Test
  public void shareLinksParseByScheme() throws Exception {
    String vmess = new JSONObject().put("ps", "US 01").put("add", "us.example").put("port", "8443").put("id", "u1")
        .put("net", "ws").put("path", "/vm").put("host", "cdn.example").put("tls", "tls").toString();
    String body = String.join("\n",
        "vmess://" + b64(vmess),
        "vless://u2@jp.example:443?type=grpc&path=svc&security=reality&pbk=KEY&flow=xtls-rprx-vision#JP%2001",
        "trojan://pw@[::1]:8443#HK",
        "ss://" + b64("aes-256-gcm:pa:ss") + "@hk.example:8388#HK",
        "ss://" + b64("chacha20-ietf-poly1305:pw@sg.example:8389"),
        "trojan://pw@x.example:443#" + URLEncoder.encode("剩余流量：10 GB", "UTF-8"),
        "vless://u3@noport.example#Bad",
        "vmess://%%%",
        "http://proxy.example:80");
    // The subscription body is itself base64 of the links joined by newlines.
    List<ProxyNode> nodes = SubscriptionParser.INSTANCE.parseSubscription(b64(body));
    List<String> tags = new ArrayList<>();
    for (ProxyNode n : nodes) tags.add(n.tag);
    // The trojan named with a traffic notice, the vless without a port, the unreadable vmess and
    // the http link are dropped. The second HK becomes HK #2, and the ss link with no fragment is
    // named SS.
    assertEquals(Arrays.asList("US 01", "JP 01", "HK", "HK #2", "SS"), tags);

    JSONObject vm = nodes.get(0).json, vl = nodes.get(1).json, tr = nodes.get(2).json, ss = nodes.get(3).json;
    assertEquals("vmess|us.example|8443|u1", vm.getString("type") + "|" + vm.getString("server") + "|"
        + vm.getInt("server_port") + "|" + vm.getString("uuid"));
    assertEquals("cdn.example", vm.getJSONObject("transport").getJSONObject("headers").getString("Host"));
    // server_name comes from add (us.example), not from the host field.
    assertEquals("us.example", vm.getJSONObject("tls").getString("server_name"));
    assertEquals("xtls-rprx-vision", vl.getString("flow"));
    assertEquals("svc", vl.getJSONObject("transport").getString("service_name"));
    assertEquals("KEY", vl.getJSONObject("tls").getJSONObject("reality").getString("public_key"));
    // chrome is filled in even though the link names no fingerprint.
    assertEquals("chrome", vl.getJSONObject("tls").getJSONObject("utls").getString("fingerprint"));
    // The bracketed IPv6 host loses its brackets, and TLS is on with no security parameter.
    assertEquals("trojan|::1|8443|pw|true", tr.getString("type") + "|" + tr.getString("server") + "|"
        + tr.getInt("server_port") + "|" + tr.getString("password") + "|" + tr.getJSONObject("tls").getBoolean("enabled"));
    // Only method:password is base64 in this form. It is split at the first colon, so pa:ss keeps
    // its colon.
    assertEquals("shadowsocks|aes-256-gcm|pa:ss|HK #2", ss.getString("type") + "|" + ss.getString("method") + "|"
        + ss.getString("password") + "|" + ss.getString("tag"));
    // This form encodes method, password, host and port in one base64 string.
    assertEquals("sg.example:8389", nodes.get(4).json.getString("server") + ":" + nodes.get(4).json.getInt("server_port"));
  }

  /**
   * Nodes on a listening port get a time, one probe per endpoint shared by its nodes; a closed
   * port and a blank server get none.
   */
  @Test
  public void latencyProbesTimeOnlyReachableEndpoints() throws Exception {
    // The port is bound and then released, so nothing is left listening on it during the probe.
    int closed;
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    try (ServerSocket open = new ServerSocket(0)) {
      int port = open.getLocalPort();
      // b differs from a only by spaces around the host, c uses the closed port, and d has a blank
      // server.
      ProxyNode a = node("localhost", port), b = node(" localhost ", port), c = node("localhost", closed), d = node("", port);
      Map<ProxyNode, Long> ms = SubscriptionParser.INSTANCE.testLatencies(Arrays.asList(a, b, c, d));
      // Compared as a list, so the map must keep input order and hold only a and b.
      assertEquals(Arrays.asList(a, b), new ArrayList<>(ms.keySet()));
      // a and b share one probe, so they get the same time.
      assertEquals(ms.get(a), ms.get(b));
      assertTrue(ms.get(a) >= 0);
    }
  }

  /**
   * Only arm64 and x86_64 have a kernel (arm64 first). A download whose digest is not the fixed
   * one is kept to resume; an unpacked library of the wrong size or digest is deleted and nothing
   * is installed. The same file installs under a spec that matches it.
   */
  @Test
  public void kernelRejectsWrongSizeOrDigest() throws Exception {
    ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
    // A 32-bit arm ABI on its own gets no spec.
    assertNull(KernelInstaller.selectSpec());
    ShadowBuild.setSupportedAbis(new String[] {"x86_64", "arm64-v8a"});
    KernelSpec spec = KernelInstaller.selectSpec();
    // arm64 is chosen even though x86_64 is listed first.
    assertTrue(spec.url.endsWith("/libbox-arm64.so.gz"));
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    File dir = KernelInstaller.getKernelDir(ctx), gz = new File(dir, "k.gz"), tmp = new File(dir, "k.tmp");
    // 17 bytes repeated 100 times gives 1700 bytes.
    byte[] lib = "stand-in library\n".repeat(100).getBytes("UTF-8");
    try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
      out.write(lib);
    }
    // The gzip's digest is not the spec's, so extraction fails. The .gz stays for resuming, and no
    // temp file is left.
    assertFalse(KernelInstaller.extractGzip(ctx, spec, gz, tmp));
    assertTrue(gz.isFile());
    assertFalse(tmp.exists());
    try (OutputStream out = new FileOutputStream(tmp)) {
      out.write(lib);
    }
    // 1700 bytes is not spec.size, so install refuses and deletes the file.
    assertFalse(KernelInstaller.install(ctx, spec, tmp, gz));
    assertFalse(tmp.exists());
    try (RandomAccessFile f = new RandomAccessFile(tmp, "rw")) {
      // Now the length matches spec.size but the content does not, so only the digest check can
      // reject it.
      f.setLength(spec.size);
    }
    assertFalse(KernelInstaller.install(ctx, spec, tmp, gz));
    assertFalse(tmp.exists());
    assertFalse(KernelInstaller.verifyInstalled(ctx));

    // The spec is built from this file: the unpacked size, the SHA-256 of the gzip and the SHA-256
    // of the library.
    KernelSpec own = new KernelSpec(spec.url, lib.length, sha256(java.nio.file.Files.readAllBytes(gz.toPath())), sha256(lib));
    assertTrue(KernelInstaller.extractGzip(ctx, own, gz, tmp));
    // On success the gzip is removed and the library lands as libbox-real.so.
    assertFalse(gz.exists());
    assertEquals(lib.length, new File(dir, "libbox-real.so").length());
    // Put back so that no kernel path from this install reaches other tests.
    KernelInstaller.kernelPath = "";
    KernelInstaller.kernelSize = -1;
  }

  private static String b64(String s) {
    // Standard base64 with padding, over the UTF-8 bytes.
    return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  private static String sha256(byte[] b) throws Exception {
    StringBuilder hex = new StringBuilder();
    // Two lowercase hex digits per byte, 64 characters in all.
    for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) hex.append(String.format("%02x", x));
    return hex.toString();
  }

  private static ProxyNode node(String server, int port) throws Exception {
    return new ProxyNode(server, new JSONObject().put("server", server).put("server_port", port));
  }
}
