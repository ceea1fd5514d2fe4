/*
 * Robolectric tests that open the settings page of FeatureActivity and drive two of its entries:
 * the FAQ screen it starts, whose rows expand and collapse, and the update check against a local
 * BackendServer. Rows are found by their visible label, and the click goes to that label's
 * grandparent. checkUpdate resets the toast record, taps the entry, asserts the progress toast and
 * then polls until the activity's checkingUpdate flag clears. After that, each test reads the
 * resulting dialog or toast. The update tests point the app at the server through the rinm.server
 * system property.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.*;
import android.widget.*;

import backend.BackendServer;
import cn.melvetec.lgxw.ui.*;

import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FaqUpdateTest {
  /**
   * Only the update tests start a server. updateCheckEqualVersionAndFailure stops it itself and
   * sets this to null, so tearDown does not stop it a second time.
   */
  private BackendServer server;

  /**
   * Clearing AppCompatDelegate.started drops the activities this test started, so they do not
   * carry into the next test.
   */
  @After
  public void tearDown() { if (server != null) server.stop(); androidx.appcompat.app.AppCompatDelegate.started.clear(); }


  /**
   * Depth-first, pre-order search that returns the first TextView whose whole text equals the
   * label, or null. For a view that is not a ViewGroup the loop condition is false at once.
   */
  private static View find(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View hit = find(((ViewGroup) v).getChildAt(i), text);
      if (hit != null) return hit;
    }
    return null;
  }

  private static String toast() {
    Toast t = ShadowToast.getLatestToast();
    // Reads the text from child 1 of the toast's custom view. It returns null when no toast has
    // been shown since the last ShadowToast.reset().
    return t == null ? null : ((TextView) ((ViewGroup) t.getView()).getChildAt(1)).getText().toString();
  }

  @Test
  public void j12FaqRowExpandsAndCollapses() {
    FeatureActivity s = settings();
    ((View) find(s.getWindow().getDecorView(), "常见问题").getParent().getParent()).performClick();
    Intent faq = shadowOf(s).getNextStartedActivity();
    assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
    // Building FaqActivity from the captured intent keeps whatever extras the settings page put on
    // it.
    FaqActivity a = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
    LinearLayout list = a.findViewById(R.id.faq_list);
    assertEquals(5, list.getChildCount());
    View row = list.getChildAt(0);
    assertEquals("安卓点击按钮没反应？", ((TextView) row.findViewById(R.id.faq_question)).getText().toString());
    TextView answer = row.findViewById(R.id.faq_answer);
    View chevron = row.findViewById(R.id.faq_chevron);
    assertEquals(View.GONE, answer.getVisibility());
    row.performClick();
    // Idling one second of main-looper time lets the posted expand animation finish before the
    // answer's visibility and the chevron's rotation are read.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, answer.getVisibility());
    assertTrue(answer.getText().toString().startsWith("1. 首次连接需要"));
    // The chevron turns 180 degrees while the row is open and returns to 0 once it is closed
    // again.
    assertEquals(180f, chevron.getRotation(), 0.01f);
    row.performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(View.GONE, answer.getVisibility());
    assertEquals(0f, chevron.getRotation(), 0.01f);
  }

  private FeatureActivity settings() {
    Intent in = new Intent().putExtra("extra_type", "settings").putExtra("extra_title", "设置");
    return Robolectric.buildActivity(FeatureActivity.class, in).setup().get();
  }

  private static void checkUpdate(FeatureActivity a) throws Exception {
    // Without this reset, toast() could return a toast left over from an earlier check.
    ShadowToast.reset();
    ((View) find(a.getWindow().getDecorView(), "检查更新").getParent().getParent()).performClick();
    assertEquals("正在检查更新…", toast());
    // The check finishes off the main thread, so waitFor polls until checkingUpdate is false.
    waitFor(() -> !a.checkingUpdate);
  }

  @Test
  public void j13UpdateCheck() throws Exception {
    // Port 0 lets the server pick a free port, and server.port() reports it back for the URL.
    server = BackendServer.start(0);
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    FeatureActivity a = settings();
    checkUpdate(a);
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals("RINM 1.1.1 已发布", ((TextView) d.findViewById(R.id.update_title)).getText().toString());
    String details = ((TextView) d.findViewById(R.id.update_details)).getText().toString();
    assertTrue(details, details.startsWith("修复已知问题，提升连接稳定性\n\nSHA-256："));
    // The download button closes the dialog and starts an ACTION_VIEW intent for the apk path on
    // the same server.
    d.findViewById(R.id.update_download).performClick();
    assertFalse(d.isShowing());
    Intent view = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://localhost:" + server.port() + "/vpn/app.apk", view.getDataString());
  }

  @Test
  public void updateCheckEqualVersionAndFailure() throws Exception {
    server = BackendServer.start(0);
    System.setProperty("rinm.server", "http://localhost:" + server.port());
    FeatureActivity a = settings();
    PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
    // Setting versionCode to 2 gives the equal-version case named by the test: the check reports
    // the app as current and opens no dialog.
    info.versionCode = 2;
    // Counting the dialogs shown so far lets the test prove that the check added none.
    int dialogs = ShadowDialog.getShownDialogs().size();
    checkUpdate(a);
    assertEquals("当前已是最新版本 " + info.versionName, toast());
    assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

    // With the server stopped, the second check gets a network failure and shows the retry toast.
    server.stop();
    server = null;
    checkUpdate(a);
    assertEquals("检查更新失败，请检查网络后重试", toast());
  }
}
