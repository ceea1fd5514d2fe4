package cn.melvetec.lgxw;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds, while the app's background threads work. */
final class TestWait {
  private TestWait() { }

  static void waitFor(BooleanSupplier cond) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); ShadowLooper.idleMainLooper()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }
}
